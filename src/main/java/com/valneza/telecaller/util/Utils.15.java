package com.valneza.telecaller.util;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.APIServices.NoteAttachment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.services.NotificationCheckout;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.textfield.TextInputLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static MySharedPreference myPreference;
    private static AndroidDataStorage androidDataStorage;
    static String fieldName;
    private static String url;
    private static DBDynamicForm db;
    private static ArrayList<HashMap<String, Object>> DownloadNoteAttach = new ArrayList<>();

    public static void downloadAttachmentAPI(Activity activity, String fileId, String record_id) {
        // MainActivity gets no progress dialog, but dismissDialog is still called on every path.
        if (!(activity instanceof MainActivity)) {
            AlertDialogCustom.showProgressDialog(activity, "Downloading ...");
        }

        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        androidDataStorage = new AndroidDataStorage().getInstance(activity);
        // The static list is reset on each call, so a second download started before the first one
        // responds replaces the list the first response would fill.
        DownloadNoteAttach = new ArrayList<>();

        new NoteAttachment().getInstance(activity).downloadAttachment(activity, record_id, fileId, new NoteAttachment.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                activity.runOnUiThread(() -> {
                    Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                    AlertDialogCustom.dismissDialog(activity);
                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The body "null" is treated like an empty response: the download is
                        // marked cancelled with no error shown.
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                AlertDialogCustom.dismissDialog(activity);
                                JSONObject jsonObject = new JSONObject(response);
                                // get("status").equals(200) matches only an Integer 200; a status
                                // sent as the string "200", or any other code, falls through
                                // without cancelling the status or showing a message.
                                if (jsonObject.get("status").equals(200)) {
                                    //error_message
                                    if (jsonObject.has("error_message")) {
                                        Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                    } else {
                                        DownloadNoteAttach = new ArrayList<>();
                                        JSONArray jsonArray = jsonObject.getJSONObject("entry_list").getJSONArray("file");

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            Iterator<String> iterator = object.keys();
                                            HashMap<String, Object> map = new HashMap<>();

                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                map.put(key, object.get(key));
                                            }
                                            AlertDialogCustom.dismissDialog(activity);
                                            DownloadNoteAttach.add(map);
                                        }

                                        int attachment_length = DownloadNoteAttach.size();
                                        // One async save is started per attachment, and each is
                                        // given the total count. The status is set to "downloaded"
                                        // as soon as the saves are started, before any of them
                                        // finishes.
                                        if (attachment_length != 0) {
                                            for (int i = 0; i < attachment_length; i++) {
                                                String fileName = String.valueOf(DownloadNoteAttach.get(i).get("filename"));
                                                String base64 = String.valueOf(DownloadNoteAttach.get(i).get("base64_string"));
                                                new DownloadNoteFileAsync(activity).execute(fileName, base64, String.valueOf(attachment_length));
                                            }
                                            Utils.setStatusToDownloadNoteInterface("downloaded");

                                            // The combined toast appears only for multiple files;
                                            // a single file gets no toast here.
                                            if (attachment_length > 1) {
                                                ToastMsgCustom.ShowInfoMsg(activity, activity.getString(R.string.all_note_download));
                                            }
                                        } else {
                                            Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                                            AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            Utils.setStatusToDownloadNoteInterface("downloading_cancel");
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    }
                });
            }
        });
    }

    /**
     * The "flex-relate" view type always reads the shared flex-relate list and ignores domName and
     * functionName.
     */
    public static LinkedHashMap<String, String> GetDataFromDatabase(Context context, String Detail_view, String domName, String functionName) {
        db = DBDynamicForm.getInstance(context);
        LinkedHashMap<String, String> spinnerValues;
        if (Detail_view.equals("flex-relate")) {
            String key_dom = Constant.FLEX_RELATE_DOM_LIST;
            spinnerValues = db.getDomListValueKey(key_dom);
        } else {
            spinnerValues = GetSpinnerData(context, Detail_view, domName, functionName);
        }
        return spinnerValues;
    }

    public static LinkedHashMap<String, String> GetSpinnerData(Context context, String Detail_view, String domName, String functionName) {
        db = DBDynamicForm.getInstance(context);
        LinkedHashMap<String, String> listValue = new LinkedHashMap<>();
        // Precedence: a dom name alone is used unless it is "undefined"; a function name alone is
        // first mapped to an option name; when both are set, the dom name wins. When both are
        // empty, an empty map is returned.
        if (!domName.isEmpty() && functionName.isEmpty()) {
            if (!domName.equals("undefined")) {
                listValue = db.getDomListValueKey(domName);
            }
        } else if (domName.isEmpty() && !functionName.isEmpty()) {
            String domNameKey = GetFunctionToOptionName(functionName);
            listValue = db.getDomListValueKey(domNameKey);
        } else if (!domName.isEmpty()) {
            listValue = db.getDomListValueKey(domName);
        }
        return listValue;
    }

    public static LinkedHashMap<String, String> Retrieved_DomValue(Context mContext, ArrayList<String> depend_key, String domName, String functionName) {
        // The "select" view type always takes the GetSpinnerData path, never the flex-relate list.
        LinkedHashMap<String, String> DomValue = GetDataFromDatabase(mContext, "select", domName, functionName);

        int loop = depend_key.size();

        // Filtering happens only when fewer dependent keys are given than there are options. With
        // 3 keys and 10 options, only keys present in the options are kept, in the order of
        // depend_key. With 10 or more keys, every option is returned unfiltered.
        if (loop < DomValue.size()) {
            LinkedHashMap<String, String> retrived_dom_value = new LinkedHashMap<>();

            for (int i = 0; i < loop; i++) {
                String depend_key_value = depend_key.get(i);
                if (DomValue.containsKey(depend_key_value)) {
                    retrived_dom_value.put(depend_key_value, GetValueBasedOnDomKey(depend_key_value, DomValue));
                }
            }
            return retrived_dom_value;
        } else {
            return DomValue;
        }
    }

    public static void Call_Checkout_reminder_notification(Context mContext, boolean is_service_start) {
        try {
            if (is_service_start) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // From API 26 onward, the service is started only when FOREGROUND_SERVICE is
                    // granted; without it, nothing happens and nothing is reported.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED) {
                        Intent serviceIntent = new Intent(mContext, NotificationCheckout.class);
                        mContext.startForegroundService(serviceIntent);
                    }

                } else {
                    Intent serviceIntent = new Intent(mContext, NotificationCheckout.class);
                    mContext.startService(serviceIntent);
                }
            } else {

                // Stops the service only when it is found running, which avoids a stop call for a
                // service that was never started.
                if (isMyServiceRunning(NotificationCheckout.class, mContext)) {
                    Intent serviceIntent = new Intent(mContext, NotificationCheckout.class);
                    mContext.stopService(serviceIntent);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static ArrayList<HashMap<String, String>> GetData_multi_initial_filter_subpanel(Context mContext, HashMap<String, String> field_name_with_value, ArrayList<HashMap<String, String>> subpanel_data_loaded, String module_name, HashMap<String, String> multi_initial_filter_field_type) {

        ArrayList<HashMap<String, String>> multiInitialFilterId = new ArrayList<>();
        // A HashMap never equals a String, so the "[{}]" comparison is always false; only null and
        // empty maps are actually skipped here.
        if ((field_name_with_value != null) && (field_name_with_value.size() > 0) && !field_name_with_value.equals("[{}]")) {
            DBDynamicForm db = DBDynamicForm.getInstance(mContext);
            for (Map.Entry<String, String> entry : field_name_with_value.entrySet()) {
                String FieldName = entry.getKey();
                String FieldValue = entry.getValue();
                boolean is_field_empty = false;
                //Checks
                FieldName = (FieldName != null) ? FieldName : "";
                FieldValue = (FieldValue != null) ? FieldValue : "";

                HashMap<String, String> field_name_value = new HashMap<>();
                field_name_value.put("fieldName", FieldName);
                field_name_value.put("value", FieldValue);

                if (subpanel_data_loaded.size() > 0) {
                    HashMap<String, String> initial_filter_dom = subpanel_data_loaded.get(0);
                    // A "Dynamic Value" placeholder is replaced with the value from the first
                    // loaded subpanel row. If that row holds an empty string for the field, the
                    // whole field is dropped from the result. The inner loop repeats the same
                    // lookup on every pass, so it behaves the same as a single check.
                    if (FieldValue.equals("Dynamic Value") && initial_filter_dom != null && !initial_filter_dom.isEmpty()) {
                        for (int i = 0; i < initial_filter_dom.size(); i++) {
                            if (initial_filter_dom.containsKey(FieldName)) {
                                if (initial_filter_dom.get(FieldName).isEmpty()) {
                                    is_field_empty = true;
                                    break;
                                } else {
                                    field_name_value.put("value", initial_filter_dom.get(FieldName));
                                }
                            }
                        }
                    }

//                    This code for condition multi initial filter field type change into a labels based on this value convert into id
                    if (multi_initial_filter_field_type.size() > 0) {
                        // Fields listed in multi_initial_filter_field_type take the loaded row's
                        // value even when it is not "Dynamic Value", and follow the same
                        // empty-means-drop rule.
                        if (multi_initial_filter_field_type.containsKey(entry.getKey())) {
                            if (initial_filter_dom != null && !initial_filter_dom.isEmpty()) {
                                for (int i = 0; i < initial_filter_dom.size(); i++) {
                                    if (initial_filter_dom.containsKey(FieldName)) {
                                        if (initial_filter_dom.get(FieldName).isEmpty()) {
                                            is_field_empty = true;
                                            break;
                                        } else {
                                            field_name_value.put("value", initial_filter_dom.get(FieldName));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (!is_field_empty) {
                    HashMap<String, Object> field_name_data = db.getLayoutListFieldDef(module_name, FieldName);
                    String type_check = "";
                    if (field_name_data.containsKey("type")) {
                        type_check = field_name_data.get("type").toString();
                    }

                    // Only relate-style fields carry a tableName, which is read from the layout
                    // definition; it is "" when the definition has none.
                    if (type_check.equals("relate") || type_check.equals("text-relationship")) {
                        String table_name = "";

                        if (field_name_data.containsKey("table_name")) {
                            table_name = field_name_data.get("table_name").toString();
                        }
                        field_name_value.put("tableName", table_name);
                    }
                    multiInitialFilterId.add(field_name_value);
                }


            }
        }
        return multiInitialFilterId;
    }

    public static ArrayList<String> GetSelectFieldBased_MultiInitialFilter(ArrayList<HashMap<String, Object>> multi_initial_filter_id) {

        ArrayList<String> select_field = new ArrayList<>();

        for (int i = 0; i < multi_initial_filter_id.size(); i++) {
            // String.valueOf turns a missing fieldName into the text "null", so that text is
            // filtered out along with empty names.
            String field_name = String.valueOf(multi_initial_filter_id.get(i).get("fieldName"));
            if (!field_name.isEmpty() && !field_name.equals("null")) {
                select_field.add(field_name);
            }
        }

        return select_field;
    }

    /**
     * Sets visibility on every view whose R.id.name tag is listed, plus its matching
     * "<name>_label" TextView. Every view in the list must carry that tag, because toString() is
     * called on it unconditionally. Matching uses the runtime simple class name, so subclasses
     * with other names, such as AppCompat widgets, are skipped.
     */
    public static void ShowHideFields(final ArrayList<String> multiInitialFilterField, int showHideType, List<View> subPanelChannelViewList) {
        String _field_name = "";

        for (View view : subPanelChannelViewList) {
            String child_name = getClassName(view.getClass());

            if (child_name.equalsIgnoreCase("EditText")) {
                EditText et = ((EditText) view);
                if (multiInitialFilterField.contains(et.getTag(R.id.name).toString())) {
                    // Filter EditTexts are cleared as well as shown or hidden, so any value typed
                    // earlier is lost on every toggle.
                    et.setText("");
                    et.setVisibility(showHideType);
                }

            } else if (child_name.equalsIgnoreCase("TextView")) {
                TextView tv = ((TextView) view);
                _field_name = tv.getTag(R.id.name).toString();
                if (multiInitialFilterField.contains(_field_name)) {
                    tv.setVisibility(showHideType);
                    for (View view2 : subPanelChannelViewList) {
                        String child_name2 = getClassName(view2.getClass());
                        if (child_name2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = ((TextView) view2);
                            String tv2_tag_name = tv2.getTag(R.id.name).toString();
                            if ((_field_name + "_label").equals(tv2_tag_name.trim())) {
                                tv2.setVisibility(showHideType);
                            }
                        }

                        if (child_name2.equalsIgnoreCase("View")) {
                            String view2_tag_name = view2.getTag(R.id.name).toString();
                            if (multiInitialFilterField.contains(view2_tag_name)) {
                                view2.setVisibility(showHideType);
                            }
                        }
                    }
                }
            } else if (child_name.equalsIgnoreCase("CheckBox")) {
                CheckBox checkBox = ((CheckBox) view);
                if (multiInitialFilterField.contains(checkBox.getTag(R.id.name).toString())) {
                    checkBox.setVisibility(showHideType);
                }
            } else if (child_name.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout textInputLayout = ((TextInputLayout) view);
                if (textInputLayout.getEditText() != null) {
                    String Table_Name = textInputLayout.getEditText().getTag(R.id.name).toString();
                    if (multiInitialFilterField.contains(Table_Name)) {
                        textInputLayout.setVisibility(showHideType);
                        for (View view2 : subPanelChannelViewList) {
                            String child_name2 = getClassName(view2.getClass());
                            if (child_name2.equalsIgnoreCase("TextView")) {
                                TextView tv2 = ((TextView) view2);
                                String tv2_tag_name = tv2.getTag(R.id.name).toString();
                                if ((Table_Name + "_label").equals(tv2_tag_name)) {
                                    tv2.setVisibility(showHideType);
                                }
                            }
                        }
                    }
                }
            } else if (child_name.equalsIgnoreCase("LinearLayout")) {
                LinearLayout linearLayout = ((LinearLayout) view);
                String Table_Name = linearLayout.getTag(R.id.name).toString();
                if (multiInitialFilterField.contains(Table_Name)) {
                    linearLayout.setVisibility(showHideType);

                    for (View view2 : subPanelChannelViewList) {
                        String child_name2 = getClassName(view2.getClass());
                        if (child_name2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = ((TextView) view2);
                            String tv2_tag_name = tv2.getTag(R.id.name).toString();
                            if ((Table_Name + "_label").equals(tv2_tag_name)) {
                                tv2.setVisibility(showHideType);
                            }
                        }
                    }
                } else if ((fieldName + "_label").equals(Table_Name)) {
                    linearLayout.setVisibility(showHideType);

                    for (View view2 : subPanelChannelViewList) {
                        String child_name2 = getClassName(view2.getClass());
                        if (child_name2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = ((TextView) view2);
                            String tv2_tag_name = tv2.getTag(R.id.name).toString();
                            if ((Table_Name + "_label").equals(tv2_tag_name)) {
                                tv2.setVisibility(showHideType);
                            }
                        }
                    }
                }
            } else if (child_name.equalsIgnoreCase("ImageButton")) {
                ImageButton imageButton = ((ImageButton) view);
                if (multiInitialFilterField.contains(imageButton.getTag(R.id.name).toString())) {
                    imageButton.setVisibility(showHideType);
                }
            }
        }
    }

    /**
     * Maps a date-filter constant to its display title; unknown constants return "".
     */
    public static String GetTitleBasedConstant_DateFilter(String selectedValue) {
        switch (selectedValue) {
            case "DATE_NEXT_YEAR":
                return "Next Year";
            case "DATE_NEXT_QUARTER":
                return "Next Quarter";
            case "DATE_NEXT_MONTH":
                return "Next Month";
            case "DATE_NEXT_WEEK":
                return "Next Week";
            case "DATE_NEXT_30_DAYS":
                return "Next 30 Days";
            case "DATE_NEXT_7_DAYS":
                return "Next 7 Days";
            case "DATE_TOMORROW":
                return "Tomorrow";
            case "DATE_TODAY":
                return "Today";
            case "DATE_YESTERDAY":
                return "Yesterday";
            case "DATE_LAST_WEEK":
                return "Last Week";
            case "DATE_LAST_7_DAYS":
                return "Last 7 Days";
            case "DATE_LAST_30_DAYS":
                return "Last 30 Days";
            case "DATE_LAST_MONTH":
                return "Last Month";
            case "DATE_LAST_QUARTER":
                return "Last Quarter";
            case "DATE_LAST_YEAR":
                return "Last Year";
            case "DATE_THIS_YEAR":
                return "This Year";
            case "DATE_THIS_QUARTER":
                return "This Quarter";
            case "DATE_THIS_MONTH":
                return "This Month";
            case "DATE_THIS_WEEK":
                return "This Week";
            case "DATE_CURRENT_FINANCIAL_YEAR":
                return "This Financial Year";
            case "DATE_PREVIOUS_FINANCIAL_YEAR":
                return "Previous Financial Year";
            case "DATE_NEXT_FINANCIAL_YEAR":
                return "Next Financial Year";
            case "DATE_CUSTOM":
                return "Custom";
            default:
                return "";
        }

    }

    /**
     * Opens a date picker starting at time_value, or at today when it is empty, and reports the
     * chosen day as a Date at local midnight.
     */
    public static void DatePicker(Activity which_activity, String time_value, final OnDateSelectedListener dateSelectedListener) {
        int year, month, day;
        Calendar calendar = Calendar.getInstance();
        if (time_value.isEmpty()) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // time_value is first converted from the user's CRM date format into "yyyy-MM-dd",
            // because String_DateConvertInt only parses that pattern.
            String string_crm_date = Utility.getDate(which_activity, time_value, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            String_DateConvertInt string_date = new String_DateConvertInt(which_activity, string_crm_date, "date");

            year = string_date.getYear();
            month = string_date.getMonth();
            day = string_date.getDay();
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(which_activity, (view, year1, monthOfYear, dayOfMonth) -> {
            // monthOfYear arrives zero-based from the picker, so one is added before parsing;
            // March 5 arrives as (2024, 2, 5) and becomes "2024-3-5", which "yyyy-MM-dd" still
            // accepts with a single-digit month.
            String _full_date = year1 + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date full_date = null;

            try {
                full_date = template.parse(_full_date);
                if (full_date != null) {
                    dateSelectedListener.onDateSelected(full_date);
                }
            } catch (ParseException e) {
                // On a parse failure the listener still gets a callback, with null, so callers
                // must handle a null date.
                e.printStackTrace();
                dateSelectedListener.onDateSelected(null);
            }

        }, year, month, day);

        // The max date is the current moment, so only today and earlier days can be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());// show only past and present date
        datePickerDialog.show();
    }

    public static void hideKeyboard(Activity activity) {
        try {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getCurrentFocus() can be null when no view has focus; the resulting exception is
                // swallowed by the catch block, so nothing is hidden.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareLink(String module_name,String recordId, Context mContext) {

        //get db instance
        db = DBDynamicForm.getInstance(mContext);

        //get shared pref instance
        myPreference = MySharedPreference.getInstance(mContext);

        //get deep link route name
        String deepLinkRouteName = db.getDeepLinkRouteName("module_name",module_name);

        // get url
        String site_url = myPreference.getData("SITE_URL");

        // Builds the link as "<SITE_URL>/<route>/<recordId>"; any trailing slash in the site URL
        // is kept as-is.
        String share_link = site_url + "/" + deepLinkRouteName + "/" + recordId;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_link);
        sendIntent.setType("text/plain");

        // Starting an activity from a non-Activity context here needs FLAG_ACTIVITY_NEW_TASK,
        // which this intent does not set.
        mContext.startActivity(sendIntent);
    }

    /**
     * Returns true when inDate parses under any one of the listed patterns, read in UTC.
     */
    public static boolean isValidDate(String inDate) {
        String[] formatStrings = {"yyyy-MM-dd", "MM-dd-yyyy", "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss ZZZ"};

        SimpleDateFormat dateFormat = new SimpleDateFormat();
        // Strict parsing rejects values such as "2024-02-30" that lenient mode would roll over
        // into the next month.
        dateFormat.setLenient(false);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Patterns are tried in order and the first that parses wins. parse() reads only a leading
        // prefix, so "2024-01-05 10:00" passes on "yyyy-MM-dd" even though the time part is never
        // checked.
        for (String formatString : formatStrings) {
            dateFormat.applyPattern(formatString);
            try {
                dateFormat.parse(inDate);
                return true;
            } catch (ParseException pe) {
            }
        }
        return false;
    }

    /**
     * Maps the dashboard tab index to its API type; any value other than 0 to 3 returns "".
     */
    public static String GetDashboardType(int item_click_status){
        String dashboard_type = "";
        switch (item_click_status){
            case 0:
                dashboard_type = "my-dashboard";
                break;
            case 1:
                dashboard_type = "my-team-dashboard";
                break;
            case 2:
                dashboard_type = "selected-user-dashboard";
                break;
            case 3:
                dashboard_type = "selected-teams-dashboard";
                break;
        }
        return dashboard_type;
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(Date full_date);
    }


    public interface WhatsappMsgSentStatus {
        public void OnMsgSentStatus(String status);
    }

    /**
     * Splits a "yyyy-MM-dd" string into picker-ready ints, with the month zero-based; the activity
     * and type arguments are not read here.
     */
    public static final class String_DateConvertInt {
        int y, m, d;

        public String_DateConvertInt(Activity activity, String Date_value, String type) {
            SimpleDateFormat template = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date full_date = null;

            try {

                // On null or empty input no branch runs and y, m, d stay 0, which a date picker
                // would read as year 0, January, day 0; callers are expected to pass a non-empty
                // date.
                if (Date_value != null && !Date_value.equals("")) {
                    full_date = template.parse(Date_value);
                    CharSequence type_date = String.valueOf(DateFormat.format("yyyy", full_date));
                    CharSequence type_month = String.valueOf(DateFormat.format("MM", full_date));
                    CharSequence type_year = String.valueOf(DateFormat.format("dd", full_date));
                    y = Integer.parseInt(type_date.toString());
                    m = Integer.parseInt(type_month.toString());
                    // Calendar and DatePickerDialog count months from 0, so the parsed "MM" value
                    // is shifted down by one; "2024-03-15" gives y=2024, m=2, d=15.
                    m = m - 1;
                    d = Integer.parseInt(type_year.toString());
                }

            } catch (ParseException e) {
                e.printStackTrace();

                Calendar calendar = Calendar.getInstance();
                y = calendar.get(Calendar.YEAR);
                m = calendar.get(Calendar.MONTH);
                d = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        public int getYear() {
            return y;
        }

        public int getMonth() {
            return m;
        }

        public int getDay() {
            return d;
        }
    }
}
