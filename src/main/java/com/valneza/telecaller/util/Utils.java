package com.valneza.telecaller.util;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.github.angads25.toggle.widget.LabeledSwitch;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
    private static MySharedPreference myPreference;
    private static AndroidDataStorage androidDataStorage;
    private static boolean IsSnackbar_ActionButton_Clicked;
    private static GetLatestDateTimeSync getLatestDateTimeSyncobj;
    private static DBDynamicForm db;
    private static WhatsappMsgSentStatus msgSentStatus;
    private static String id="",record_name="",description="";
    private static String Email="",to_email="";
    private static String Mobile="",WhatsAppPlayMarket,WhatsAppMarket,url;
    private static String cc="",bcc="";
    private static String send_status="";
    static String Mobile_fieldName;
    static String fieldName;
    private static Map<String, Object> name_value_list = new HashMap<>();
    private static ArrayList<HashMap<String, Object>> DownloadNoteAttach = new ArrayList<>();
    private static int hour = 0;
    private static int minute = 0;
    private static int seconds = 0;
    private static IsAllAttachmentDownloadedInterface isAllAttachmentDownloadedInterface;
    @SuppressLint("StaticFieldLeak")
    private static Utils sInstance;
    // constructor
    private Utils(){

    }
    //get the only object available
    public static Utils getInstance(){
        if(sInstance == null){
            sInstance = new Utils();

        }
        return sInstance;
    }

    /**
     * Returns an empty list if the stored preference is not a JSON array. Any entries read before
     * a parse error are kept.
     */
    public static ArrayList<String> getCheckInModules(Context context) {
        ArrayList<String> modules = new ArrayList<>();
        String data = MySharedPreference.getInstance(context).getData("CHECKIN_MODULES");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                modules.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modules;
    }

    /**
     * Does nothing when either context or view is null.
     */
    public static void SetTextToView(Context context, View view, String textForTooltip) {
        if (context != null && view != null) {
            TooltipCompat.setTooltipText(view, textForTooltip);
        }
    }

    /**
     * The tint is applied to the wrapped drawable that is returned. Callers should use the return
     * value.
     */
    public static Drawable setDrawableColor(Activity activity, int drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(activity.getDrawable(drawable));
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    // Splits a map into a list of single-entry maps
    public static ArrayList<LinkedHashMap<String, String>> GetListFromMap(HashMap<String, String> linkedHashMap) {
        ArrayList<LinkedHashMap<String, String>> list = new ArrayList<>();
        // A null or empty map gives an empty list, never null.
        if (linkedHashMap != null && !linkedHashMap.isEmpty() && linkedHashMap.size() > 0) {
            // The list follows the map's iteration order, which a plain HashMap does not fix.
            for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
                LinkedHashMap<String, String> single = new LinkedHashMap<>();
                single.put(entry.getKey(), entry.getValue());
                list.add(single);
            }
        }
        return list;
    }

    public static String getClassName(Class c) {
        String name = c.getName();
        // When the name has no dot, lastIndexOf returns -1, so start is 0 and the whole name is
        // returned. For example, "a.b.Foo" gives "Foo".
        int start = name.lastIndexOf('.') + 1;
        return start > 0 ? name.substring(start) : name;
    }

    /**
     * The header is inflated without a parent, so it takes no layout params until a dialog
     * attaches it.
     */
    public static View getAlertHeaderView(String value, Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view1 = inflater.inflate(R.layout.alert_header_view, null);
        TextView tv_view = view1.findViewById(R.id.textview);
        generalizeFont(tv_view, context);
        tv_view.setText(value);
        return view1;
    }

    /**
     * Only TextView and LabeledSwitch get the font; other views are left as they are. Any
     * exception is logged and swallowed.
     */
    public static void generalizeFont(View v, Context ctx) {
        myPreference = MySharedPreference.getInstance(ctx);
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/NunitoSans-Regular.ttf");
        try {
            if (v instanceof android.widget.TextView){
                ((TextView) v).setTypeface(font,((TextView) v).getTypeface().getStyle());
                if (myPreference.getData("LOGIN_LAUNGAUE").equals("ar")){
                    ((TextView) v).setText(String.format(Locale.ENGLISH,"%d",((TextView) v).getText()));
                }
            }
            else if (v instanceof LabeledSwitch){
                ((LabeledSwitch) v).setTypeface(font);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing badge layer is reused if one is present; otherwise a new one is created.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count, String from) {
        Drawable drawable = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        // Reuse drawable if possible
        if (drawable instanceof BadgeDrawable) {
            badge = (BadgeDrawable) drawable;
        } else {
            badge = new BadgeDrawable(context,from);
        }
        // "notification" badges are white on red; every other source is red on white.
        if (from.equals("notification")){
            badge.setTextcolor(Color.WHITE);
            badge.setmBadgeColor(Color.RED);
        }else {
            badge.setTextcolor(Color.RED);
            badge.setmBadgeColor(Color.WHITE);
        }
        badge.setCount(count);
        // mutate() keeps this icon's layer change from affecting other drawables that share its
        // state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    // Removes the "deleted = 0" condition from a query
    public static String getQuery(String query) {
        // Order matters: the " AND " forms are tried first so that removing the condition does not
        // leave a dangling "AND". Only the first matching form is removed. For example, "a = 1 AND
        // deleted = 0" becomes "a = 1".
        if (query.contains(" AND deleted = 0")) {
            return query.replace(" AND deleted = 0", "");
        }
        if (query.contains("deleted = 0 AND ")) {
            return query.replace("deleted = 0 AND ", "");
        }
        // A lone "deleted = 0" becomes an empty string here. If the condition is absent, the query
        // is returned unchanged.
        return query.replace("deleted = 0", "");
    }

    /**
     * Fills the shared static fields (id, record_name, description, email fields) before
     * dispatching. Later callbacks and dialogs read those fields, so a second call before a dialog
     * is answered overwrites them.
     */
    public static void QuickAction_RecordList_ModuleList(Activity activity,
                                                         String module_name,
                                                         LinkedHashMap linkedHashMap,
                                                         ArrayList<LinkedHashMap> RelationshipListArray_item,
                                                         String actionName, String status){
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);
        url=myPreference.getData("LOGIN_URL");
        // name and id are read for every module. The module switch below may replace record_name.
        record_name = getFieldValue1(linkedHashMap,"name");
        id = getFieldValue1(linkedHashMap,"id");
        String number = "";
        switch (module_name){
            case "Email":
                record_name = getFieldValue1(linkedHashMap,"name");
                to_email = getFieldValue1(linkedHashMap,"to_email");
                cc = getFieldValue1(linkedHashMap,"cc");
                bcc = getFieldValue1(linkedHashMap,"bcc");
                description = getFieldValue1(linkedHashMap,"description");
                send_status = getFieldValue1(linkedHashMap,"send_status");
                break;
            case "Whatsapp":
                number = getFieldValue1(linkedHashMap,"whatsapp_number");
                record_name = getFieldValue1(linkedHashMap,"name");
                description = String.valueOf(FromHtml.getHtmlBoldUnderLine(getFieldValue1(linkedHashMap,"description"), false,false));
                break;
            case "Call":
            case "Message":
                String direction=getFieldValue1(linkedHashMap,"direction");
                String caller_info=getFieldValue1(linkedHashMap,"enjay_call_caller_info");
                String parent_name = getFieldValue1(linkedHashMap,"parent_name");
                // Inbound records dial the number that called in; all other directions use the
                // destination number.
                if (direction.equals("Inbound")){
                    number=getFieldValue1(linkedHashMap,"source_number");
                }else {
                    number=getFieldValue1(linkedHashMap,"destination_number");
                }
                // The caller info is preferred as the display name, with the parent record name as
                // the fallback.
                if (caller_info.isEmpty()){
                    record_name = parent_name;
                }else {
                    record_name = caller_info;
                }
                break;
        }
        switch (actionName) {
            case "Call":
            case "SMS":
            case "WhatsApp":
                // When related records are supplied, the picker dialog handles number selection
                // and the record's own numbers are not read.
                if (RelationshipListArray_item != null && RelationshipListArray_item.size() > 0) {
                    openPhoneDialogNew(activity, RelationshipListArray_item, actionName, module_name,id,linkedHashMap);
                } else {
                    LinkedHashMap<String, String> hashmap = GetPhoneData(activity, linkedHashMap,actionName,null);
                    Collection<String> mobileList = hashmap.values();
                    ArrayList listOfMobile = new ArrayList<>(mobileList);
                    // One number is used directly, several open a picker, and none falls back to
                    // the number from the module switch, or a warning if that is empty too.
                    if (listOfMobile.size() == 1) {
                        // Values in the map are display (possibly masked) forms. The real number
                        // is recovered as the key matching that value.
                        String cust_name = (String) listOfMobile.get(0);
                        String mno = GetKeyBasedOnDomValue((String)listOfMobile.get(0), hashmap);
                        if (actionName.equals("Call")) {
                            ClickToDialPhone(activity, cust_name, mno, module_name,id);
                        } else {
                            getSMSTemplate(activity,
                                    module_name, id, mno, actionName,
                                    record_name , description);
                        }
                    } else if (listOfMobile.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Pick a Number");
                        builder.setCustomTitle(getAlertHeaderView("Pick a Number", activity));
                        // The dialog items index listOfMobile directly, so "which" maps back to
                        // the same entry.
                        CharSequence[] managerArray = (CharSequence[]) listOfMobile.toArray(new CharSequence[0]);
                        builder.setItems(managerArray, (dialog, which) -> {
                            String cust_name = (String) listOfMobile.get(which);
                            String mno = GetKeyBasedOnDomValue(cust_name, hashmap);
                            if (actionName.equals("Call")) {
                                ClickToDialPhone(activity, cust_name, mno,module_name,id);
                            } else {
                                getSMSTemplate(activity, module_name, id,
                                        mno, actionName,
                                        record_name, description);
                            }
                        });
                        builder.show();
                    } else {
                        if (!number.isEmpty()) {
                            if (actionName.equals("Call")) {
                                ClickToDialPhone(activity, number, number,module_name,id);
                            }else {
                                getSMSTemplate(activity, module_name, id,
                                        number, actionName,
                                        record_name , description);
                            }
                        } else {
                            ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                        }
                    }
                }
                break;
            case "EMAIL":
                if (RelationshipListArray_item != null && RelationshipListArray_item.size() > 0) {
                    openPhoneDialogNew(activity, RelationshipListArray_item, "EMAIL",module_name,id,linkedHashMap);
                }else {
                    LinkedHashMap<String, String> EmailListArray = GetEmailData(activity, linkedHashMap,actionName, null);
                    Collection<String> EmailList = EmailListArray.values();
                    ArrayList EmailListUpdate = new ArrayList<>(EmailList);
                    if (EmailListUpdate.size() == 1) {
                        String A_Email = GetKeyBasedOnDomValue((String)EmailListUpdate.get(0),EmailListArray);
                        // ISEMPTY chooses between the in-app composer and handing off to the Gmail
                        // app.
                        if(myPreference.getBooleanData("ISEMPTY")) {
                            Intent ci = new Intent(activity, EmailComposeActivity.class);
                            ci.putExtra("to_email",A_Email);
                            ci.putExtra("module_name",module_name);
                            ci.putExtra("parent_id",id);
                            ci.putExtra("field_text",record_name);
                            ci.putExtra("Type","CREATE_RECORD");
                            activity.startActivity(ci);
                        }
                        else{
                            IntentActions.Companion.sendMailUsingGmailAPP(activity, A_Email,"","","","");
                        }
                    }else if (EmailListUpdate.size() > 1) {
                        SelectEmailPOP(activity, EmailListUpdate,EmailListArray, selected_email-> {
                            Intent ci = new Intent(activity, EmailComposeActivity.class);
                            ci.putExtra("to_email",selected_email);
                            ci.putExtra("module_name",module_name);
                            ci.putExtra("parent_id",id);
                            ci.putExtra("field_text",record_name);
                            ci.putExtra("Type","CREATE_RECORD");
                            ci.putExtra("Type","CREATE_RECORD");
                            activity.startActivity(ci);
                        });
                    } else {
                        ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.email_address_not_available));
                    }
                }
                break;
            case "EDIT":
                switch (module_name){
                    case "Email":
                        if (myPreference.getBooleanData("ISEMPTY")) {
                            Intent ci = new Intent(activity, EmailComposeActivity.class);
                            ci.putExtra("record_id", id);
                            ci.putExtra("Type","EDIT_RECORD");
                            ci.putExtra("module_name", module_name);
                            ci.putExtra("name", FromHtml.getHtmlBoldUnderLine(record_name, false,false));
                            ci.putExtra("description", FromHtml.getHtmlBoldUnderLine(description, false,false));
                            ci.putExtra("to_email",to_email);
                            ci.putExtra("bcc",bcc);
                            ci.putExtra("cc",cc);
                            ci.putExtra("send_status",send_status);
                            ci.putExtra("assigned_user_name",myPreference.getData("LOGIN_USER_ID"));
                            ci.putExtra("CREATE_TYPE", "EDIT_RECORD");
                            activity.startActivity(ci);
                        }else{
                            IntentActions.Companion.sendMailUsingGmailAPP(activity, to_email,bcc,cc,record_name , description);
                        }
                        break;
                    case "Campaign":
                        Intent ci = new Intent(activity, CampaignCreateActivity.class);
                        ci.putExtra("record_id", id);
                        ci.putExtra("module_name", module_name);
                        ci.putExtra("campaign_status",status);
                        ci.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(ci);
                        break;
                    case "Quotation":
                        Intent quotation_ci = new Intent(activity, QuotationMainActivity.class);
                        quotation_ci.putExtra("record_id", id);
                        quotation_ci.putExtra("module_name", module_name);
                        quotation_ci.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(quotation_ci);
                        break;
                    default:
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);
                        intent.putExtra("record_id", id);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(intent);
                        break;
                }
                break;
            // Only acts when related records exist; otherwise nothing happens.
            case "VISIBLE_COUNT":
                if (RelationshipListArray_item != null && RelationshipListArray_item.size() > 0) {
                    openPhoneDialogNew(activity, RelationshipListArray_item, "VISIBLE_COUNT",module_name,id,linkedHashMap);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The record map takes priority over moduleArrayList. With neither, the result is an empty
     * map.
     */
    private static LinkedHashMap<String, String> GetEmailData(Activity activity, LinkedHashMap linkedHashMap,
                                                              String actionName, HashMap<String, String> moduleArrayList) {
        String emailJson;
        if (linkedHashMap != null) {
            emailJson = getFieldValue1(linkedHashMap, "email_json");
        } else if (moduleArrayList != null) {
            emailJson = moduleArrayList.getOrDefault("email_json", "");
        } else {
            emailJson = "";
        }
        ArrayList<HashMap<String, Object>> multiFields = Get_MappingData_For_MultiField_String_To_ArrayMap(emailJson, "", activity, "");
        // The primary email is only consulted when email_json yields no entries. The value is
        // stored in the static Email field, so it persists between calls.
        if (multiFields.isEmpty()) {
            if (linkedHashMap != null) {
                Email = getFieldValue1(linkedHashMap, "email_primary");
            } else if (moduleArrayList != null) {
                Email = moduleArrayList.getOrDefault("email_primary", "");
            }
        }
        LinkedHashMap<String, String> emailMap = new LinkedHashMap<>();
        if (multiFields.size() > 0) {
            emailMap = GetMultiFieldDataOnSingleArrayList(activity, multiFields, "email_address");
        } else if (!Email.isEmpty()) {
            // The primary value may hold several comma-separated addresses.
            emailMap = GetHashMapFromStringArray(activity, Email.split(","), actionName);
        }
        return emailMap;
    }

    /**
     * Mirrors GetEmailData for phones, using phone_json and phone_primary. The primary value is
     * kept in the static Mobile field.
     */
    private static LinkedHashMap<String, String> GetPhoneData(Activity activity, LinkedHashMap linkedHashMap,
                                                              String ActionName, HashMap<String, String> moduleArrayList) {
        String phoneJson;
        if (linkedHashMap != null) {
            phoneJson = getFieldValue1(linkedHashMap, "phone_json");
        } else if (moduleArrayList != null) {
            phoneJson = moduleArrayList.getOrDefault("phone_json", "");
        } else {
            phoneJson = "";
        }
        ArrayList<HashMap<String, Object>> multiFields = Get_MappingData_For_MultiField_String_To_ArrayMap(phoneJson, "", activity, "");
        if (multiFields.isEmpty()) {
            if (linkedHashMap != null) {
                Mobile = getFieldValue1(linkedHashMap, "phone_primary");
            } else if (moduleArrayList != null) {
                Mobile = moduleArrayList.getOrDefault("phone_primary", "");
            }
        }
        LinkedHashMap<String, String> phoneMap = new LinkedHashMap<>();
        if (multiFields.size() > 0) {
            phoneMap = GetMultiFieldDataOnSingleArrayList(activity, multiFields, "phone_number");
        } else if (!Mobile.isEmpty()) {
            phoneMap = GetHashMapFromStringArray(activity, Mobile.split(","), ActionName);
        }
        return phoneMap;
    }

    // Maps each phone number / email address to its masked form
    public static LinkedHashMap<String, String> GetMultiFieldDataOnSingleArrayList(Activity activity,
                                                                                   ArrayList<HashMap<String, Object>> arrayList_multi_fields, String From) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        Iterator<HashMap<String, Object>> iterator = arrayList_multi_fields.iterator();
        while (iterator.hasNext()) {
            for (Map.Entry<String, Object> entry : iterator.next().entrySet()) {
                if (entry.getKey().equals("phone_number")) {
                    String value = String.valueOf(entry.getValue());
                    try {
                        result.put(value, ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_PHONE_NUMBER"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put(value, value);
                    }
                }
                if (entry.getKey().equals("email_address")) {
                    String value = String.valueOf(entry.getValue());
                    try {
                        result.put(value, ApplyMaskingIfConfigured(activity, value.trim().length(), value, "MASK_EMAIL_ADDRESS"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.put(value, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reverse lookup: returns the first key whose value exactly equals selected_value, or "" if
     * there is none. Null or "null" inputs are treated as "".
     */
    public static String GetkeyBasedOnDomValueWithOption(Context activity, String options, String selected_value) {
        if (selected_value == null || selected_value.equals("null")) {
            selected_value = "";
        }
        String optionName = options == null || options.equals("null") ? "" : options;
        db = DBDynamicForm.getInstance(activity);
        LinkedHashMap<String, String> domListValueKey = db.getDomListValueKey(optionName);
        if (domListValueKey != null && domListValueKey.size() > 0) {
            for (Map.Entry<String, String> entry : domListValueKey.entrySet()) {
                if (selected_value.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    // Turns a function call like "xyz_function();" into its option list name
    public static String GetFunctionToOptionName(String function) {
        String optionName = "";
        if (function != null) {
            try {
                if (!function.isEmpty()) {
                    // Every "(", ")" and ";" is removed wherever it appears, not just a trailing
                    // call suffix.
                    if (function.contains("(")) {
                        function = function.replace("(", "");
                    }
                    if (function.contains(")")) {
                        function = function.replace(")", "");
                    }
                    if (function.contains(";")) {
                        function = function.replace(";", "");
                    }
                    // The last two characters of what is left are dropped before "_list" is
                    // appended. For example, "abcxy();" becomes "abcxy", then "abc_list". Input of
                    // two characters or fewer yields "".
                    if (!function.isEmpty() && function.length() > 2) {
                        optionName = function.substring(0, function.length() - 2) + "_list";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return optionName;
    }

    /**
     * Keys are compared with all spaces removed, so "Cold Call" matches "ColdCall". Returns ""
     * when there is no match.
     */
    public static String GetValueBasedOnDomKeyWithOption(Context activity, String options, String selected_key) {
        if (selected_key == null || selected_key.equals("null")) {
            selected_key = "";
        }
        String optionName = options == null || options.equals("null") ? "" : options;
        db = DBDynamicForm.getInstance(activity);
        LinkedHashMap<String, String> domListValueKey = db.getDomListValueKey(optionName);
        if (domListValueKey != null && domListValueKey.size() > 0) {
            for (Map.Entry<String, String> entry : domListValueKey.entrySet()) {
                String key = entry.getKey();
                if (selected_key.replaceAll(" ", "").equals(key.replaceAll(" ", ""))) {
                    return entry.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Values are compared after trimming. The first match wins, and "" is returned on no match or
     * on any exception, such as a null value.
     */
    public static String GetKeyBasedOnDomValue(String Value, HashMap<String, String> mapSet) {
        try {
            for (Map.Entry<String, String> entry : mapSet.entrySet()) {
                if (entry.getValue().trim().equals(Value.trim())) {
                    return entry.getKey();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keys are compared after trimming. The first match wins, and "" is returned on no match or on
     * any exception.
     */
    public static String GetValueBasedOnDomKey(String Key, HashMap<String, String> mapSet) {
        try {
            for (Map.Entry<String, String> entry : mapSet.entrySet()) {
                if (entry.getKey().trim().equals(Key.trim())) {
                    return entry.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public interface WhatsappMsgSentStatus {
        void OnMsgSentStatus(String message);
    }

    public interface GetLatestDateTimeSync{
        void getSyncDateTimeChange(String date,String time);
    }

    public interface IsAllAttachmentDownloadedInterface{
        void allAttachmentDownloaded(String message_id);
    }

    /**
     * Replaces any previously registered listener; only one is held at a time.
     */
    public static void getIsAllAttachmentDownloadedListener(IsAllAttachmentDownloadedInterface getIsAllAttachmentDownloadedListener){
        isAllAttachmentDownloadedInterface = getIsAllAttachmentDownloadedListener;
    }

}
