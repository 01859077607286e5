package com.valneza.telecaller.util;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static DBDynamicForm db;
    private static MySharedPreference myPreference;

    /**
     * Rebuilds the saved list columns for every module that supports a dynamic list, from the
     * profile's list configuration, the module's stored dynamic list fields and its list layout,
     * then saves the result under KEY_DYNAMIC_LIST.
     */
    public static void ValidateListConfiguration(Context context) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        ArrayList<String> validate_modulename = new ArrayList<>();
        db = DBDynamicForm.getInstance(context);
        // Collect plural names first, then map each back to its module name below, because the
        // later lookups take the module name.
        ArrayList<HashMap<String, String>> dictModules = db.getModuleNameAll(true);
        for (int i = 0; i < dictModules.size(); i++) {
            HashMap<String, String> dictItem = dictModules.get(i);
            String ModuleName = dictItem.getOrDefault("module_name", "");
            String module_plural = dictItem.getOrDefault("module_plural", "");
            if (ModuleName != null) {
                // IsDynamicListModule returns true for modules outside its exclusion list, so only
                // those modules are collected.
                if (IsDynamicListModule(ModuleName)) {
                    validate_modulename.add(module_plural);
                }
            }
        }
        for (String mName : validate_modulename) {
            String ModuleName = db.getModuleName(mName, "module_plural", "module_name");
            ArrayList<HashMap<String, Object>> layouts_list = db.getLayout(ModuleName, "list");
            ArrayList<String> fieldsNameList = db.GetDynamicListFields(ModuleName);
            // With stored dynamic list fields, the profile configuration is filtered against them;
            // without any, the profile configuration itself becomes the base list.
            if (!fieldsNameList.isEmpty()) {
                ArrayList<String> listconfig_fieldname = GetListConfigurationFromProfile(context, ModuleName);
                ArrayList<String> allowedFields = new ArrayList<>();
                // Keeps profile order, dropping any field that has no field definition or is not
                // among the stored dynamic list fields.
                for (int j = 0; j < listconfig_fieldname.size(); j++) {
                    String fieldName = listconfig_fieldname.get(j);
                    if (db.CheckIfFieldDefExists(ModuleName, fieldName)) {
                        if (fieldsNameList.contains(fieldName)) {
                            if (allowedFields.size() != listconfig_fieldname.size()) {
                                allowedFields.add(fieldName);
                            }
                        }
                    }
                }
                // Top up only when some configured fields were dropped. Layout fields are appended
                // in layout order, skipping duplicates, until LISTVIEW_MAXIMUM_FIELDS is reached.
                // For example, 4 configured fields with 1 dropped and a maximum of 5 leaves 3 kept
                // plus up to 2 layout fields.
                if (allowedFields.size() != listconfig_fieldname.size()) {
                    for (int k = 0; k < layouts_list.size(); k++) {
                        // A layout item without a "name" key contributes an empty field name.
                        String fieldName = "";
                        HashMap<String, Object> layout_item = layouts_list.get(k);
                        if (layout_item.containsKey("name")) {
                            fieldName = Objects.requireNonNull(layout_item.get("name")).toString();
                        }
                        if (allowedFields.size() < myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                            if (!allowedFields.contains(fieldName)) {
                                allowedFields.add(fieldName);
                            }
                        }
                    }
                }
                SaveListConfiguration(context, ModuleName, allowedFields,"KEY_DYNAMIC_LIST");
            }
            else {
                // Here fieldsNameList starts empty, so it collects the profile fields that still
                // have a field definition.
                ArrayList<String> configurationFields = GetListConfigurationFromProfile(context, ModuleName);
                if (!configurationFields.isEmpty()) {
                    ArrayList<String> validateFields = GetListConfigurationFromProfile(context, ModuleName);
                    for (int l = 0; l < validateFields.size(); l++) {
                        String fieldName = validateFields.get(l);
                        if (db.CheckIfFieldDefExists(ModuleName, fieldName)) {
                            if (!fieldsNameList.contains(fieldName)) {
                                if (fieldsNameList.size() != validateFields.size()) {
                                    fieldsNameList.add(fieldName);
                                }
                            }
                        }
                    }
                    // Same top-up as above, bounded by LISTVIEW_MAXIMUM_FIELDS.
                    if (fieldsNameList.size() != validateFields.size()) {
                        for (int m = 0; m < layouts_list.size(); m++) {
                            String fieldName = "";
                            HashMap<String, Object> layout_item = layouts_list.get(m);
                            if (layout_item.containsKey("name")) {
                                fieldName = Objects.requireNonNull(layout_item.get("name")).toString();
                            }
                            if (fieldsNameList.size() < myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")) {
                                if (!fieldsNameList.contains(fieldName)) {
                                    fieldsNameList.add(fieldName);
                                }
                            }
                        }
                    }
                    SaveListConfiguration(context, ModuleName, fieldsNameList,"KEY_DYNAMIC_LIST");
                }
                else {
                    // No profile configuration either, so the module falls back to its default
                    // list items.
                    DefaultListItems(context, ModuleName);
                }
            }
        }
    }

    /**
     * Returns true for every module not named here; the name is trimmed first. A null name throws.
     */
    public static boolean IsDynamicListModule(String ModuleName){
        ArrayList<String> includeModule = new ArrayList<>();
        includeModule.add("Call");
        includeModule.add("Message");
        includeModule.add("EmailEvent");
        includeModule.add("EmailRecipient");
        includeModule.add("Note");
        includeModule.add("User");
        includeModule.add("Team");
        return !includeModule.contains(ModuleName.trim());
    }

    /**
     * Returns true for every module not named here; the name is trimmed first. A null name throws.
     */
    public static boolean IsMassSelectionModule(String ModuleName){
        ArrayList<String> includeModule = new ArrayList<>();
        includeModule.add("Tag");
        includeModule.add("Message");
        includeModule.add("EmailEvent");
        includeModule.add("EmailRecipient");
        includeModule.add("Team");
        return !includeModule.contains(ModuleName.trim());
    }

    /**
     * Clears cached dashboard, team selection, attendance and check-in data that belong to the
     * previous server or user.
     */
    public static void ClearDBTablesIfCRMUrlOrUserChanges(Context context) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        DBHandler dbHandler = DBHandler.getInstance(context);
        if (db.TableExists("dynamic_list_layout"))
            db.deleteTable("dynamic_list_layout");
        if (db.numberOfRows("dashboard") > 0)
            db.deleteTable("dashboard");
        if (db.numberOfRows("selected_users_team") > 0)
            db.deleteTable("selected_users_team");

        // Attendance related
        if (db.numberOfRows("selected_attendance_users_team") > 0)
            db.deleteTable("selected_attendance_users_team");
        if (db.numberOfRows("selected_attendance_report_user_team") > 0)
            db.deleteTable("selected_attendance_report_user_team");
         // Clearing check-in rows also calls the checkout reminder with false, so the reminder
         // stays in step with the removed check-in state.
         if (dbHandler.numberOfRows("check_in_out") > 0) {
             dbHandler.deleteTable("check_in_out");
             Call_Checkout_reminder_notification(context, false);
         }
    }

    /**
     * Clears server-specific cached data such as templates, taxes, email lists, teams,
     * convert-lead fields and the stored user list.
     */
    public static void ClearDBTablesIfCRMUrlChanges(Context context) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        DBHandler dbHandler = DBHandler.getInstance(context);
        DBEmailList dbEmailList = DBEmailList.getInstance(context);
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        if (dbHandler.TableExists("start_screen"))
            dbHandler.deleteTable("start_screen");
        if (dbHandler.TableExists("terms_and_conditions"))
            dbHandler.deleteTable("terms_and_conditions");
        if (dbHandler.TableExists("payment_terms"))
            dbHandler.deleteTable("payment_terms");
        if (dbHandler.TableExists("bank_details"))
            dbHandler.deleteTable("bank_details");
        if (dbHandler.TableExists("taxes"))
            dbHandler.deleteTable("taxes");
        if (dbHandler.numberOfRows("templates") > 0)
            dbHandler.deleteTable("templates");
        if (dbHandler.numberOfRows("youtube_videos") > 0)
            dbHandler.deleteTable("youtube_videos");
        if (dbEmailList.TableExists("domain_list"))
            dbEmailList.deleteTable("domain_list");

        // The email sync marker is reset to "0" together with clearing email_list.
        myPreference.saveData("emailtimestamp", "0");
        if (dbEmailList.numberOfRows("email_list") > 0)
            dbEmailList.deleteTable("email_list");
        if (db.numberOfRows("active_team_list") > 0)
            db.deleteTable("active_team_list");
        if (db.TableExists("convertLead_fields"))
            db.deleteTable("convertLead_fields");

        // Failures in the user table are caught so the deletions above are kept.
        try
        {
            RoomDataBase roomDataBaseDB;
            roomDataBaseDB = RoomDataBase.Companion.getInstance(context);
            if (roomDataBaseDB.userDAO().getCount() > 0)
                roomDataBaseDB.userDAO().deleteData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the field names for one module from KEY_LIST_CONFIGURATION. Only the first element of
     * the stored array is used, and it must be an object keyed by module name. A missing module, a
     * non-object first element or unparsable JSON all give an empty list.
     */
    public static ArrayList<String> GetListConfigurationFromProfile(Context context, String ModuleName) {
        MySharedPreference myPreference = MySharedPreference.getInstance(context);
        String strList = myPreference.getData("KEY_LIST_CONFIGURATION");
        try {
            JSONArray listOfLists = new JSONArray(strList);
            ArrayList<String> listconfig_fieldname = new ArrayList<>();
            if(listOfLists.get(0) instanceof JSONObject){
                JSONObject listOfObject = (JSONObject) listOfLists.get(0);
                JSONArray fieldname;
                if (listOfObject.has(ModuleName)){
                    fieldname = listOfObject.getJSONArray(ModuleName);
                }
                else {
                    fieldname = new JSONArray();
                }
                for (int i=0; i < fieldname.length(); i++) {
                    listconfig_fieldname.add(fieldname.getString(i));
                }
                return listconfig_fieldname;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Converts a multi-value field (phone numbers or emails) into maps. Entries with deleted set
     * to true are skipped, and primary entries are inserted at the front.
     */
    public static ArrayList<HashMap<String, Object>> Get_MultiField_JSONData_To_ArrayMap(JSONArray arrNumbers) {
        ArrayList<HashMap<String, Object>> arrayNumbers = new ArrayList<>();
        boolean primaryNumber = false;
        try {
            for (int i = 0; i < arrNumbers.length(); i++) {
                JSONObject objectEmail = arrNumbers.getJSONObject(i);
                if (objectEmail.has("deleted")) {
                    // The cast expects a JSON boolean; any other type throws and is caught by the
                    // outer handler, which ends the whole conversion with the entries gathered so
                    // far.
                    if ((Boolean) objectEmail.get("deleted")) {
                        continue;
                    }
                }
                HashMap<String, Object> mapNumbers = new HashMap<>();
                for (Iterator<String> iter = objectEmail.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    // Keys are matched with contains, so any key containing "primary", "invalid"
                    // or "unsubscribed" is stored under that plain name.
                    if (key.contains("primary")) {
                        try {
                            primaryNumber = (Boolean) objectEmail.get("primary");
                        }
                        catch (Exception e) {
                            e.getMessage();
                            // Flags can arrive as numbers or strings rather than booleans, so
                            // those are converted with IntToBoolean.
                            primaryNumber = IntToBoolean(String.valueOf(objectEmail.get("primary")));
                        }
                        mapNumbers.put("primary", primaryNumber);
                    } else if (key.contains("invalid")) {
                        try {
                            mapNumbers.put("invalid", (Boolean) objectEmail.get("invalid"));
                        }
                        catch (Exception e) {
                            e.getMessage();
                            mapNumbers.put("invalid", IntToBoolean(String.valueOf(objectEmail.get("invalid"))));
                        }
                    } else if (key.contains("unsubscribed")) {
                        try {
                            mapNumbers.put("unsubscribed", (Boolean) objectEmail.get("unsubscribed"));
                        }
                        catch (Exception e) {
                            e.getMessage();
                            mapNumbers.put("unsubscribed", IntToBoolean(String.valueOf(objectEmail.get("unsubscribed"))));
                        }
                    } else {
                        mapNumbers.put(key, objectEmail.get(key));
                    }
                }
                if (primaryNumber){
                    arrayNumbers.add(0, mapNumbers);
                }
                else {
                    arrayNumbers.add(mapNumbers);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return arrayNumbers;
    }

    /**
     * Restricts a field view for non-admins who do not own the record. "owner_read_owner_write"
     * hides the view, and "read_owner_write" disables it. An empty or null assigned user, or an
     * empty access value, leaves the view untouched.
     */
    public static void RestrictFieldsAccess(Context context, View view, String assigned_user_id, String access) {
        myPreference = MySharedPreference.getInstance(context);
        String IS_USER_ADMIN = myPreference.getData("IS_USER_ADMIN");
        String LOGIN_USER_ID = myPreference.getData("LOGIN_USER_ID");
        if (assigned_user_id == null || assigned_user_id.equals(""))
            return;
        // "1" in IS_USER_ADMIN bypasses every restriction.
        if(!IS_USER_ADMIN.equals("1") && !access.equals("")) {
            String viewType = getClassName(view.getClass());
            if (access.equals("owner_read_owner_write")) {
                if (!assigned_user_id.equals(LOGIN_USER_ID)) {
                    // For a LinearLayout each direct child is also changed, because disabling a
                    // parent alone does not disable its children.
                    if(viewType.equalsIgnoreCase("LinearLayout") ){
                        LinearLayout ll = (LinearLayout) view;
                        ll.setVisibility(View.GONE);
                        if(ll.getChildCount() > 0){
                            for(int i =0; i < ll.getChildCount(); i++){
                                View v = ll.getChildAt(i);
                                v.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        view.setVisibility(View.GONE);
                    }
                }
            } else if (access.equals("read_owner_write")) {
                if (!assigned_user_id.equals(LOGIN_USER_ID)) {
                    if(viewType.equalsIgnoreCase("LinearLayout") ){
                        LinearLayout ll = (LinearLayout) view;
                        ll.setEnabled(false);
                        if(ll.getChildCount() > 0){
                            for(int i =0; i < ll.getChildCount(); i++){
                                View v = ll.getChildAt(i);
                                v.setEnabled(false);
                            }
                        }
                    }
                    else {
                        view.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Like RestrictFieldsAccess, but the access value comes from the module's layout definition
     * for FieldName, and no user id means no change.
     */
    public static void ApplyFieldsAccess(Context context, View view, String assigned_user_id,
                                         String FieldName, String module_name) {
        DBDynamicForm db = DBDynamicForm.getInstance(context);
        myPreference = MySharedPreference.getInstance(context);
        String LOGIN_USER_ID = myPreference.getData("LOGIN_USER_ID");
        String IS_USER_ADMIN = myPreference.getData("IS_USER_ADMIN");

        if (LOGIN_USER_ID == null)
        {
            return;
        }

        String permission = db.getLayoutFieldAccess(module_name, FieldName, "access");

        if(!IS_USER_ADMIN.equals("1") && !permission.equals(""))
        {
            if (permission.equals("owner_read_owner_write"))
            {
                if (!LOGIN_USER_ID.equals(assigned_user_id))
                {
                    // INVISIBLE keeps the view's space in the layout. The owner branch sets
                    // VISIBLE back explicitly.
                    view.setVisibility(View.INVISIBLE);
                }
                else
                {
                    view.setVisibility(View.VISIBLE);
                }
            }
            else if (permission.equals("read_owner_write"))
            {
                // Only ever disables; an owner's view is not re-enabled here.
                if (!LOGIN_USER_ID.equals(assigned_user_id))
                {
                    view.setEnabled(false);
                }
            }
        }
    }

    /**
     * Returns the phone numbers of the first contact whose display name matches exactly. No match
     * gives an empty list.
     */
    public static ArrayList<String> getContact(String NAME, Context context) {
        String number = "0";
        ArrayList<String> contactNumbers = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursorID = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{String.valueOf(NAME)}, null);

        if (cursorID.moveToFirst()) {

            Cursor cursorPhone = null;
            try {
                String contactID = cursorID.getString(
                        cursorID.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                cursorPhone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID,
                        null,
                        null);

                while (cursorPhone.moveToNext()){
                    String rawNumber = cursorPhone.getString(cursorPhone.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Remove brackets and hyphens from the phone number
                    number = rawNumber.replaceAll("[\\-\\[\\]\\(\\)]", "");
                    contactNumbers.add(number);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // The phone cursor is closed after the try block, so it is released even when reading
            // a row throws.
            if (cursorPhone != null) {
                cursorPhone.close();
            }
        }
        cursorID.close();
        return contactNumbers;
    }

    /**
     * Checks whether this app's service appears in the enabled accessibility services setting.
     * Entries are colon-separated "package/class" names compared ignoring case.
     */
    public static boolean isAccessibilityOn(Context context, Class<? extends AccessibilityService> clazz) {
        int accessibilityEnabled = 0;
        final String service = context.getPackageName() + "/" + clazz.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {

                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String componentName = mStringColonSplitter.next();
                    if (componentName.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Replaces every occurrence of the given placeholder with the logged-in user's stored detail.
     * An unknown placeholder returns the text unchanged. Only the company value is guarded against
     * null.
     */
    public static String replaceItem(Context context, String description, String value) {
        MySharedPreference pref = MySharedPreference.getInstance(context);

        switch (value) {
            case "@My_FullName":
                description = description.replace(value, pref.getData("LOGIN_FULL_NAME"));
                break;
            case "@My_CompanyName":
                String company = pref.getData("LOGIN_USER_COMPANY");
                if (company == null)
                    company ="";
                description = description.replace(value, company);
                break;
            case "@My_EmailAddress":
                description = description.replace(value, pref.getData("EMAIL"));
                break;
            case "@EmailAddress":
                description = description.replace(value, pref.getData("LOGIN_EMAIL"));
                break;
            case "@MobileNumber":
                description = description.replace(value, pref.getData("LOGIN_PHONE_MOBILE"));
        }

        return description;
    }

    /**
     * Splits on single spaces and rejoins the first two or three parts. For example, "USD 1200"
     * stays "USD 1200", and a value with no space gives "". Four or more parts keep only the first
     * two. A null input is caught and gives "".
     */
    public static String GetTotal_amount_api(String total_amount_api) {

        String FinalValue = "";

        try {

            String Replaced_value = total_amount_api;
            List<String> items = new ArrayList<>(Arrays.asList(Replaced_value.split(" ")));

            if (items.size() > 1) {
                String SingleItem = String.valueOf(items.get(0));
                String SingleItem1 = items.get(1);

                if (items.size() == 3) {

                    String SingleItem2 = items.get(2);
                    FinalValue = SingleItem + " " + SingleItem1 + " " + SingleItem2;
                } else {
                    FinalValue = SingleItem + " " + SingleItem1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalValue;
    }

    /**
     * Returns the second space-separated part. For example, "USD 1200" gives "1200". A value with
     * no space, or a null input, gives "0".
     */
    public static String GetAmountAPIWithoutUnicode(String total_amount_api) {

        String FinalValue = "0";

        try {

            String Replaced_value = total_amount_api;
            List<String> items = new ArrayList<>(Arrays.asList(Replaced_value.split(" ")));

            if (items.size() > 1) {
                String SingleItem = String.valueOf(items.get(0));
                String SingleItem1 = items.get(1);

                FinalValue = SingleItem1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FinalValue;
    }

    /**
     * Maps an attendance status to a hex color; unknown statuses get black. A null status throws
     * in the switch.
     */
    public static String getAttendanceViewColor(String Status) {
        String color = "#000000";

        switch (Status){
            case "Half_Day":
                color = "#F1C40F";
                break;
            case "Absent":
                color = "#E74C3C";
                break;
            case "Present":
                color = "#27AE60";
                break;
            case "Leave":
                color = "#3498DB";
                break;
            case "Week_Off":
                color = "#ED64F2";
                break;
            case "Work_From_Home":
                color = "#40E0D0";
                break;
            case "HO":
                color = "#B18BE9";
                break;
        }

        return color;
    }

    /**
     * Copies phone-book contacts into the local contact table and returns everything stored there,
     * so rows saved earlier are included. Without READ_CONTACTS, or when there are no contacts, an
     * empty list is returned.
     */
    public static ArrayList<CallogsList> getAllContactsFromPhoneBook(Context context){
        ArrayList<CallogsList> contactNumbers = new ArrayList<>();
        DBHandler dbHandler = DBHandler.getInstance(context);
        // Only read the phone book when READ_CONTACTS is granted
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                ContentProviderClient client = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
                if (client != null) {
                    Cursor cur = null;
                    try {
                        cur = client.query(ContactsContract.Contacts.CONTENT_URI,
                                null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if ((cur != null ? cur.getCount() : 0) > 0) {
                        // Indexing to Optimize Column Access
                        int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
                        int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int hasPhoneIndex = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                        while (cur != null && cur.moveToNext()) {
                            String id = cur.getString(idIndex);
                            String name = cur.getString(nameIndex);
                            // Only contacts flagged as having a phone number are queried for
                            // numbers.
                            if (cur.getInt(hasPhoneIndex) > 0) {
                                Cursor pCur = cr.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{id}, null);
                                while (pCur != null && pCur.moveToNext()) {
                                    try {
                                        String phone = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        String photoUri = pCur.getString(pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        // Filter out non-numeric characters from the phone number
                                        if (phone != null && !phone.equals("")) {
                                            // The number is reduced to digits and prefixed with +.
                                            // For example, "(022) 555-1234" becomes "+0225551234".
                                            // A null or empty number is stored as it is.
                                            phone = phone.replaceAll("\\D", ""); // Remove non-numeric characters
                                            phone = "+" + phone; // Add '+' symbol
                                        }
                                        // Initialize CallogsList object with name, phone, and photo URI
                                        CallogsList e = new CallogsList(name, phone, photoUri);
                                        dbHandler.insertContact(e);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                pCur.close();
                                // The returned list is reloaded from the table after each contact,
                                // so it ends up reflecting the last load.
                                if (dbHandler.getContactCount() > 0) {
                                    contactNumbers = dbHandler.getAllContacts();
                                }
                            }
                        }
                    }
                    if (cur != null){
                        cur.close();
                    }
                }
            }
        }
        return contactNumbers;
    }

    /**
     * Flattens each record's link_value, given as an object or as an array of objects, into one
     * ordered map per record, keyed by field name.
     */
    public static ArrayList<LinkedHashMap<String, String>> GetListRecordsDataOnMap(JSONArray getArray) {

        ArrayList<LinkedHashMap<String, String>> getResponseValueUseMap = new ArrayList<>();
        try {
            if (getArray.length() > 0) {
                for (int i = 0; i < getArray.length(); i++) {
                    if(!(getArray.get(i) instanceof JSONArray)) {
                        // The result is recreated for each non-array element, so only the maps
                        // from the last such element are returned.
                        getResponseValueUseMap = new ArrayList<>();
                        JSONObject responseObject = getArray.getJSONObject(i);
                        // A link_value that is neither an array nor an object adds nothing.
                        if(responseObject.get("link_value") instanceof JSONArray) {
                            JSONArray jsonArray = responseObject.getJSONArray("link_value");
                            for(int jsa = 0; jsa < jsonArray.length(); jsa ++){
                                LinkedHashMap<String, String> addResponseValue = new LinkedHashMap<>();
                                JSONObject jsonObject = jsonArray.getJSONObject(jsa);
                                Iterator<?> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String values;
                                    String key = (String) keys.next();
                                    JSONObject fieldOBJ = new JSONObject(jsonObject.getString(key));
                                    Iterator<?> fieldOBJkeys = fieldOBJ.keys();
                                    while (fieldOBJkeys.hasNext()) {
                                        String fieldkey = (String) fieldOBJkeys.next();

                                        try {
                                            // Nested object values parse here and are skipped. Any
                                            // other value falls into the catch: under "value" it
                                            // is stored; under another key an empty string is
                                            // stored for the field instead.
                                            JSONObject ObjectCheck = new JSONObject(fieldOBJ.getString(fieldkey));
                                            values = "";
                                        } catch (Exception e) {
                                            values = fieldOBJ.getString(fieldkey);
                                            if (fieldkey.equals("value")) {
                                                values = fieldOBJ.getString(fieldkey);
                                                addResponseValue.put(key, values);
                                            } else {
                                                values = "";
                                                addResponseValue.put(key, values);
                                            }
                                        }
                                    }
                                }
                                getResponseValueUseMap.add(addResponseValue);
                            }
                        } else if(responseObject.get("link_value") instanceof JSONObject){
                            JSONObject jsonObjects = responseObject.getJSONObject("link_value");
                            Iterator<?> keys = jsonObjects.keys();
                            LinkedHashMap<String, String> addResponseValue = new LinkedHashMap<>();
                            while (keys.hasNext()) {
                                String values;
                                String key = (String) keys.next();
                                JSONObject fieldOBJ = new JSONObject(jsonObjects.getString(key));
                                Iterator<?> fieldOBJkeys = fieldOBJ.keys();
                                while (fieldOBJkeys.hasNext()) {
                                    String fieldkey = (String) fieldOBJkeys.next();

                                    try {
                                        JSONObject ObjectCheck = new JSONObject(fieldOBJ.getString(fieldkey));
                                        values = "";
                                    } catch (Exception e) {
                                        values = fieldOBJ.getString(fieldkey);
                                        if (fieldkey.equals("value")) {
                                            values = fieldOBJ.getString(fieldkey);
                                            addResponseValue.put(key, values);
                                        } else {
                                            values = "";
                                            addResponseValue.put(key, values);
                                        }
                                    }
                                }
                            }
                            // An object-form link_value yields a single map.
                            getResponseValueUseMap.add(addResponseValue);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getResponseValueUseMap;
    }
}
