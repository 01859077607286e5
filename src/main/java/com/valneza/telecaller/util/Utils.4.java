package com.valneza.telecaller.util;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.APIServices.SetRelationship;
import com.valneza.telecaller.calllogs.CallLogSingleton;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static String url;
    private static MySharedPreference myPreference;
    /**
     * This map is static and shared by every call. Attendance adds keys without clearing it, so
     * keys left from an earlier call go out with later requests. RemoveRelationship clears it
     * before use.
     */
    private static Map<String, Object> name_value_list = new HashMap<>();
    private static DBDynamicForm db;

    public static void Attendance(final Activity activity, String record_id, String Module_name, final Utility.VolleyResponseListener1 listener) {
        AlertDialogCustom.showProgressDialog(activity, "Marking Attendance...");
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        final SetEntry setEntry = new SetEntry().getInstance(activity);
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        // The local time is formatted first, then converted from the LOGIN_TIMEZONE preference to
        // UTC with the same pattern on both sides, so the server gets UTC in the form "yyyy-MM-dd
        // HH:mm:ss".
        String in_time = Utility.getDateTime(activity, formattedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "LOGIN_TIMEZONE", "UTC", "Create");
        // These puts overwrite the same keys on each call, but any other keys already in the
        // shared map are sent too.
        name_value_list.put("id", record_id);
        name_value_list.put("attend_event", "1");
        name_value_list.put("in_time", in_time);
        setEntry.setEntry(activity, "setentry-update", record_id, "", Module_name, name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogCustom.dismissDialog(activity);
                        APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is checked for both an empty string and the literal text
                        // "null" before parsing, because either would make the JSONObject
                        // constructor throw.
                        if (!response.isEmpty() && !response.equals("null")) {
                            try {
                                AlertDialogCustom.dismissDialog(activity);
                                JSONObject reader = new JSONObject(response);
                                // An empty JSON object calls neither listener branch, so the
                                // caller gets no callback. An "id" of "-1" means failure.
                                if (reader.length() > 0) {
                                    String id = reader.getString("id");
                                    if (id.equals("-1")) {
                                        listener.onResponse(false);
                                    } else {
                                        listener.onResponse(true);
                                    }

                                }
                            } catch (JSONException e) {
                                listener.onResponse(false);
                                e.printStackTrace();
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(activity);
                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }
                    }
                });
            }
        });
    }

    /**
     * This returns a label that combines the primary, unsubscribed and invalid flags. Missing keys
     * count as false. For multi-phone, the meaning of invalid is inverted before the combination
     * is chosen.
     */
    public static String GetFlagForEditTextMultiField(String inputType, HashMap<String, Boolean> booleanflag) {
        boolean primary = booleanflag.getOrDefault("primary", false);
        boolean invalid = booleanflag.getOrDefault("invalid", false);
        if (inputType.equals("multi-phone")) {
            // Because of this inversion, multi-phone with no "invalid" key counts as invalid:
            // primary only gives "primary_invalid".
            invalid = !invalid;
        }
        // multi-address ignores unsubscribed and returns "else", not "AllFalse", when no flag is
        // set.
        if (!inputType.equals("multi-address")) {
            boolean unsubscribed = booleanflag.getOrDefault("unsubscribed", false);
            if (primary && unsubscribed && invalid) {
                return "AllTrue";
            } else if (primary && unsubscribed) {
                return "primary_Unsubscribe";
            } else if (primary && invalid) {
                return "primary_invalid";
            } else if (!primary && unsubscribed && invalid) {
                return "Unsubscribe_invalid";
            } else if (primary) {
                return "primary";
            } else if (unsubscribed) {
                return "unsubscribed";
            } else if (invalid) {
                return "invalid";
            } else {
                return "AllFalse";
            }
        } else {
            if (primary && invalid) {
                return "primary_invalid";
            } else if (primary) {
                return "primary";
            } else if (invalid) {
                return "invalid";
            } else {
                return "else";
            }
        }
    }

    /**
     * The list passed in is changed in place and returned. "email" and "phone" are each replaced
     * by their json and primary columns, added at the end. remove(Object) drops only the first
     * occurrence.
     */
    public static ArrayList<String> EmailOrPhoneReplace(ArrayList<String> select_fields) {

        if (select_fields.size() > 0) {
            if (select_fields.contains("email")) {
                select_fields.remove("email");
                select_fields.add("email_json");
                select_fields.add("email_primary");
            }
            if (select_fields.contains("phone")) {
                select_fields.remove("phone");
                select_fields.add("phone_json");
                select_fields.add("phone_primary");
            }
        }
        return select_fields;
    }

    /**
     * Team ids from a JSON array are turned into names, joined with " ,". Null or empty input
     * gives "". A parse error partway through returns the names gathered so far.
     */
    public static String GetTeamName(Activity activity, String Json) {
        StringBuilder team_name_auto = new StringBuilder();
        if (Json != null && !Json.isEmpty()) {
            db = DBDynamicForm.getInstance(activity);
            try {
                JSONArray json_arr = new JSONArray(Json);
                for (int i = 0; i < json_arr.length(); i++) {
                    String team_id = json_arr.getString(i);
                    team_id = team_id.trim();
                    String name = db.getTeamName(team_id);
                    if (i == 0) {
                        // The first name starts the builder and later names are appended. For
                        // example, ids ["a","b"] with names X and Y give "X ,Y".
                        team_name_auto = new StringBuilder(name);
                    } else {
                        team_name_auto.append(" ,").append(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return team_name_auto.toString();
        } else {
            return "";
        }
    }


    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * This returns only the first element of the team JSON array. An empty array, bad JSON or null
     * input gives "".
     */
    public static String getTeamValueBasedOnIndex(Context activity, String Json) {

        String teamValue ="";
        if (Json != null && !Json.isEmpty()) {
            try {
                JSONArray json_arr = new JSONArray(Json);
                teamValue = json_arr.getString(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return teamValue;
    }

    /**
     * The value under get_field_value is returned for the given row. A missing key gives "", a
     * present null value gives "null", and a bad index is caught and gives "".
     */
    public static String GetAddress_type(Activity activity, ArrayList<HashMap<String, Object>> ArrayHashMapAddressEdit, int adapter_index, String get_field_value) {
        String TextView_Value_ChildItem = "";
        try {
            HashMap<String, Object> AddressJSONObject = ArrayHashMapAddressEdit.get(adapter_index);
            if (AddressJSONObject.containsKey(get_field_value)) {
                TextView_Value_ChildItem = String.valueOf(AddressJSONObject.get(get_field_value));
            }
        } catch (Exception e) {
            TextView_Value_ChildItem = "";
        }
        return TextView_Value_ChildItem;
    }

    /**
     * This builds a one-line address in the order street, area, city, state, country, postal code.
     * Parts that are empty or the text "null" are skipped, since String.valueOf turns a null value
     * into "null".
     */
    public static String GetAddress_Combo(Activity activity, ArrayList<HashMap<String, Object>> ArrayHashMapAddressEdit, int adapter_index, String get_field_value) {
        String TextView_Value_ChildItem = "";
        try {
            HashMap<String, Object> AddressJSONObject = ArrayHashMapAddressEdit.get(adapter_index);
            String address1 = "", country = "", state = "", city = "", area = "", postalcode = "";
            if (AddressJSONObject.containsKey("street")) {
                address1 = String.valueOf(AddressJSONObject.get("street"));
            }
            if (AddressJSONObject.containsKey("country")) {
                country = String.valueOf(AddressJSONObject.get("country"));
            }
            if (AddressJSONObject.containsKey("state")) {
                state = String.valueOf(AddressJSONObject.get("state"));
            }
            if (AddressJSONObject.containsKey("city")) {
                city = String.valueOf(AddressJSONObject.get("city"));
            }
            if (AddressJSONObject.containsKey("area")) {
                area = String.valueOf(AddressJSONObject.get("area"));
            }
            if (AddressJSONObject.containsKey("postal_code")) {
                postalcode = String.valueOf(AddressJSONObject.get("postal_code"));
            }
            List<String> addresslist = new ArrayList<>();
            if (!address1.equals("null") && !address1.isEmpty()) {
                addresslist.add(address1);
            }
            if (!area.equals("null") && !area.isEmpty()) {
                addresslist.add(area);
            }
            if (!city.equals("null") && !city.isEmpty()) {
                addresslist.add(city);
            }
            if (!state.equals("null") && !state.isEmpty()) {
                addresslist.add(state);
            }
            if (!country.equals("null") && !country.isEmpty()) {
                addresslist.add(country);
            }
            if (!postalcode.equals("null") && !postalcode.isEmpty()) {
                addresslist.add(postalcode);
            }

            String type = "";
            if (AddressJSONObject.containsKey("type")) {
                type = String.valueOf(AddressJSONObject.get("type"));
            }
            // A type prefix is added only when get_field_value is "type" and the row has a type.
            // For example, type Home gives a bold "Home :" line above the joined address.
            if (!type.equals("null") && !type.isEmpty() && get_field_value.equals("type")) {

                 TextView_Value_ChildItem = FromHtml.getHtmlBoldUnderLine(type + " :", true, false)
                            + "\n" + FromHtml.getHtmlBoldUnderLine(TextUtils.join(", ", addresslist), false, false);
            } else {
                TextView_Value_ChildItem =  TextUtils.join(", ", addresslist);
            }

        } catch (Exception e) {
            TextView_Value_ChildItem = "";
        }
        return TextView_Value_ChildItem;
    }

    /*Asks for confirmation, then removes the relationship*/
    public static void RemoveRelationship(final Activity activity, String Module_name, String record_id, HashMap<String, String> ModuleArrayList, final Utility.VolleyResponseListener1 listener) {
        final SetRelationship setRelationship = new SetRelationship().getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        name_value_list.clear();
        String parent_type = ModuleArrayList.getOrDefault("parent_type_intent", "");
        String parent_id = ModuleArrayList.getOrDefault("parent_id_intent", "");
        String table_name = "";
        if (ModuleArrayList.containsKey("table_name")) {
            table_name = ModuleArrayList.get("table_name");
        }
        String parent_related_field = ModuleArrayList.getOrDefault("parent_related_field", "");
        String relate_module = ModuleArrayList.getOrDefault("relate_module", "");

        // getOrDefault returns null when a key is present but mapped to null, so these null checks
        // are still needed after the defaults.
        if (parent_type == null) {
            parent_type = "";
        }
        if (relate_module == null) {
            relate_module = "";
        }

        HashMap<String, Object> related_modulesMap = new HashMap<>();
        HashMap<String, HashMap<String, String>> relatedField = new HashMap<>();
        ArrayList<HashMap<String, HashMap<String, String>>> list = new ArrayList<>();
        HashMap<String, String> relatedDetails = new HashMap<>();
        relatedDetails.put("id", parent_id);
        relatedDetails.put("module_name", parent_type);
        relatedDetails.put("table_name", table_name);
        relatedDetails.put("current_module", relate_module);
        // The related_modules payload is a list with one map, keyed by parent_related_field, that
        // holds the parent id, module, table and current module.
        relatedField.put(parent_related_field, relatedDetails);
        list.add(relatedField);
        related_modulesMap.put("related_modules", list);
        final String finalParent_type = parent_type;
        final String finalModule_name = relate_module;
        // The request is built before the dialog but sent only from the Yes callback, so choosing
        // No sends nothing and does not call the listener.
        AlertDialogCustom.showQuestionDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no), " Are you sure you want to remove relationship ? ", "",
                new AlertDialogCustom.AlertDialogClickListener() {
                    @Override
                    public void positiveClickListener() {
                        setRelationship.setRelationship(activity, finalParent_type, finalModule_name, record_id, 1, related_modulesMap, new SetRelationship.VolleyResponseListener() {
                            @Override
                            public void onError(final String message) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        APIErrorHandling.Companion.displayHttpErrorHandling(activity,message);
                                        listener.onResponse(false);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final String response) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty or "null" response here produces no dialog and
                                        // no listener call.
                                        if (!response.isEmpty() && !response.equals("null")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // equals(200) boxes the number to an Integer, so
                                                // this only matches a numeric JSON status, not the
                                                // string "200".
                                                if (jsonObject.get("status").equals(200)) {
                                                    // A 200 status can still carry error_message. In
                                                    // that case a warning is shown, and
                                                    // QuotationLineItem records that the removal did not
                                                    // happen; no listener call is made.
                                                    if (jsonObject.has("error_message")) {
                                                        AlertDialogCustom.dismissDialog(activity);
                                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                        if (finalModule_name.equals("QuotationLineItem")) {
                                                            myPreference.saveBooleanData("Is_QuotationLineItem", false);
                                                        }
                                                    } else {
                                                        // The Is_QuotationLineItem flag is stored before the
                                                        // id checks below, so it stays true even if those
                                                        // lookups throw and the catch reports failure.
                                                        if (finalModule_name.equals("QuotationLineItem")) {
                                                            myPreference.saveBooleanData("Is_QuotationLineItem", true);
                                                        }
                                                        // throws if the response lacks these ids
                                                        jsonObject.getString("id");
                                                        jsonObject.getJSONObject("entry_list").getString("id");
                                                        listener.onResponse(true);
                                                        ToastMsgCustom.ShowSuccessMsg(activity, R.string.remove_related_success);
                                                    }
                                                } else {
                                                    listener.onResponse(false);
                                                    ToastMsgCustom.ShowErrorMsg(activity, R.string.remove_related_failed);
                                                }

                                            } catch (JSONException e) {
                                                listener.onResponse(false);
                                                ToastMsgCustom.ShowErrorMsg(activity, R.string.remove_related_failed);
                                                e.printStackTrace();
                                            }
                                        }


                                    }
                                });
                            }

                        });


                    }

                    @Override
                    public void negativeClickListener() {
                        AlertDialogCustom.dismissDialog(activity);

                    }
                });


    }



   public static void saveUserDetails(final Activity activity,final String phoneWork, final Integer sim_index,final NumberSaveOnProfile  numberSaveOnProfile) {
        AlertDialogCustom.showProgressDialog(activity, "Saving Details ...");
        Map<String, Object> Parameters_Map = new LinkedHashMap<>();
        ArrayList<HashMap<String, Object>> Array = new ArrayList<>();

        try{
            // If the phone JSON cannot be built, the error is logged and an empty list is sent as
            // hiddenPhone.
            Array = CallLogSingleton.Companion.numberBasedSimFromUserProfilePhoneJson(activity,sim_index,phoneWork);
        }catch (Exception e){e.printStackTrace();}

        Parameters_Map.put("hiddenPhone",Array);
        final SetEntry setEntry = new SetEntry().getInstance(activity);
        setEntry.setEntry(activity, "setentry-update", myPreference.getData("LOGIN_USER_ID"), "", "User",
                Parameters_Map, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                    @Override
                    public void onError(final String message) {
                        activity.runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(activity);
                            APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                            numberSaveOnProfile.OnErrorEvent(message);
                        });

                    }

                    @Override
                    public void onResponse(final String response) {
                        activity.runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(activity);
                            if (!response.isEmpty() && !response.equals("null")) {
                                try {
                                    JSONObject Outer_jsonObject = new JSONObject(response);
                                    // The status is compared with the Integer 200, so a status
                                    // that arrives as the string "200" takes the failure branch.
                                    if (Outer_jsonObject.get("status").equals(200)) {
                                        if (Outer_jsonObject.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(activity);
                                            numberSaveOnProfile.OnErrorEvent(Outer_jsonObject.getString("error_message"));
                                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), Outer_jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            JSONObject jsonObject = Outer_jsonObject.getJSONObject("entry_list");
                                            numberSaveOnProfile.OnSaveEvent(phoneWork);
                                            // Both SIM 1 and SIM 2 store the number under the same
                                            // LOGIN_PHONE_MOBILE key. Any other index does not
                                            // store it.
                                            if(sim_index == 1){
                                                myPreference.saveData("LOGIN_PHONE_MOBILE", phoneWork);
                                            }
                                            else if(sim_index == 2){
                                                myPreference.saveData("LOGIN_PHONE_MOBILE",phoneWork);
                                            }
                                            // If entry_list has no phone_json, the stored
                                            // phone_json is overwritten with "".
                                            myPreference.saveData("phone_json",jsonObject.has("phone_json") ? String.valueOf(jsonObject.get("phone_json")) : "");


                                            ToastMsgCustom.ShowSuccessMsg(activity, activity.getResources().getString(R.string.profile_saved_successfully));

                                        }
                                    } else {
                                        numberSaveOnProfile.OnErrorEvent(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity,Outer_jsonObject));

                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // On a JSON parse failure the progress dialog is closed, but
                                    // neither callback of numberSaveOnProfile is called.
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                            }
                        });

                    }
                });
    }

    public static void EnterNumberForCallSMSLog(Activity activity, int sim_index, final Alertdialog_Click alertdialogClick) {
        myPreference = MySharedPreference.getInstance(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.prompt, null);
        MaterialAlertDialogBuilder alertDialogBuilder =
                new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFocusable(true);
        userInput.setVisibility(View.VISIBLE);
        // The default title is for SIM 1; index 2 names SIM 2 and index 3 leaves the SIM part
        // empty. Any other index keeps the SIM 1 title.
        String Title = activity.getResources().getString(R.string.would_you_like_to_log_the_calls_and_message, "via SIM 1");
        if(sim_index==2){
            Title = activity.getResources().getString(R.string.would_you_like_to_log_the_calls_and_message, "via SIM 2");
        }
        else if(sim_index==3){
            Title = activity.getResources().getString(R.string.would_you_like_to_log_the_calls_and_message, "");
        }
        alertDialogBuilder.setCancelable(false)
                .setTitle(Title)
                .setMessage("Enter mobile number : ")
                .setPositiveButton(activity.getString(R.string.yes),
                        null)
                .setNegativeButton(activity.getString(R.string.no),
                        null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog is shown before its buttons are looked up because AlertDialog creates its
        // buttons only on show; getButton returns null before that, so the calls below would
        // throw.
        if (!activity.isFinishing() && !alertDialog.isShowing()) {
            alertDialog.show();
        }
        // The Yes button starts disabled and is re-enabled only once at least 10 characters are
        // typed, so an empty or short number can never reach the pattern check.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked here; the format is checked with Patterns.PHONE on
                // click. For example, a 10-character entry with letters enables the button but is
                // rejected on click.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(userInput.getText().length() >= 10);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The positive button gets its own click listener after show, rather than one passed to
        // the builder, so a failed phone check leaves the dialog open; a builder listener would
        // dismiss it on every click.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            String getEditText = userInput.getText().toString().trim();
            // The input is trimmed before matching, so leading or trailing spaces do not fail the
            // check, and the trimmed value is what goes to ClickOnYes.
            if (!Patterns.PHONE.matcher(getEditText).matches()) {
                ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.valid_phone));
            } else {
                userInput.setError(null);
                alertdialogClick.ClickOnYes(getEditText, userInput);
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> {
            alertDialog.dismiss();
            AlertDialogCustom.dismissDialog(activity);
            alertdialogClick.ClickOnNo();
        });
    }


    public interface Alertdialog_Click {
        void ClickOnYes(String number, EditText userInput);

        void ClickOnNo();
    }
    public interface NumberSaveOnProfile {
        void OnSaveEvent(String number);

        void OnErrorEvent(String message);
    }



}
