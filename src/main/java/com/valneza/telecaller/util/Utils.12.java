package com.valneza.telecaller.util;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.APIServices.SaveUserDetails;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.FieldsList;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.snackbar.Snackbar;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static MySharedPreference myPreference;
    private static DBDynamicForm db;
//phone number
    public static void EnterNoInProfileForCallSMSLog(Activity activity, String DialogTitle, final AlertdialogClick alertdialogClick) {
        myPreference = MySharedPreference.getInstance(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFocusable(true);
        userInput.setVisibility(View.VISIBLE);
        alertDialogBuilder.setCancelable(false).setTitle(DialogTitle).setMessage("Enter mobile number : ").setPositiveButton("SUBMIT", null)
                .setNegativeButton("CANCEL", null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (!activity.isDestroyed()) {
            alertDialog.show();
        }
        // The button exists only after show(), so it is disabled here rather than on the builder;
        // with no input the user cannot submit until ten characters are typed.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The length counts every character typed, including spaces and symbols; the
                // trimmed value is checked again on submit.
                if (userInput.getText().length() >= 10) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });
        // The listener is set on the button directly instead of through setPositiveButton, so a
        // click does not close the dialog by itself; the dialog stays open after a failed check
        // and is dismissed only when validation is true.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ContactNumber = userInput.getText().toString().trim();
                boolean validation = false;
                // An empty number passes this check and reaches ClickOnYes as "". A non-empty
                // number is rejected when it is shorter than 10 characters or fails
                // Patterns.PHONE, so "98765" is refused while "9876543210" is accepted.
                if (!ContactNumber.isEmpty() && (ContactNumber.length() < 10 || !Patterns.PHONE.matcher(ContactNumber).matches())) {
                    userInput.setError(activity.getString(R.string.valid_phone));
                    ToastMsgCustom.ShowErrorMsg(activity, activity.getString(R.string.valid_phone));
                    validation = false;
                } else {
                    userInput.setError(null);
                    validation = true;
                    alertdialogClick.ClickOnYes(ContactNumber, userInput);
                    // The flag is cleared only after the callback has received the accepted
                    // number.
                    myPreference.saveBooleanData("IsNumberValidation", false);
                }
                if (validation) {
                    alertDialog.dismiss();
                }
            }
        });
        // The dialog is dismissed before ClickOnNo runs, so the callback sees it already closed.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                AlertDialogCustom.dismissDialog(activity);
                alertdialogClick.ClickOnNo();
            }
        });
    }
    public interface AlertdialogClick {
        void ClickOnYes(String Mobile_Number_String, EditText editText);

        void ClickOnNo();
    }

    /**
     * Splits the stored value on commas, trimming spaces around each comma. A missing key or null
     * value throws and yields an empty list. An empty string yields [""], which is also turned
     * into an empty list.
     */
    public static List<String> GetListOfItemAsStrings(HashMap<String, String> temp, String date_field) {
        try {
            List<String> chosenOptions = new ArrayList<>(Arrays.asList(temp.get(date_field).split("\\s*,\\s*")));
            if (chosenOptions.size() == 1 && chosenOptions.get(0).isEmpty() && chosenOptions.get(0).equals("")) {
                return new ArrayList<>();
            } else {
                return chosenOptions;
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Empty pieces are dropped, so with SplitWith "," the input "a,,b" gives [a, b]. SplitWith is
     * a regular expression, so a separator such as "|" must be escaped.
     */
    public static List<String> ConvertStringToList(String NumberString, String SplitWith) {
        try {
            String[] stringArr = NumberString.split(SplitWith);
            List<String> myList = new ArrayList<String>();
            for (String item : stringArr) {
                if (item != null && item.length() > 0) {
                    myList.add(item);
                }
            }
            return myList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Unlike GetListOfItemAsStrings, spaces are kept and empty pieces between commas stay in the
     * list; null or "" gives an empty list.
     */
    public static List<String> GetReturnArraylistBasedOnString(String fields_repeat) {
        // Convert Comma Separated String as a List
        List<String> responeList;
        fields_repeat = fields_repeat == null ? "" : fields_repeat;
        List<String> repeateds_list = new ArrayList<String>();
        if (!fields_repeat.isEmpty()) {
            responeList = new ArrayList<>(Arrays.asList(fields_repeat.split(",")));

        } else {
            responeList = repeateds_list;
        }
        return responeList;
    }

    /**
     * PopupMenu does not show item icons by default. The private mPopup helper is reached by
     * reflection and its setForceShowIcon(true) is called. Any failure is only logged, and the
     * menu then shows without icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            java.lang.reflect.Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    if (menuPopupHelper != null) {
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a JSON array of email or phone rows into maps for display. Rows marked deleted are
     * dropped. A row whose phone_number or email_address key is missing a value (empty or "null")
     * is dropped whole. A primary row is inserted at index 0, so with several primary rows the
     * last one ends up first. Any parse error stops the loop and returns whatever rows were
     * collected so far.
     */
    public static ArrayList<HashMap<String, Object>> Get_MappingData_For_MultiField_String_To_ArrayMap(String email_phone_Mapping, String name, Context context, String action_module_name) {
        ArrayList<HashMap<String, Object>> multiEnail_Or_Multi_Number = new ArrayList<>();
        if (email_phone_Mapping != null && !email_phone_Mapping.isEmpty()) {
            try {
                JSONArray obj = new JSONArray(email_phone_Mapping);
                // This flag is declared outside the row loop and is set only when a row has a
                // primary key. A later row without that key keeps the previous row's value and is
                // also put at the front.
                boolean make_it_Primary = false;
                for (int n = 0; n < obj.length(); n++) {
                    JSONObject json = obj.getJSONObject(n);
                    if (json.has("deleted") && ((Boolean) json.get("deleted"))) {

                    } else {
                        HashMap<String, Object> item = new HashMap<>();
                        // an entry with an empty phone number or email address is skipped
                        boolean addItem = true;
                        Iterator iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            if (key.contains("phone_number")) {
                                // String.valueOf turns JSONObject.NULL into "null", which is why
                                // the text "null" is tested below as an empty value.
                                String original_number = String.valueOf(json.get(key));

                                if (json.get(key) != null && original_number != null && !original_number.isEmpty() && !original_number.equals("null")) {

                                    item.put(key, json.get(key));
                                    String masked_phone_Number = original_number;
                                    try {
                                        // The masked copy is stored beside the original; if
                                        // masking throws, the unmasked number is kept as the
                                        // masked value.
                                        masked_phone_Number = ApplyMaskingIfConfigured(context, original_number.trim().length(), original_number, "MASK_PHONE_NUMBER");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    item.put("masked_phone", masked_phone_Number);
                                } else {
                                    addItem = false;
                                    // Leaving the key loop early means later keys of this row are
                                    // not copied, which does not matter because the row is
                                    // discarded.
                                    break;
                                }
                            } else if (key.contains("email_address")) {
                                String original_email = String.valueOf(json.get(key));
                                String masked = original_email;
                                if (json.get(key) != null && original_email != null && !original_email.isEmpty() && !original_email.equals("null")) {
                                    item.put(key, json.get(key));
                                    try {
                                        masked = ApplyMaskingIfConfigured(context, original_email.trim().length(), original_email, "MASK_EMAIL_ADDRESS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    item.put("masked_email", masked);
                                } else {
                                    addItem = false;
                                    break;
                                }
                            } else if (key.contains("primary")) {
                                try {
                                    // The server may send primary as a boolean or as 0/1; the cast
                                    // fails for the latter and IntToBoolean handles the string
                                    // form.
                                    make_it_Primary = (Boolean) json.get("primary");
                                } catch (Exception e) {
                                    e.getMessage();
                                    make_it_Primary = IntToBoolean(String.valueOf(json.get("primary")));
                                }
                                item.put("primary", make_it_Primary);
                            } else if (key.contains("invalid")) {
                                boolean invalid = false;
                                try {
                                    invalid = (Boolean) json.get("invalid");
                                } catch (Exception e) {
                                    e.getMessage();
                                    invalid = IntToBoolean(String.valueOf(json.get("invalid")));
                                }
                                item.put("invalid", invalid);
                            } else if (key.contains("unsubscribed")) {
                                boolean unsubscribed = false;
                                try {
                                    unsubscribed = (Boolean) json.get("unsubscribed");
                                } catch (Exception e) {
                                    e.getMessage();
                                    unsubscribed = IntToBoolean(String.valueOf(json.get("unsubscribed")));
                                }
                                item.put("unsubscribed", unsubscribed);
                            } else {
                                item.put(key, json.get(key));
                            }

                            // name and moduleName_action are written once per key; they overwrite
                            // any same-named key that came from the JSON.
                            if (!name.isEmpty()) {
                                item.put("name", name);
                            }
                            if (!action_module_name.isEmpty()) {
                                item.put("moduleName_action", action_module_name);
                            }
                        }
                        if (addItem) {
                            if (make_it_Primary) {
                                multiEnail_Or_Multi_Number.add(0, item);
                            } else {
                                multiEnail_Or_Multi_Number.add(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return multiEnail_Or_Multi_Number;
    }
    public static void GetFieldsErrorString(Context context, View parentView, String From) {
        myPreference = MySharedPreference.getInstance(context);
        // The limit is read from preferences each time, so the message reflects the current
        // configured maximum.
        int KEY_FIELDS_LIMIT = myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS");
        String filter_Error_Str = "";
        // Any other From value shows an empty snackbar.
        if (From.equals("MAX_FIELD_ERROR")) {
            filter_Error_Str = "Maximum " + KEY_FIELDS_LIMIT + " Fields should be Selected .";
        } else if (From.equals("MIN_FIELD_ERROR")) {
            filter_Error_Str = "Minimum 2 Fields should be Selected .";
        }
        Snackbar bar = Snackbar.make(parentView, filter_Error_Str, Snackbar.LENGTH_SHORT);
        View sbView = bar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        bar.show();
    }

    /**
     * Builds the selectable field list for a module. Selected fields come first, in the saved
     * order, followed by the remaining fields in layout order: edit, then detail, then list. A
     * field name is added only once across the three layouts, and only when isDependentDropDowns
     * accepts it.
     */
    public static ArrayList<FieldsList> GetFieldsList(Context context, String moduleName) {

        ArrayList<FieldsList> fieldsLists = new ArrayList<>();
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        ArrayList<String> list = db.GetDynamicListFields(moduleName);
        // If nothing is stored locally, the profile configuration is used and persisted. If that
        // is also empty, the default list-layout names are used without being saved.
        if (list.isEmpty()) {
            int responseFields = list.size();
            list = GetListConfigurationFromProfile(context, moduleName);
            if (list.isEmpty()) {
                list = DefaultListItems(context, moduleName);
            } else {
                SaveListConfiguration(context, moduleName, list,"KEY_DYNAMIC_LIST");
            }
        }

        ArrayList<HashMap<String, Object>> list_View = db.getLayout(moduleName, "edit");
        for (int x = 0; x < list_View.size(); x++) {
            String field_name = "";
            if (list_View.get(x).containsKey("name")) {
                field_name = (Objects.requireNonNull(list_View.get(x).get("name"))).toString() ;
            }
            String field_label = "";
            if (list_View.get(x).containsKey("display_label")) {
                field_label = (Objects.requireNonNull(list_View.get(x).get("display_label"))).toString();
            }
            if (!CheckFieldIfExits(field_name, fieldsLists)) {
                if( db.isDependentDropDowns(moduleName,field_name)) {
                    boolean isSelected = list.contains(field_name);
                    fieldsLists.add(new FieldsList(field_name, field_label, isSelected));
                }
            }
        }
        ArrayList<HashMap<String, Object>> Detailview_List_View = db.getLayout(moduleName, "detail");
        for (int detail = 0; detail < Detailview_List_View.size(); detail++) {
            String details_field_name = "";
            if (Detailview_List_View.get(detail).containsKey("name")) {
                details_field_name = Objects.requireNonNull(Detailview_List_View.get(detail).get("name")).toString();
            }
            String details_field_label = "";
            if (Detailview_List_View.get(detail).containsKey("display_label")) {
                details_field_label = Objects.requireNonNull(Detailview_List_View.get(detail).get("display_label")).toString();
            }
            if (!CheckFieldIfExits(details_field_name, fieldsLists)) {
                if( db.isDependentDropDowns(moduleName,details_field_name)) {
                    boolean details_isSelected = list.contains(details_field_name);
                    fieldsLists.add(new FieldsList(details_field_name, details_field_label, details_isSelected));
                }
            }
        }
        ArrayList<HashMap<String, Object>> List_View = db.getLayout(moduleName, "list");
        for (int list_ = 0; list_ < List_View.size(); list_++) {
            String list_field_name = "";
            if (List_View.get(list_).containsKey("name")) {
                list_field_name = Objects.requireNonNull(List_View.get(list_).get("name")).toString();
            }
            String list_field_label = "";
            if (List_View.get(list_).containsKey("display_label")) {
                list_field_label = Objects.requireNonNull(List_View.get(list_).get("display_label")).toString();
            }
            if (!CheckFieldIfExits(list_field_name, fieldsLists)) {
                if( db.isDependentDropDowns(moduleName,list_field_name)) {
                    boolean list_isSelected = list.contains(list_field_name);
                    fieldsLists.add(new FieldsList(list_field_name, list_field_label, list_isSelected));
                }
            }
        }
        ArrayList<FieldsList> newfieldsLists = new ArrayList<>();
        if (!list.isEmpty()) {
            final int noOfFields = list.size();
            for (int lst = 0; lst < noOfFields; lst++) {
                final String itemName = list.get(lst);
                // Removing from fieldsLists inside the for-each is allowed only because the loop
                // breaks right after, so the iterator is never advanced again.
                for (FieldsList item : fieldsLists) {
                    if (item.getName().equals(itemName)) {
                        newfieldsLists.add(item);
                        fieldsLists.remove(item);
                        break;
                    }
                }
            }
        }
        // Unselected fields keep their layout order after the selected ones.
        newfieldsLists.addAll(fieldsLists);
        return newfieldsLists;
    }

    /**
     * Returns the first geocoder result as text, or "" when there is no result or the lookup
     * throws. The full address line is preferred; otherwise the address is assembled from its
     * parts.
     */
    public static String getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            if (!geocoder.equals("") && !geocoder.equals("null")) {
                List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder();
                    if (returnedAddress != null && !returnedAddress.equals("")) {
                        if (returnedAddress.getAddressLine(0) != null && !returnedAddress.getAddressLine(0).isEmpty()) {
                            strReturnedAddress.append(returnedAddress.getAddressLine(0));
                            strAdd = strReturnedAddress.toString();
                        } else {
                            if (returnedAddress.getFeatureName() != null && !returnedAddress.getFeatureName().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getFeatureName()).append(", ");
                            }
                            if (returnedAddress.getLocality() != null && !returnedAddress.getLocality().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getLocality()).append(", ");
                            }
                            if (returnedAddress.getAdminArea() != null && !returnedAddress.getAdminArea().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getAdminArea());
                            }
                            // Admin area and postal code are appended with no separator between
                            // them, so "Pune" and "411001" give "Pune411001, ".
                            if (returnedAddress.getPostalCode() != null && !returnedAddress.getPostalCode().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getPostalCode()).append(", ");
                            }
                            if (returnedAddress.getCountryName() != null && !returnedAddress.getCountryName().isEmpty()) {
                                strReturnedAddress.append(returnedAddress.getCountryName());
                            }
                            strAdd = strReturnedAddress.toString();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Default selection is every list-layout field name in layout order; a row without a name adds
     * "". The layout is also cached under the module name plus "list" for later list rendering.
     */
    public static ArrayList<String> DefaultListItems(Context context, String ModuleName) {
        ArrayList<String> list = new ArrayList<>();
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        ArrayList<HashMap<String, Object>> response = db.getLayout(ModuleName, "list");

        for (int x = 0; x < response.size(); x++) {
            String name = "";
            if (response.get(x).containsKey("name")) {
                name = (Objects.requireNonNull(response.get(x).get("name"))).toString();
            }
            String field_type = "";
            if (response.get(x).containsKey("type")) {
                field_type = (Objects.requireNonNull(response.get(x).get("type"))).toString();
            }

            list.add(x, name);
        }
        Cache.getInstance().getLru().put(ModuleName + "list", response);
        return list;
    }

    public static boolean CheckFieldIfExits(String fieldName, ArrayList<FieldsList> fieldsListArray) {
        for (FieldsList item :
                fieldsListArray) {
            if (item.getName().equals(fieldName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Saves the selected fields locally, resets the stored sort order, refreshes the cached list
     * layout, and then sends all list configurations to the server. The server's returned
     * configuration replaces KEY_LIST_CONFIGURATION only when the status is 200 with no
     * error_message.
     */
    public static void SaveListConfiguration(Context context, String moduleNameKey, ArrayList<String> fieldsNameList, String ListType) {
        db = DBDynamicForm.getInstance(context);
        // The list is stored in its toString form, for example "[name, phone]".
        db.InsertDynamicListLayout(moduleNameKey, fieldsNameList.toString());
        ArrayList<String> updateFieldsNameList;
        if (ListType != null && ListType.equals("KEY_DEFAULT_LIST")) {
            updateFieldsNameList = new ArrayList<>();
        }
        myPreference.saveData("SORT_BY" + moduleNameKey, "");
        ArrayList<HashMap<String, Object>> response = db.GetDynamicList(moduleNameKey);
        // set Response List into LRUCache
        if (response == null || response.isEmpty()) {
            // When no custom list is stored, the module's list layout is cached instead so the
            // cache is never left empty.
            response = db.getLayout(moduleNameKey, "list");
        } else {
            response = new ArrayList<>(response);
        }
        Cache.getInstance().getLru().put(moduleNameKey + "list", response);

        LinkedHashMap<String, Object> nameValueList = new LinkedHashMap<>();
        LinkedHashMap<String, Object> user_preference = new LinkedHashMap<>();
        LinkedHashMap<String, Object> keyValueList = new LinkedHashMap<>();

        keyValueList.put("user_mobile_layout_defs", db.getListConfigurations());
        user_preference.put("user_preference", keyValueList);
        nameValueList.put("name_value_list", user_preference);
        SaveUserDetails saveUser = new SaveUserDetails().getInstance(context);
        // The upload runs one second later on the main looper; the local save and the cache update
        // above are already done by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                saveUser.saveUserDetails(context, nameValueList, new SaveUserDetails.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        // Responses are posted back to the main looper because they show dialogs
                        // and messages.
                        new Handler(Looper.getMainLooper()).post(() -> APIErrorHandling.Companion.displayHttpErrorHandling(context, message));

                    }

                    @Override
                    public void onResponse(String response) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (!response.isEmpty() && !response.equals("null")) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);
                                    // status must be the integer 200; a string "200" does not
                                    // match.
                                    if (jsonObject.get("status").equals(200)) {
                                        if (jsonObject.has("error_message")) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("error_message", jsonObject.getString("error_message"));
                                            UniversalSingletons.Companion.intercomEventCall(context, "Lat-App-SaveUser-ErrorMessage", map);
                                            AlertDialogCustom.showDialog(context, context.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                        } else {
                                            JSONObject entry_list = jsonObject.getJSONObject("entry_list");
                                            if (entry_list.length() > 0) {
                                                JSONObject list_Collect_String = new JSONObject();
                                                if (entry_list.has("user_preference")) {
                                                    list_Collect_String = entry_list.getJSONObject("user_preference");
                                                }
                                                if (list_Collect_String.has("user_mobile_layout_defs")) {
                                                    String list_configuration_String = "";
                                                    if (list_Collect_String.has("user_mobile_layout_defs")) {
                                                        list_configuration_String = list_Collect_String.getString("user_mobile_layout_defs");
                                                    }
                                                    myPreference.saveData("KEY_LIST_CONFIGURATION", list_configuration_String);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }, 1000);

    }
}
