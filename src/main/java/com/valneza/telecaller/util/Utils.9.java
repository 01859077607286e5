package com.valneza.telecaller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsTextView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    private static boolean IsSnackbar_ActionButton_Clicked = false;

    public static void SetBackgroundInitialsOnList(Context context, IconicsTextView fnametxt, String fullname, boolean Is2LatterShownForInitial, String moduleName, String TermsJobStatus, String profileImg, CircleImageView imgProfile) {
        String initials;

        // The text and background are cleared first so that a recycled view never keeps the
        // previous row's state.
        fnametxt.setText("");
        fnametxt.setBackground(null);
        if (Is2LatterShownForInitial) {
            initials = separateFullName2Latter(fullname);
        } else {
            initials = separateFullName(fullname);
        }
        // A single space keeps the badge from collapsing when no initials can be built.
        if (initials.equals("")) {
            initials = " ";
        }
        int[] androidColors = context.getResources().getIntArray(R.array.mdcolor_300);
        // A new random colour is picked on each call, so a rebound list row can change colour.
        int randomColor = androidColors[new Random().nextInt(androidColors.length)];
        // The approval config takes precedence. The status symbol replaces the initials, and the
        // profile image is never loaded.
        if (CheckConfig.Companion.ifModuleConfigApplied(context, moduleName, "APPROVAL_MANAGEMENT_CONFIG")) {
            if (TermsJobStatus.equalsIgnoreCase("Pending")) {
                fnametxt.setText(R.string.faw_lock);
            } else if (TermsJobStatus.equalsIgnoreCase("Approved")) {
                fnametxt.setText("\u2714");
            } else if (TermsJobStatus.equalsIgnoreCase("Disapproved")) {
                fnametxt.setText("\u2718");
            } else {
                fnametxt.setText(initials);
            }
            fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(randomColor);
            fnametxt.setBackground(shapeDrawable);
        } else if (CheckConfig.Companion.ifModuleConfigApplied(context, moduleName, "sangam_enrich_modules") && !profileImg.isEmpty()) {
            // With a null image view, nothing is drawn, because the text and background were
            // cleared above.
            if (imgProfile != null) {
                String finalInitials = initials;
                fnametxt.setVisibility(View.GONE);
                imgProfile.setVisibility(View.VISIBLE);
                Glide.with(context).load(profileImg).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            fnametxt.setVisibility(View.VISIBLE);
                            imgProfile.setVisibility(View.GONE);
                            fnametxt.setText(finalInitials);
                            fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
                            GradientDrawable shapeDrawable = new GradientDrawable();
                            shapeDrawable.setShape(GradientDrawable.OVAL);
                            shapeDrawable.setColor(randomColor);
                            fnametxt.setBackground(shapeDrawable);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Returning true tells Glide the failure is handled, so it does not set
                        // its own error drawable on the view.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the loaded image into imgProfile
                        // itself.
                        return false;
                    }
                }).into(imgProfile);
            }
        } else {
            fnametxt.setText(initials);
            fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(randomColor);
            fnametxt.setBackground(shapeDrawable);
        }
    }

    public static void SetBackgroundInitialsOnDetail(Activity activity, IconicsTextView fnametxt, String fullname) {

        myPreference = MySharedPreference.getInstance(activity);

        fnametxt.setText("");
        fnametxt.setBackground(null);

        String initials = separateFullName(fullname);
        if (initials.equals("")) {
            initials = " ";
        }
        // The stored value is used as a colour resource id, not as a colour, so it must be a valid
        // resource in this app.
        int selectedThemeColor = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        int randomColor = ContextCompat.getColor(activity, selectedThemeColor);
        fnametxt.setText(initials);
        fnametxt.setTypeface(fnametxt.getTypeface(), Typeface.BOLD);
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(randomColor);
        fnametxt.setBackground(shapeDrawable);
    }

    public static void CallSnackbarForOptimization(Activity activity, View viewForFocus, String SnackbarMessage, String ActionButton, int SnackBarColor, int ActionBarColor, int SnackBarTextColor, boolean Show_Notification) {

        myPreference = MySharedPreference.getInstance(activity);

        Snackbar snackbar;
        // 4000 is a duration in milliseconds, between LENGTH_SHORT and LENGTH_LONG.
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), SnackbarMessage, 4000);
        snackbar.getView().setBackgroundColor(SnackBarColor);
        // With no action label, no snackbar is shown and the message appears as a toast instead.
        if (!ActionButton.isEmpty()) {
            snackbar.setActionTextColor(ActionBarColor);
            snackbar.setAction(ActionButton, view -> {
                // Setting this flag also affects later snackbars, not just this one.
                IsSnackbar_ActionButton_Clicked = true;
                if (activity.getString(R.string.optimization_notification).equals(SnackbarMessage)) {
                    OptimizationSettings(activity);
                } else if (activity.getString(R.string.ApptourSkipMessage).equals(SnackbarMessage)) {
                    myPreference.saveBooleanData("APP_TOUR_SKIP", true);
                    Snackbar snackbar1;
                    snackbar1 = Snackbar.make(viewForFocus, activity.getResources().getString(R.string.snackbar_showcase_skip2), Snackbar.LENGTH_LONG);
                    snackbar1.show();
                } else {
                    if (Show_Notification) {
                        if (isNetworkAvailable(activity)) {
                            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                            SyncDataInBackgroundServices(activity, "BACKGROUND_USER_SYNC", "show");
                        } else {
                            Call_Snackbar(activity, activity.getString(R.string.no_internet_desc));
                        }
                    }
                }
            });
            TextView txt = snackbar.getView().findViewById(R.id.snackbar_text);
            txt.setTextColor(SnackBarTextColor);
            snackbar.show();
            // The flag is static and never reset, so once any action has been tapped, every later
            // call skips the silent sync below. On a first call it is still false here, because
            // show() returns before the user can tap.
            if (!IsSnackbar_ActionButton_Clicked) {
                if (!SnackbarMessage.isEmpty()) {
                    if (!activity.getString(R.string.optimization_notification).equals(SnackbarMessage)) {
                        if (!activity.getString(R.string.ApptourSkipMessage).equals(SnackbarMessage)) {
                            if (isNetworkAvailable(activity)) {
                                // This runs a background user sync without a visible notice. It
                                // happens only for messages other than the optimisation and
                                // app-tour ones, and only when the network is up.
                                SyncDataInBackgroundServices(activity, "BACKGROUND_USER_SYNC", "Not_show");
                            }
                        }
                    }
                }
            }
        } else {
            ToastMsgCustom.ShowInfoMsg(activity, SnackbarMessage);
        }
    }

    private static DBDynamicForm db;
    private static MySharedPreference myPreference;

    public static String getTableName(Activity activity, String module_name) {
        db = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);

        ArrayList<HashMap<String, String>> select = db.getModuleNameAll(true);

        String re = module_name.toLowerCase();
        for (int i = 0; i < select.size(); i++) {
            HashMap<String, String> selectType2 = select.get(i);
            String get_module_name = "";
            if (selectType2.containsKey("module_name")) {
                get_module_name = selectType2.get("module_name");
            }

            // The position i in the module list picks the stored preference key, such as
            // "ModuleTable3". If several rows match, the last one wins.
            if (get_module_name.equals(module_name)) {
                re = myPreference.getData("ModuleTable" + i);
            }
        }
        // With no match or no stored table, the table name falls back to the lowercased module
        // name. For example, "Leads" becomes "leads".
        if (re == null || re.trim().equals("")) {
            re = module_name.toLowerCase();
        }

        return re;
    }

    public static HashMap<String, Object> GetMultiInitialFilter(String multi_initial_filter) {
        if (multi_initial_filter.isEmpty()) {
            return new HashMap<>();
        }
        HashMap<String, Object> multi_initial_filter_HashMap = new HashMap<>();
        try {
            JSONArray multi_init_array = new JSONArray(multi_initial_filter);
            int init_array_len = multi_init_array.length();
            if (init_array_len > 0) {
                for (int i = 0; i < init_array_len; i++) {

                    JSONObject multi_filter = multi_init_array.getJSONObject(i);
                    Iterator<String> filter = multi_filter.keys();
                    HashMap<String, Object> field_name_value = new HashMap<>();
                    HashMap<String, Object> field_type = new HashMap<>();
                    while (filter.hasNext()) {

                        ArrayList<String> fields_name_for_replace_value = new ArrayList<>();

                        String field_key = filter.next();

                        // A key that fails to parse keeps the maps of the previous key
                        try {
                            JSONObject filter_field_key = multi_filter.getJSONObject(field_key);
                            Iterator<String> filter_main_field_key = filter_field_key.keys();
                            HashMap<String, Object> field_name_value_temp = new HashMap<>();
                            field_type = new HashMap<>();
                            field_name_value = field_name_value_temp;
                            while (filter_main_field_key.hasNext()) {
                                String field_key_main = filter_main_field_key.next();
                                JSONObject filed = filter_field_key.getJSONObject(field_key_main);

                                String field_Name = "", field_Value = "";
                                Object field_Type = "0";
                                if (filed.has("fieldName")) {
                                    field_Name = filed.getString("fieldName");
                                }
                                if (filed.has("value")) {
                                    field_Value = filed.getString("value");
                                }
                                if (filed.has("fieldType")) {
                                    field_Type = String.valueOf(filed.get("fieldType"));
                                }

                                field_name_value_temp.put(field_Name, field_Value);
                                // For fieldType 1 the map is reversed, value to field name. Two
                                // fields with the same value keep only the last name.
                                if (field_Type.equals("1")) {
                                    field_type.put(field_Value, field_Name);
                                    fields_name_for_replace_value.add(field_Value);
                                }
                                // Field names whose value is the "Dynamic Value" placeholder are
                                // collected so the caller can substitute real values.
                                if (field_Value.equals("Dynamic Value")) {
                                    fields_name_for_replace_value.add(field_Name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Three entries are stored per key. For example, key "Leads" produces
                        // "Leads", "Leads_fieldType" and "Leadsfields_name_for_replace_value",
                        // with no separator before the last suffix.
                        multi_initial_filter_HashMap.put(field_key, field_name_value);
                        multi_initial_filter_HashMap.put(field_key + "_fieldType", field_type);
                        multi_initial_filter_HashMap.put(field_key + "fields_name_for_replace_value", fields_name_for_replace_value);
                    }
                }
            }
        } catch (Exception e) {
            // If the JSON is malformed, whatever keys were parsed before the failure are still
            // returned.
            e.printStackTrace();
        }
        return multi_initial_filter_HashMap;
    }

    public static HashMap<String, HashMap<String, String>> GetMultiInitialFilterSubpanel(String multi_initial_filter, String field_Key) {
        // "[{}]" is treated like empty input, so no field_Key entries are added.
        if (multi_initial_filter.isEmpty() || multi_initial_filter.equals("[{}]")) {
            return new HashMap<>();
        }
        HashMap<String, HashMap<String, String>> multi_initial_filter_HashMap = new HashMap<>();
        HashMap<String, String> multi_initial_filter_value_HashMap = new HashMap<>();
        HashMap<String, String> multi_initial_filter_field_HashMap = new HashMap<>();
        try {
            JSONArray multi_init_array = new JSONArray(multi_initial_filter);
            int init_array_len = multi_init_array.length();
            if (init_array_len > 0) {
                for (int i = 0; i < init_array_len; i++) {

                    JSONObject multi_filter = multi_init_array.getJSONObject(i);
                    Iterator<String> filter = multi_filter.keys();
                    while (filter.hasNext()) {

                        String field_key = filter.next();
                        JSONObject filed = multi_filter.getJSONObject(field_key);

                        String field_Name = "", field_Value = "", field_Type = "0";
                        if (filed.has("fieldName")) {
                            field_Name = filed.getString("fieldName");
                        }
                        if (filed.has("value")) {
                            field_Value = filed.getString("value");
                        }
                        if (filed.has("fieldType")) {
                            field_Type = String.valueOf(filed.get("fieldType"));
                        }

                        // All array elements are merged into one map. A fieldName that repeats
                        // keeps the value from the last element.
                        multi_initial_filter_value_HashMap.put(field_Name, field_Value);
                        if (field_Type.equals("1")) {
                            multi_initial_filter_field_HashMap.put(field_Value, field_Name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both entries are always present under field_Key, even when parsing failed part way, in
        // which case they hold whatever was read.
        multi_initial_filter_HashMap.put(field_Key, multi_initial_filter_value_HashMap);
        multi_initial_filter_HashMap.put(field_Key + "_fieldType", multi_initial_filter_field_HashMap);
        return multi_initial_filter_HashMap;
    }

    public static ArrayList<HashMap<String, Object>> GetIDInitialFilter(ArrayList<HashMap<String, Object>> initial_filter_array, String job_template_name, ArrayList<HashMap<String, Object>> fetchList) {
        if (job_template_name == null) {
            job_template_name = "";
        }
        ArrayList<HashMap<String, Object>> multi_initial_filter_HashMap = new ArrayList<>();
        int initial_len = initial_filter_array.size();
        if (initial_len > 0) {
            for (int init = 0; init < initial_len; init++) {
                HashMap<String, Object> initial_filter_array_map = initial_filter_array.get(init);
                // Every entry must carry a non-null "name", or equals is called on null.
                if (initial_filter_array_map.get("name").equals(job_template_name)) {
                    HashMap<String, String> multi_filter = (HashMap<String, String>) initial_filter_array_map.get("multi_initial_filter");
                    if (multi_filter != null && multi_filter.size() > 0) {
                        for (Map.Entry<String, String> filter : multi_filter.entrySet()) {
                            HashMap<String, Object> field_name_value_temp = new HashMap<>();
                            // The value must be a real constant. Empty strings and the "Dynamic
                            // Value" placeholder are left out of the result.
                            if (filter.getValue() != null && filter.getValue() != ""
                                    && !filter.getValue().equals("") && !filter.getValue().equals("Dynamic Value")) {

                                HashMap<String, String> select_type_field_dynamic_value = (HashMap<String, String>) initial_filter_array_map.get("select_type_field_dynamic_value");
                                if (select_type_field_dynamic_value != null && !select_type_field_dynamic_value.isEmpty()) {
                                    if (select_type_field_dynamic_value.containsKey(filter.getValue())) {
                                        // Values listed as select-type dynamic values are skipped
                                        // entirely, not even added without a table name.
                                        continue;
                                    }
                                }
                                if (fetchList != null && fetchList.size() > 0) {
                                    for (int i = 0; i < fetchList.size(); i++) {
                                        HashMap<String, Object> check_relate = fetchList.get(i);
                                        String fetchListname = "";
                                        if (check_relate.containsKey("name")) {
                                            fetchListname = check_relate.get("name").toString();
                                        }
                                        String fetchListmodule = "";
                                        if (check_relate.containsKey("module")) {
                                            fetchListmodule = check_relate.get("module").toString();
                                        }

                                        // db is the static field assigned only in getTableName, so
                                        // getTableName must have run before this method or db is
                                        // null.
                                        HashMap<String, String> layoutListFieldDef = db.getLayoutListFieldDef(fetchListmodule, filter.getKey());
                                        String layoutListFieldDefType = "";
                                        if (layoutListFieldDef.containsKey("type")) {
                                            layoutListFieldDefType = layoutListFieldDef.get("type").toString();
                                        }

                                        // Only a fetch entry whose name matches the template adds
                                        // "tableName", and only for relate or text-relationship
                                        // fields. The first such match wins.
                                        if (fetchListname.equals(job_template_name)) {
                                            if (layoutListFieldDefType.equals("relate") || layoutListFieldDefType.equals("text-relationship")) {
                                                String relate_tableName = db.getLayoutFieldAccess(fetchListmodule, filter.getKey(), "table_name");
                                                field_name_value_temp.put("tableName", relate_tableName);
                                                break;
                                            }
                                        }
                                    }
                                }

                                field_name_value_temp.put("fieldName", filter.getKey());
                                field_name_value_temp.put("value", filter.getValue());
                                // This is always true, because fieldName and value were just put.
                                if (!field_name_value_temp.isEmpty()) {
                                    multi_initial_filter_HashMap.add(field_name_value_temp);
                                }

                            }
                        }
                    }
                }
            }
        }
        return multi_initial_filter_HashMap;
    }

    public static void TimePickerDialog(Context context, EditText editText, String additional_details) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.time_picker_dialog, null);
        builder.setView(v);

        NumberPicker np1 = v.findViewById(R.id.hour);
        np1.setMinValue(0);
        np1.setMaxValue(23);

        NumberPicker np2 = v.findViewById(R.id.minute);
        np2.setMinValue(0);
        np2.setMaxValue(59);
        np2.setFormatter(i -> String.format("%02d", i));


        NumberPicker np3 = v.findViewById(R.id.seconds);
        np3.setMinValue(0);
        np3.setMaxValue(59);
        np3.setFormatter(i -> String.format("%02d", i));

        TextView txtTime = v.findViewById(R.id.txtTime);

        // The expected format is "H:M:S" with three integer parts. Anything else throws before the
        // dialog is shown.
        if (!additional_details.isEmpty()) {
            String[] time = additional_details.split(":");
            // hour, minute and seconds are static. When additional_details is empty, the pickers
            // start at 0, but these fields still hold the previous dialog's values, and OK writes
            // those unless a picker is moved.
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
            seconds = Integer.parseInt(time[2]);
            np1.setValue(hour);
            np2.setValue(minute);
            np3.setValue(seconds);
            CallSetText(txtTime, hour, minute, seconds);
        }

        np1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            hour = newVal;
            CallSetText(txtTime, hour, minute, seconds);
        });

        np2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            minute = newVal;
            CallSetText(txtTime, hour, minute, seconds);
        });

        np3.setOnValueChangedListener((picker, oldVal, newVal) -> {
            seconds = newVal;
            CallSetText(txtTime, hour, minute, seconds);
        });

        // The result is zero-padded, for example 7, 5, 9 becomes "07:05:09". Hours are left as the
        // 0 to 23 value set on the picker.
        builder.setPositiveButton("OK", (dialog, which) -> editText.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds)));
        builder.setNegativeButton("Cancel", (dialog, which) -> {
        });

        builder.create();
        builder.show();
    }

    /**
     * These fields are shared by every open time picker dialog.
     */
    private static String id = "";
    private static int hour = 0;
    private static int minute = 0;
    private static int seconds = 0;

    public static void CallSetText(TextView txtTime, int hour, int minute, int seconds) {
        txtTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", seconds));
    }

    public static double getSizeAttachedFile(ArrayList<HashMap<String, String>> ArrayMapNoteAttachment) {
        double sizeInBytes = 0;
        int MApNoteAttLen = ArrayMapNoteAttachment.size();
        if (MApNoteAttLen > 0) {
            for (int at_map_index = 0; at_map_index < MApNoteAttLen; at_map_index++) {
                HashMap<String, String> ArrayMapNoteAttachmentMap = ArrayMapNoteAttachment.get(at_map_index);
                double img_size = 0;
                if (ArrayMapNoteAttachmentMap.containsKey("fileSize")) {
                    String fileSize = ArrayMapNoteAttachmentMap.getOrDefault("fileSize", "");
                    // A missing or empty size counts as 0. Non-numeric text throws
                    // NumberFormatException.
                    if (fileSize == null || fileSize.isEmpty()) {
                        fileSize = "0";
                    }
                    img_size = Double.parseDouble(fileSize);
                }
                sizeInBytes += img_size;
            }
        }
        // The sum is rounded to the nearest whole number in the same unit as "fileSize". For
        // example, 1.4 and 2.3 give 3.7, which becomes 4.0.
        double sizeInKb = Math.round(sizeInBytes);
        return sizeInKb;
    }

    public static String separateWithColon(String listItems) {
        try {
            // For "a:b:c" this returns "b". Input without a colon throws on index 1 and is
            // returned unchanged.
            String[] strSplit = listItems.split(":");
            return strSplit[1]; // It will return after colon
        } catch (Exception e) {
            e.printStackTrace();
            return listItems;
        }
    }

    public static boolean CheckIfModuleExists(Context context, String getModuleName) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        String ModuleName = db.getModuleName(getModuleName, "module_name", "module_plural");
        boolean modRet = true;
        // A module exists only when the database gives back a non-empty plural name.
        if (ModuleName == null || ModuleName.isEmpty()) {
            modRet = false;
        }
        return modRet;
    }
}
