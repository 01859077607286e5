/*
 * Static helpers for a CRM client. They build, encode and restore each user's dashboard setup,
 * convert date and time strings between stored, user-chosen and login-time-zone formats, and
 * provide small colour, contact-lookup, email-check, list and favourite-toggle helpers. On the
 * dashboard path, getUserDashboard may call saveDefaultUserDashboard for a Base64-encoded JSON
 * array, then decodes it and writes one dashboard row per module, taking the currency field from
 * getAmountFieldDashboard and isModuleForAmountFieldEnabled. TimeDateFormat stores the DATE_FORMAT
 * and TIME_FORMAT preferences that Default_date_Format and the CRM_* pattern tokens of the date
 * and time converters read later. The static db, dashboardList and myPreference fields are shared
 * by all callers and reassigned by the dashboard methods and TimeDateFormat.
 */
package com.valneza.telecaller.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.valneza.telecaller.APIServices.SetFavouriteAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.gson.GsonBuilder;

import ezvcard.util.org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Shared database handle, reassigned from DBDynamicForm.getInstance by both dashboard methods
     * before use.
     */
    private static DBDynamicForm db;
    /**
     * Last dashboard rows read or built; getUserDashboard resets it to empty and refills it from
     * the table after writing.
     */
    private static ArrayList<HashMap<String, String>> dashboardList;
    /**
     * Preference store set by saveDefaultUserDashboard and TimeDateFormat; the other methods use a
     * local instance instead.
     */
    private static MySharedPreference myPreference;

    /**
     * Callback for setFavorite: true means the server accepted the change, false means an error or
     * an empty or error-carrying reply. setFavorite always calls it on the UI thread.
     */
    public interface VolleyResponseListener1 {
        void onResponse(boolean isSuccess);
    }

    /**
     * Returns the dashboard setup as Base64 text wrapping a JSON array of module_name, date_field
     * and dropdown_field objects. If the dashboard table already has rows, those rows are
     * serialized as they are. Otherwise the array is built from string fragments for the enabled
     * modules.
     */
    public static String saveDefaultUserDashboard(Context activity) {
        String defaultDashboard = "[";
        db = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
        if (db.numberOfRows("dashboard") > 0) {
            dashboardList =  db.getDashBoard();
            defaultDashboard = new GsonBuilder().disableHtmlEscaping().create().toJson(dashboardList);
        } else {
            String callEntry = "";
            String messageEntry = "";
            String opportunityEntry = "";
            String leadEntry = "";
            String accountEntry = "";
            String contactEntry = "";
            // When KEY_IS_ELICA_CRM is set, these six fragments stay empty, so only Task and
            // Ticket entries can be emitted.
            if (!myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
                // Every fragment starts with a comma so fragments can be appended in any order;
                // the extra comma after "[" is removed later.
                callEntry = ",{\n" +
                        "\t\"module_name\": \"Call\",\n" +
                        "\t\"date_field\": \"start_date\",\n" +
                        "\t\"dropdown_field\": \"\"\n" +
                        "}";

                messageEntry = ",{\n" +
                        "\t\"module_name\": \"Message\",\n" +
                        "\t\"date_field\": \"message_date\",\n" +
                        "\t\"dropdown_field\": \"\"\n" +
                        "}";

                opportunityEntry = ",{\n" +
                        "\t\"module_name\": \"Opportunity\",\n" +
                        "\t\"date_field\": \"next_followup_date\",\n" +
                        "\t\"dropdown_field\": \"sales_stage\"\n" +
                        "}";

                leadEntry = ",{\n" +
                        "\t\"module_name\": \"Lead\",\n" +
                        "\t\"date_field\": \"next_followup_date\",\n" +
                        "\t\"dropdown_field\": \"status\"\n" +
                        "}";
                accountEntry = ",{\n" +
                        "\t\"module_name\": \"Account\",\n" +
                        "\t\"date_field\": \"\",\n" +
                        "\t\"dropdown_field\": \"industry\"\n" +
                        "}";
                contactEntry = ",{\n" +
                        "\t\"module_name\": \"Contact\",\n" +
                        "\t\"date_field\": \"\",\n" +
                        "\t\"dropdown_field\": \"customer_type\"\n" +
                        "}";

            }
            // The stored list looks like a JSON array of quoted names. Its order decides the order
            // of dashboard entries in the result.
            String enabledSortedModule = myPreference.getData("dashboard_enabled_modules");
            if (!enabledSortedModule.equals("")) {
                // Brackets are stripped, the text is split on commas and quotes are removed per
                // element. Elements are not trimmed, so a space after a comma becomes part of the
                // name passed to getModuleName.
                enabledSortedModule = enabledSortedModule.replaceAll("\\[", "").replaceAll("\\]","");
                String[] elements = enabledSortedModule.split(",");
                for(String s : elements)
                {
                    s = s.replace("\"","");
                    // The value getModuleName gives for the element is compared with the value it
                    // gives for each known module. The first match appends that module's fragment.
                    // An element matching none adds nothing, and a repeated element adds its
                    // fragment twice.
                    String plural = db.getModuleName(s, "module_name", "module_plural");
                    if (db.getModuleName("Call", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += callEntry;
                    } else if (db.getModuleName("Message", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += messageEntry;
                    } else if (db.getModuleName("Opportunity", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += opportunityEntry;
                    } else if (db.getModuleName("Lead", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += leadEntry;
                    } else if (db.getModuleName("Task", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += ",{\n" +
                                "\t\"module_name\": \"Task\",\n" +
                                "\t\"date_field\": \"start_date\",\n" +
                                "\t\"dropdown_field\": \"status\"\n" +
                                "}";
                    } else if (db.getModuleName("Ticket", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += ",{\n" +
                                "\t\"module_name\": \"Ticket\",\n" +
                                "\t\"date_field\": \"due_date\",\n" +
                                "\t\"dropdown_field\": \"status\"\n" +
                                "}";
                    } else if (db.getModuleName("Account", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += accountEntry;
                    } else if (db.getModuleName("Contact", "module_name", "module_plural").equals(plural)) {
                        defaultDashboard += contactEntry;
                    }
                }
            } else {
                if (!db.getModuleName("Call", "module_name", "module_plural").equals("")) {
                    defaultDashboard += callEntry;
                }

                if (!db.getModuleName("Message", "module_name", "module_plural").equals("")) {
                    defaultDashboard += messageEntry;
                }

                if (!db.getModuleName("Opportunity", "module_name", "module_plural").equals("")) {
                    defaultDashboard += opportunityEntry;
                }

                if (!db.getModuleName("Lead", "module_name", "module_plural").equals("")) {
                    defaultDashboard += leadEntry;
                }

                if (!db.getModuleName("Task", "module_name", "module_plural").equals("")) {
                    defaultDashboard += ",{\n" +
                            "\t\"module_name\": \"Task\",\n" +
                            "\t\"date_field\": \"start_date\",\n" +
                            "\t\"dropdown_field\": \"status\"\n" +
                            "}";
                }

                if (!db.getModuleName("Ticket", "module_name", "module_plural").equals("")) {
                    defaultDashboard += ",{\n" +
                            "\t\"module_name\": \"Ticket\",\n" +
                            "\t\"date_field\": \"due_date\",\n" +
                            "\t\"dropdown_field\": \"status\"\n" +
                            "}";
                }

                if (!db.getModuleName("Account", "module_name", "module_plural").equals("")) {
                    defaultDashboard += accountEntry;
                }

                if (!db.getModuleName("Contact", "module_name", "module_plural").equals("")) {
                    defaultDashboard += contactEntry;
                }
            }
            defaultDashboard += "]";

            // Drops the leading comma of the first fragment. For example, "[" + ",{A}" + ",{B}" +
            // "]" becomes "[{A},{B}]". With no fragments the text is "[]", which has no comma and
            // stays unchanged.
            defaultDashboard = defaultDashboard.replaceFirst(",","");

        }

        // Both branches return Base64 so that getUserDashboard can decode server and default input
        // the same way.
        byte[] dashByte = Base64.encodeBase64(defaultDashboard.getBytes());
        defaultDashboard = new String(dashByte);
        return defaultDashboard;
    }

    /**
     * Replaces the dashboard table with the modules described by result, a Base64-encoded JSON
     * array. When getDefault is true, result is ignored and the locally built default is used. A
     * null result is treated as empty.
     */
    public static void getUserDashboard(Activity activity, String result, boolean getDefault) {
        if (result == null) {
            result = "";
        }
        db = DBDynamicForm.getInstance(activity);
        int datacount = db.numberOfRows("dashboard");
        dashboardList = new ArrayList<>();

        // The table is cleared before saveDefaultUserDashboard runs. That leaves zero rows, which
        // forces it to build fresh defaults instead of re-serializing the old rows.
        if (datacount > 0 || getDefault) {
            db.deleteTable("dashboard");
        }

        if (getDefault) {
            result = saveDefaultUserDashboard(activity);
        }

        // If result is empty or decodes to text that is not a JSON array, the JSONException below
        // is caught. The table then stays empty after the delete above.
        byte[] dashByte = android.util.Base64.decode(result, android.util.Base64.DEFAULT);

        try {
            result = new String(dashByte, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray mainObj = new JSONArray(result);

            for (int i = 0; i < mainObj.length(); i++) {
                JSONObject child = mainObj.getJSONObject(i);
                String module = "";
                String dateField = "";
                String dropdownField = "";
                String currencyField = "";

                // Missing keys leave the module, date and dropdown fields as empty strings.
                if (child.has("module_name"))
                    module = child.getString("module_name");

                if (child.has("date_field"))
                    dateField = child.getString("date_field");

                if (child.has("dropdown_field"))
                    dropdownField = child.getString("dropdown_field");

                if (child.has("currency_field")) {
                    currencyField = child.getString("currency_field");
                }

                // A currency field sent in the data is kept only when the module is listed in the
                // amount setting; otherwise it is cleared. If none is sent, or the literal "null"
                // is sent, the field is taken from the amount setting, which may also give "".
                if (!currencyField.isEmpty() && !currencyField.equals("null")) {
                    if (!isModuleForAmountFieldEnabled(activity, module)) {
                        currencyField = "";
                    }
                } else {
                    currencyField = getAmountFieldDashboard(activity, module);
                }

                // One updateDashBoard call is made per array element, in array order.
                db.updateDashBoard(module, dateField, dropdownField, currencyField);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Refreshes the shared dashboardList from what was actually written, so it stays empty
        // when nothing was stored.
        if (db.numberOfRows("dashboard") > 0) {
            dashboardList = db.getDashBoard();
        }

    }

    /**
     * Reads the dashboard_amount_setting preference, a JSON object mapping module names to field
     * names, and returns the field for module. For example, with {"Opportunity":"amount"},
     * "Opportunity" gives "amount" and "Lead" gives "". An empty, missing or malformed setting
     * also gives "".
     */
    public static String getAmountFieldDashboard(Context activity, String module) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        String amountSetting = myPreference.getData("dashboard_amount_setting");
        String amountField = "";
        if (amountSetting != null && !amountSetting.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(amountSetting);
                if (jsonObject.length() > 0) {
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // Keys must match module exactly, including case.
                        if (key.equals(module)) {
                            if (jsonObject.has(key)) {
                                amountField = jsonObject.getString(key);
                            }
                            return amountField;
                        }
                    }
                } else {
                    return "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * Same lookup as getAmountFieldDashboard, but it only reports whether module is a key in the
     * amount setting, whatever its value. Malformed JSON yields false.
     */
    public static boolean isModuleForAmountFieldEnabled(Context activity, String module) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        String amountSetting = myPreference.getData("dashboard_amount_setting");
        if (amountSetting != null && !amountSetting.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(amountSetting);
                if (jsonObject.length() > 0) {
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (key.equals(module)) {
                            return true;
                        }
                    }
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Turns a relative-date keyword into today's shifted date, formatted with the DATE_FORMAT
     * preference pattern in the device's default locale and time zone. Unknown keywords return "".
     * str_data must not be null, because a switch on a null String throws NullPointerException.
     */
    public static String Default_date_Format(Activity activity, String str_data) {

        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat mUTC_DateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"));
        String mDateFormat = "";

        switch (str_data) {
            case "now":
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+1 day":
                c.add(Calendar.DAY_OF_MONTH, 1);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "-1 day":
                c.add(Calendar.DAY_OF_MONTH, -1);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+1 week":
                c.add(Calendar.DAY_OF_MONTH, 7);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+2 weeks":
                c.add(Calendar.DAY_OF_MONTH, 14);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+1 month":
                // Adds exactly 30 days rather than a calendar month; for example, the 15th of a
                // 31-day month becomes the 14th of the next month.
                c.add(Calendar.DAY_OF_MONTH, 30);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+3 months":
                // This adds three calendar months to today's date.
                c.add(Calendar.MONTH, 3);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+6 months":
                // This adds six calendar months to today's date.
                c.add(Calendar.MONTH, 6);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "+1 year":
                // This adds one calendar year to today's date.
                c.add(Calendar.YEAR, 1);
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "first of next month":
                // Calendar clamps the day when adding a month (the 31st becomes the last day of a
                // shorter month), and the next line then sets the day to 1. The result is always
                // the first of the following month.
                c.add(Calendar.MONTH, 1);
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "next monday":
                // If today is already Monday the loop runs zero times and today is returned.
                // Otherwise it steps forward one day at a time, at most six steps. The Friday case
                // below works the same way.
                while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    c.add(Calendar.DATE, 1);
                }
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            case "next friday":
                while (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                    c.add(Calendar.DATE, 1);
                }
                mDateFormat = mUTC_DateFormat.format(c.getTime());
                break;
            default:
                mDateFormat = "";
                break;
        }

        return mDateFormat;

    }

    /**
     * Sends a favourite add or remove request through SetFavouriteAPI and reports success via
     * listener on the UI thread. The delete flag is passed through unchanged.
     */
    public static void setFavorite(final Activity activity, final String module_name, final String record_id, final int delete, final VolleyResponseListener1 listener) {
        new SetFavouriteAPI().getInstance(activity).setFavourite(activity, module_name, record_id, delete, new SetFavouriteAPI.VolleyResponseListener() {
        @Override
        public void onError(String message) {
            activity.runOnUiThread(() -> listener.onResponse(false));
        }

        @Override
        public void onResponse(String result) {
            activity.runOnUiThread(() -> {
                if (!result.isEmpty() && !result.equals("null")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // The status must be the JSON number 200; a string "200" is not equal to
                        // the Integer 200 and takes the else branch.
                        if (object.get("status").equals(200)) {
                            // A 200 reply can still carry error_message. Any open dialog is
                            // dismissed before a warning dialog shows that text, and listener
                            // receives false.
                            if (object.has("error_message")) {
                                AlertDialogCustom.dismissDialog(activity);
                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), object.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                listener.onResponse(false);
                            } else {
                                listener.onResponse(true);
                            }
                        } else {
                            // For a non-200 status, APIErrorHandling handles the reply and
                            // listener is not called. Listener is also not called when the reply
                            // is not valid JSON.
                            AlertDialogCustom.dismissDialog(activity);
                            APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, object);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onResponse(false);
                }
            });

        }
        });
    }

    /**
     * Orders maps by the String value under key, for use with sorting calls. A missing key or a
     * null value sorts as "", so such maps come first. The comparison is case-sensitive
     * String.compareTo, so "Zeta" sorts before "alpha".
     */
    public static class MapComparator implements Comparator<HashMap<String, String>> {
        private final String key;

        public MapComparator(String key)
        {
            this.key = key;
        }

        @Override
        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second)
        {
            String firstValue = first.containsKey(key) ? first.get(key) : "";
            String secondValue = second.containsKey(key) ? second.get(key) : "";

            if (firstValue == null) {
                firstValue = "";
            }

            if (secondValue == null) {
                secondValue = "";
            }
            return firstValue.compareTo(secondValue);
        }
    }



    /* check for a valid email address */
    public static boolean isEmailValid(String email) {

        boolean isValid = false;

        String expression="^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(inputStr);

        if(matcher.matches())

        {
            isValid = true;
        }

        return isValid;

    }

    /**
     * Reads the theme's colorPrimary attribute from the given context. It returns 0 (fully
     * transparent black) when the context is null or the attribute has no colour.
     */
    private static int fetchPrimaryColor (Context activity){
        int color = 0;
        if (activity !=null){
            TypedValue typedValue = new TypedValue();
            TypedArray a = activity.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorPrimary});
            color = a.getColor(0, 0);
            // TypedArray must be recycled after reading so the platform can reuse it.
            a.recycle();
        }
        return color;
    }

    /**
     * Blends each RGB channel of the primary colour toward white: new = (1 - p) * c + p * 255.
     * Alpha is kept. For example, p = 0.5 and red 100 gives (0.5 * 100 / 255 + 0.5) * 255 = 177.5,
     * truncated to 177. p = 0 keeps the colour and p = 1 gives white.
     */
    public static int lighterPrimaryColor(Context activity, float percentage){
        int primaryColor = fetchPrimaryColor(activity);
        int red = Color.red(primaryColor);
        int green = Color.green(primaryColor);
        int blue = Color.blue(primaryColor);
        float f = 1f - percentage;
        red = (int)((f * red / 255 + percentage) * 255);
        green = (int)((f * green / 255 + percentage) * 255);
        blue = (int)((f * blue / 255 + percentage) * 255);
        return Color.argb(Color.alpha(primaryColor), red, green, blue);
    }
    /**
     * Uses the system display density, not a specific context's. For example, at 480 dpi, 480 /
     * 160 = 3, so 10 dp becomes 30 px; results are rounded to the nearest pixel.
     */
    public static int convertDpToPixel(float dp){
        return Math.round(dp*((float) Resources.getSystem().getDisplayMetrics().densityDpi /DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the contacts display name whose number matches phoneNum, or phoneNum itself. The
     * input is returned unchanged when READ_CONTACTS is not granted, nothing matches, or any
     * exception occurs.
     */
    public static String getContactName(String phoneNum, Context caller){

        try {
            String name="";
            Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
            };

            if (ActivityCompat.checkSelfPermission(caller, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                // permission is granted, you can perform your operation here
                Cursor cursor = caller.getContentResolver().query(contactUri, projection, "" + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
                        new String[]{"%" + phoneNum + "%"}, null);

                int indexName = cursor != null ? cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) : 0;
                int indexNumber = cursor != null ? cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER) : 0;
                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    do {
                        name = cursor.getString(indexName);
                        // Each stored number has *, + and - removed, then goes through
                        // escapeSpecialCharsFromNumber. It must then equal phoneNum exactly, and
                        // the first such row wins.
                        String number = cursor.getString(indexNumber).replaceAll("[*+-]", "");
                        if (UniversalSingletons.Companion.escapeSpecialCharsFromNumber(number).compareTo(phoneNum) == 0) {
                            phoneNum = name;
                            break;
                        }
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            return phoneNum;
        }catch (Exception e){
            e.printStackTrace();
            return phoneNum;
        }

    }

    /**
     * Reformats a date-time string from one pattern and zone to another. Null, empty, "null" and
     * "0000-00-00" return "". If parsing fails, the input is returned unchanged.
     */
    public static String getDateTime(Context activity, String DateTimeValue, String mDateTimeInputPattern, String mDatetimeOutputPattern, String mInputTimeZone, String mOutputTimeZone, String ActivityFrom) {
        if (DateTimeValue == null || DateTimeValue.equals("0000-00-00") || DateTimeValue.equals("") || DateTimeValue.equals("null")) {
            return "";
        }

        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        SimpleDateFormat mUTC_DateFormat;
        SimpleDateFormat mLocal_DateFormat;

        if (mDateTimeInputPattern != null && !mDateTimeInputPattern.equals("")) {
            // The token CRM_DATETIME_FORMAT means the user's DATE_FORMAT and TIME_FORMAT
            // preferences joined by a space. An empty or null pattern means "yyyy-MM-dd HH:mm:ss".
            // The output pattern below follows the same rules.
            if(mDateTimeInputPattern.equals("CRM_DATETIME_FORMAT")) {
                mUTC_DateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            } else {
                mUTC_DateFormat = new SimpleDateFormat(mDateTimeInputPattern, Locale.ENGLISH);
            }
        } else {
            mUTC_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }

        if (mDatetimeOutputPattern != null && !mDatetimeOutputPattern.equals("")) {
            if(mDatetimeOutputPattern.equals("CRM_DATETIME_FORMAT")) {
                mLocal_DateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            } else {
                mLocal_DateFormat = new SimpleDateFormat(mDatetimeOutputPattern, Locale.ENGLISH);
            }
        } else {
            mLocal_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }

        TimeZone mInput_TimeZone;
        TimeZone mOutput_TimeZone;

        // Zones are applied only when ActivityFrom is non-null and not "Create". Otherwise both
        // formatters keep the device default zone, and the clock time is not shifted.
        if (ActivityFrom != null && !ActivityFrom.equals("Create")) {
            // Any non-empty zone argument other than "UTC" selects the LOGIN_TIMEZONE preference,
            // not the zone named by the argument. For example, input "UTC" at 10:00 with output
            // set to a login zone of +05:30 gives 15:30.
            if (mInputTimeZone != null && !mInputTimeZone.equals("") && !mInputTimeZone.equals("UTC")) {
                mInput_TimeZone = TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
            } else {
                mInput_TimeZone = TimeZone.getTimeZone("UTC");
            }

            if (mOutputTimeZone != null && !mOutputTimeZone.equals("") && !mOutputTimeZone.equals("UTC")) {
                mOutput_TimeZone = TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
            } else {
                mOutput_TimeZone = TimeZone.getTimeZone("UTC");
            }

            mUTC_DateFormat.setTimeZone(mInput_TimeZone);
            mLocal_DateFormat.setTimeZone(mOutput_TimeZone);
        }


        String mDateFormat = DateTimeValue;

        try {
            Date mDate = mUTC_DateFormat.parse(DateTimeValue);
            if (mDate != null) {
                mDateFormat = mLocal_DateFormat.format(mDate);
            } else {
                mDateFormat = DateTimeValue;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDateFormat;
    }

    /**
     * Reformats a date string between patterns without any time-zone shift, since both formatters
     * use the device default zone. DateValue must not be null, because equals is called on it.
     * "0000-00-00" and "" return "", and unparseable input is returned unchanged.
     */
    public static String getDate(Context activity, String DateValue, String mDateTimeInputPattern, String mDatetimeOutputPattern) {

        MySharedPreference myPreference = MySharedPreference.getInstance(activity);

        if (DateValue.equals("0000-00-00") || DateValue.equals("")) {
            return "";
        }


        SimpleDateFormat mUTC_DateFormat;
        SimpleDateFormat mLocal_DateFormat;


        if (mDateTimeInputPattern != null && !mDateTimeInputPattern.equals("")) {
            // The token CRM_DATE_FORMAT means the user's DATE_FORMAT preference. An empty or null
            // pattern means "yyyy-MM-dd"; the output pattern below follows the same rules.
            if(mDateTimeInputPattern.equals("CRM_DATE_FORMAT")) {
                mUTC_DateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
            } else {
                mUTC_DateFormat = new SimpleDateFormat(mDateTimeInputPattern, Locale.ENGLISH);
            }
        } else {
            mUTC_DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }

        if (mDatetimeOutputPattern != null && !mDatetimeOutputPattern.equals("")) {
            if(mDatetimeOutputPattern.equals("CRM_DATE_FORMAT")) {
                mLocal_DateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
            } else {
                mLocal_DateFormat = new SimpleDateFormat(mDatetimeOutputPattern, Locale.ENGLISH);
            }
        } else {
            mLocal_DateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }


        String mDateFormat = DateValue;

        try {
            Date mDate = mUTC_DateFormat.parse(DateValue);
            if (mDate != null) {
                mDateFormat = mLocal_DateFormat.format(mDate);
            } else {
                mDateFormat = DateValue;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mDateFormat;
    }

    /**
     * Reformats a time string between patterns with no zone shift. For example, "14:05:00" with
     * output "hh:mm a" gives "02:05 PM", since Locale.ENGLISH fixes the AM/PM text. Null or ""
     * return "", and unparseable input is returned unchanged.
     */
    public static String getTime(Context activity, String TimeValue, String mDateTimeInputPattern, String mDatetimeOutputPattern) {

        MySharedPreference myPreference = MySharedPreference.getInstance(activity);
        if (TimeValue == null || TimeValue.equals("")) {
            return "";
        }
        SimpleDateFormat mUTC_DateFormat;
        SimpleDateFormat mLocal_DateFormat;


        if (mDateTimeInputPattern != null && !mDateTimeInputPattern.equals("")) {
            // The token CRM_TIME_FORMAT means the user's TIME_FORMAT preference, and an empty or
            // null pattern means "HH:mm:ss". The same rules apply to the output pattern.
            if(mDateTimeInputPattern.equals("CRM_TIME_FORMAT")) {
                mUTC_DateFormat = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            } else {
                mUTC_DateFormat = new SimpleDateFormat(mDateTimeInputPattern, Locale.ENGLISH);
            }
        } else {
            mUTC_DateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }

        if (mDatetimeOutputPattern != null && !mDatetimeOutputPattern.equals("")) {
            if(mDatetimeOutputPattern.equals("CRM_TIME_FORMAT")) {
                mLocal_DateFormat = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            } else {
                mLocal_DateFormat = new SimpleDateFormat(mDatetimeOutputPattern, Locale.ENGLISH);
            }
        } else {
            mLocal_DateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }


        String mTimeFormat = TimeValue;

        try {
            Date mDate = mUTC_DateFormat.parse(TimeValue);
            if (mDate != null) {
                mTimeFormat = mLocal_DateFormat.format(mDate);
            } else {
                mTimeFormat = TimeValue;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mTimeFormat;
    }

    /**
     * Like getTime, but it always applies zones as getDateTime does. A non-empty, non-"UTC"
     * argument selects the LOGIN_TIMEZONE preference. TimeValue has no empty check: "" fails
     * parsing and is returned as "", while null reaches parse and is not handled by the
     * ParseException catch.
     */
    public static String getTimeWithTimeZone(Context activity, String TimeValue, String mTimeInputPattern, String mTimeOutputPattern, String mInputTimeZone, String mOutputTimeZone) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);

        SimpleDateFormat mUTC_DateFormat;
        SimpleDateFormat mLocal_DateFormat;


        if (mTimeInputPattern != null && !mTimeInputPattern.equals("")) {
            if(mTimeInputPattern.equals("CRM_TIME_FORMAT")) {
                mUTC_DateFormat = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            } else {
                mUTC_DateFormat = new SimpleDateFormat(mTimeInputPattern, Locale.ENGLISH);
            }
        } else {
            mUTC_DateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }

        if (mTimeOutputPattern != null && !mTimeOutputPattern.equals("")) {
            if(mTimeOutputPattern.equals("CRM_TIME_FORMAT")) {
                mLocal_DateFormat = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
            } else {
                mLocal_DateFormat = new SimpleDateFormat(mTimeOutputPattern, Locale.ENGLISH);
            }
        } else {
            mLocal_DateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        }



        TimeZone mInput_TimeZone;
        TimeZone mOutput_TimeZone;
        if (mInputTimeZone != null && !mInputTimeZone.equals("") && !mInputTimeZone.equals("UTC")) {
            mInput_TimeZone = TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
        } else {
            mInput_TimeZone = TimeZone.getTimeZone("UTC");
        }

        if (mOutputTimeZone != null && !mOutputTimeZone.equals("") && !mOutputTimeZone.equals("UTC")) {
            mOutput_TimeZone = TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE"));
        } else {
            mOutput_TimeZone = TimeZone.getTimeZone("UTC");
        }

        mUTC_DateFormat.setTimeZone(mInput_TimeZone);
        mLocal_DateFormat.setTimeZone(mOutput_TimeZone);



        String mTimeFormat = TimeValue;

        try {
            Date mDate = mUTC_DateFormat.parse(TimeValue);
            if (mDate != null) {
                mTimeFormat = mLocal_DateFormat.format(mDate);
            } else {
                mTimeFormat = TimeValue;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mTimeFormat;
    }

    /**
     * Returns a new list with nulls and empty strings removed and duplicates dropped, keeping
     * first-seen order. For example, ["a", "", "b", "a", null] becomes ["a", "b"]. contains makes
     * this quadratic in the list size. A null list throws.
     */
    public static ArrayList<String> getUniqueArrayList(List<String> select_fields) {
        ArrayList<String> userArrayList = new ArrayList<>();
        if(!select_fields.isEmpty()){
            int arrlistSize = select_fields.size();
            for(int k = 0; k < arrlistSize; k++) {
                String str = select_fields.get(k);
                if (str != null && !str.equals("") && !userArrayList.contains(str)) {
                    userArrayList.add(str);
                }
            }
        }
        return userArrayList;
    }
    /**
     * Maps format codes (d, m, Y for day, month, year; H or h and i for 24- or 12-hour hours and
     * minutes; a or A for am/pm) to SimpleDateFormat patterns. It saves them as the DATE_FORMAT
     * and TIME_FORMAT preferences that the converters above read. Unrecognized codes keep the
     * defaults "dd/MM/yyyy" and "hh:mm a".
     */
    public static void TimeDateFormat(String DateFormat, String TimeFormat, Context activity) {
        String mDateFormat = "dd/MM/yyyy";
        String mTimeFormat = "hh:mm a";
        myPreference = MySharedPreference.getInstance(activity);
        // Only this first comparison trims DateFormat; the later ones need an exact match.
        // DateFormat must not be null, while a null TimeFormat simply keeps the default because
        // the constants are compared against it.
        if (DateFormat.trim().equals("d/m/Y")) {
            mDateFormat = "dd/MM/yyyy";
        } else if (DateFormat.equals("m/d/Y")) {
            mDateFormat = "MM/dd/yyyy";
        } else if (DateFormat.equals("Y/m/d")) {
            mDateFormat = "yyyy/MM/dd";
        } else if (DateFormat.equals("d.m.Y")) {
            mDateFormat = "dd.MM.yyyy";
        } else if (DateFormat.equals("m.d.Y")) {
            mDateFormat = "MM.dd.yyyy";
        } else if (DateFormat.equals("Y.m.d")) {
            mDateFormat = "yyyy.MM.dd";
        } else if (DateFormat.equals("d-m-Y")) {
            mDateFormat = "dd-MM-yyyy";
        } else if (DateFormat.equals("m-d-Y")) {
            mDateFormat = "MM-dd-yyyy";
        } else if (DateFormat.equals("Y-m-d")) {
            mDateFormat = "yyyy-MM-dd";
        }

        if ("H:i".equals(TimeFormat)) {
            mTimeFormat = "HH:mm";
        } else if ("h:i A".equals(TimeFormat)
                || "h:i a".equals(TimeFormat)
                || "h:ia".equals(TimeFormat)
                || "h:iA".equals(TimeFormat)) {
            // Every accepted 12-hour spelling, whether upper- or lower-case a with or without a
            // space, maps to the same pattern. SimpleDateFormat cannot choose lower-case am/pm, so
            // all of them produce its single AM/PM marker.
            mTimeFormat = "hh:mm a";
        } else if ("H.i".equals(TimeFormat)) {
            mTimeFormat = "HH.mm";
        } else if ("h.ia".equals(TimeFormat)
                || "h.iA".equals(TimeFormat)
                || "h.i a".equals(TimeFormat)
                || "h.i A".equals(TimeFormat)) {
            mTimeFormat = "hh.mm a";
        }

        myPreference.saveData("TIME_FORMAT", mTimeFormat);
        myPreference.saveData("DATE_FORMAT", mDateFormat);

    }

}
