package com.valneza.telecaller.util;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stateless helpers for dynamic-form fields, swipe-action labels and the call, SMS, WhatsApp and
 * email picker dialog. The static fields are shared by every caller, so the last activity to run a
 * lookup sets db.
 */
public class Utils {

    private static DBDynamicForm db;
    private static String record_name = "";
    private static String description = "";

    private static MySharedPreference myPreference;



    /**
     * Turns a comma-separated list of display values into the matching comma-separated keys of
     * dom_name, keeping their order. For example, "Hot,Cold" gives "k1,k2" if those are the keys
     * stored for the two values. Null text or the literal string "null" is treated as empty.
     */
    public static StringBuilder GetMultiSelectKeyBasedOnValue(Context activity, String dom_name,
                                                               String text, String function){
        if (text == null || text.equals("null")) {
            text = "";
        }
        if (dom_name == null || dom_name.equals("null")) {
            dom_name = "";
        }
        // An empty domain name falls back to the option list tied to the field's function.
        // function must not be null here, or isEmpty throws.
        if(dom_name.isEmpty() && !function.isEmpty()){
            dom_name = GetFunctionToOptionName(function);
        }
        StringBuilder fieldId_value = new StringBuilder();
        String selected = text;

        // String.split never returns an empty array, so this list always has at least one entry.
        // Empty text gives [""], and one lookup is made for an empty value. Trailing empty pieces
        // are dropped, so "a,b," gives two keys, not three.
        List<String> selectedText = new ArrayList<String>(Arrays.asList(selected.split(",")));

        // This condition is always true because split always yields at least one element, so the
        // else branch below does not run.
        if (!selectedText.isEmpty()) {
            for (int i = 0; i < selectedText.size(); i++) {
                if (i == 0) {
                    fieldId_value.append(Utils.GetkeyBasedOnDomValueWithOption
                            (activity, dom_name, selectedText.get(i)));
                } else {
                    fieldId_value.append(",").append(Utils.GetkeyBasedOnDomValueWithOption
                            (activity, dom_name, selectedText.get(i)));
                }
            }
        } else {
            fieldId_value.append(Utils.GetkeyBasedOnDomValueWithOption(activity, dom_name, selected));
        }
        return fieldId_value;
    }


    /**
     * This is the reverse of GetMultiSelectKeyBasedOnValue. It turns comma-separated keys into
     * their display values in the same order. Null input or the literal string "null" becomes
     * empty, which still makes one lookup for "".
     */
    public static StringBuilder GetMultiSelectValueBasedOnKey(Context activity, String dom_name,
                                                              String fieldId_value, String function){
        if (fieldId_value == null || fieldId_value.equals("null")) {
            fieldId_value = "";
        }
        if (dom_name == null || dom_name.equals("null")) {
            dom_name = "";
        }
        if(dom_name.isEmpty() && !function.isEmpty()){
            dom_name = GetFunctionToOptionName(function);
        }
        //fetch multi select value based on key
        List<String> selectedText = new ArrayList<String>(Arrays.asList(fieldId_value.split(",")));
        StringBuilder TextFieldValue = new StringBuilder();
        if (!selectedText.isEmpty()) {
            int size = selectedText.size();
            for (int i = 0; i < selectedText.size(); i++) {
                String Source_value = selectedText.get(i);
                if (i == 0) {
                    TextFieldValue.append(Utils.GetValueBasedOnDomKeyWithOption
                            (activity, dom_name, Source_value));
                } else {
                    TextFieldValue.append(",").append(Utils.GetValueBasedOnDomKeyWithOption
                            (activity, dom_name, Source_value));
                }
            }
        }

        return TextFieldValue;
    }

    /**
     * Builds one display string per address entry, each ending in a newline, so a list of n
     * entries gives n strings in the same order. The loop variable is unused, and only the index j
     * is passed on.
     */
    public static ArrayList<String> GetAddressMultiFieldDataOnSingleArrayList(Activity activity, ArrayList<HashMap<String, Object>> arrayList_multi_fields){
        ArrayList<String> arrayList = new ArrayList<>();
        int j=0;

        for (HashMap<String, Object> oItem : arrayList_multi_fields) {
            String type = "type";
            String value= GetAddress_Combo(activity, arrayList_multi_fields, j, type);
            arrayList.add(value + "\n");
            j++;
        }
        return arrayList;
    }

    /**
     * Maps each raw phone number or email to its display form, masked when masking is configured.
     * Any action name other than "EMAIL", including null, uses phone masking. Duplicate items
     * collapse to one entry. LinkedHashMap keeps the input order for display.
     */
    public static LinkedHashMap<String,String> GetHashMapFromStringArray(Context context, String[] listItems, String action_name){
        String maskingType="";
        if (action_name != null && !action_name.isEmpty() && action_name.equals("EMAIL")) {
            maskingType="MASK_EMAIL_ADDRESS";
        } else {
            maskingType="MASK_PHONE_NUMBER";
        }

        LinkedHashMap<String, String> finalMap_data = new LinkedHashMap<>();

        for (String cell : listItems) {
            try {
                // The length passed is that of the trimmed value, but the key and the value being
                // masked stay untrimmed. Keys keep any surrounding spaces.
                finalMap_data.put(cell, Utils.ApplyMaskingIfConfigured(context, cell.trim().length(), cell, maskingType));
            } catch (Exception e) {
                e.printStackTrace();

                // Fallback: keep the unmasked value if masking fails
                finalMap_data.put(cell, cell);
            }
        }

        return finalMap_data;
    }


    /**
     * Makes a ListView as tall as all of its rows so it can sit inside a scrolling parent without
     * its own scrolling. It does nothing when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // An UNSPECIFIED spec lets each row report its natural height rather than one limited by
        // the list.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView so the adapter can reuse it
            // while measuring. Only the first row gets layout params, and reused views keep them.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows only, so there are count-1 of them. For example, 3 rows of
        // 40px with 1px dividers give 120 + 2 = 122. With an empty adapter, count-1 is -1, so the
        // height becomes minus one divider height.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Returns one column of the layout field definition matched by WhichKeyForDatabase =
     * KeyForDatabase. The result is "" when nothing matches, and the string "null" when the row
     * lacks that column, because String.valueOf turns a null value into "null".
     */
    public static String GetModuleNameBasedOnField (Activity activity, String module_name, String KeyForDatabase,
                                                    String WhichKeyForDatabase, String GetFieldName){
        db = DBDynamicForm.getInstance(activity);
        HashMap<String, Object> data_dashboard = db.getLayoutFieldDefForSpecificField(module_name, KeyForDatabase,
                WhichKeyForDatabase);
        String display_label = "";
        if(data_dashboard.size() > 0) {
            display_label = String.valueOf(data_dashboard.get(GetFieldName));
        }
        return display_label;
    }


    /**
     * Sets the icon glyph and caption of a swipe action from its localized action name. An
     * unmatched name leaves the layout unchanged. action_name must not be null, or equals throws.
     */
    public static void setTextOnListSwipeActionIcon(Context context, LinearLayout mainLayout, String action_name) {
        if(context == null || mainLayout == null){
            return;
        }
        IconicsTextView txtIcon = (IconicsTextView) mainLayout.findViewById(R.id.iconic_txt);
        TextView txt = (TextView) mainLayout.findViewById(R.id.txt);

        if(action_name.equals(context.getResources().getString(R.string.edit))){
            txtIcon.setText(context.getString(R.string.faw_pencil));
            txt.setText(context.getString(R.string.edit));
        }else if(action_name.equals(context.getResources().getString(R.string.pdf))){
            txtIcon.setText(context.getString(R.string.faw_download));
            txt.setText(context.getString(R.string.pdf));
        }else if(action_name.equals(context.getResources().getString(R.string.call))){
            txtIcon.setText(context.getString(R.string.cmd_phone));
            txt.setText(context.getString(R.string.call));
            // Call, SMS and WhatsApp actions are hidden, not removed, when configuration asks for
            // it, so the layout keeps its position in the list.
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(context)) {
                txtIcon.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }else if(action_name.equals(context.getResources().getString(R.string.sms))){
            txtIcon.setText(context.getString(R.string.cmd_message_text));
            txt.setText(context.getString(R.string.sms));
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(context)) {
                txtIcon.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }else if(action_name.equals(context.getResources().getString(R.string.whatsApp))){
            txtIcon.setText(context.getString(R.string.faw_whatsapp));
            txt.setText(context.getString(R.string.whatsApp));
            if (UniversalSingletons.Companion.isCallWhatsappSMSIconHide(context)) {
                txtIcon.setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }else if(action_name.equals(context.getResources().getString(R.string.PlayRecording))){
            txtIcon.setText(context.getString(R.string.faw_play_circle));
            txt.setText(context.getString(R.string.PlayRecording));
        }else if(action_name.equals(context.getResources().getString(R.string.remove))){
            txtIcon.setText(context.getString(R.string.faw_minus_circle));
            txt.setText(context.getString(R.string.remove));
        }else if(action_name.equals(context.getResources().getString(R.string.email))){
            txtIcon.setText(context.getString(R.string.cmd_email));
            txt.setText(context.getString(R.string.email));
        }else if(action_name.equals(context.getResources().getString(R.string.map))){
            txtIcon.setText(context.getString(R.string.faw_map_o));
            txt.setText(context.getString(R.string.map));
        }else if(action_name.equals(context.getResources().getString(R.string.share))){
            txtIcon.setText(context.getString(R.string.cmd_share_variant));
            txt.setText(context.getString(R.string.share));
        }else if(action_name.equals(context.getResources().getString(R.string.delete))){
            txtIcon.setText(context.getString(R.string.cmd_delete));
            txt.setText(context.getString(R.string.delete));
        }else if(action_name.equals(context.getResources().getString(R.string.remove_relationship))){
            txtIcon.setText(context.getString(R.string.cmd_link_off));
            txt.setText(context.getString(R.string.remove));
        }else if(action_name.equals(context.getResources().getString(R.string.faw_user_times))){
            txtIcon.setText(context.getString(R.string.faw_user_times));
            txt.setText(context.getString(R.string.clockIn));
        }else if(action_name.equals(context.getResources().getString(R.string.faw_reply))){
            txtIcon.setText(context.getString(R.string.cmd_reply));
            txt.setText(context.getString(R.string.reply));
        }else if(action_name.equals(context.getResources().getString(R.string.faw_reply_all))){
            txtIcon.setText(context.getString(R.string.cmd_reply_all));
            txt.setText(context.getString(R.string.reply_all));
        }else if(action_name.equals(context.getResources().getString(R.string.cmd_forward))){
            txtIcon.setText(context.getString(R.string.cmd_forward));
            txt.setText(context.getString(R.string.forward));
        }
    }

    /**
     * Gathers every phone number or email of the record and its related records into one chooser
     * dialog, then starts the chosen action. actionName must be "Call", "SMS", "WhatsApp" or
     * "EMAIL". "VISIBLE_COUNT" only changes the title and the empty-list message, and collects no
     * entries.
     */
    private static void openPhoneDialogNew(final Activity activity,
                                           ArrayList<LinkedHashMap> relationshipListItem,
                                           final String actionName, final String Module_name,
                                           final String record_id, LinkedHashMap mapData_ofRecord){
        db = DBDynamicForm.getInstance(activity);

        ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();

        // The record's own numbers or emails are listed first, labelled with its singular module
        // name. moduleName_action is used later to find the module for the SMS template.
        if(!mapData_ofRecord.isEmpty()){
            String currentModuleName = db.getModuleName(Module_name, "module_name", "module_singular");
            String multifield="";
            if(actionName.equals("Call") || actionName.equals("SMS") || actionName.equals("WhatsApp")){
                multifield = getFieldValue1(mapData_ofRecord, "phone_json");
                if (!multifield.isEmpty()) {
                    ArrayList<HashMap<String, Object>> arrayList_phone_numbers = Get_MappingData_For_MultiField_String_To_ArrayMap(multifield, "", activity,"");
                    if (!arrayList_phone_numbers.isEmpty()) {
                        // insert module name in map data set
                        for(int i=0; i< arrayList_phone_numbers.size();i++){
                            HashMap<String, Object> data = arrayList_phone_numbers.get(i);
                            data.put("name", currentModuleName);
                            data.put("moduleName_action", currentModuleName);
                        }
                        listItems.addAll(arrayList_phone_numbers);
                    }
                }

            }else if(actionName.equals("EMAIL")){
                multifield = getFieldValue1(mapData_ofRecord, "email_json");
                if(!multifield.isEmpty()) {
                    ArrayList<HashMap<String, Object>> arrayList_email_addresses = Get_MappingData_For_MultiField_String_To_ArrayMap(multifield, "", activity,"");
                    if(!arrayList_email_addresses.isEmpty()) {
                        // insert module name in map data set
                        for(int i=0; i< arrayList_email_addresses.size();i++){
                            HashMap<String, Object> data = arrayList_email_addresses.get(i);
                            data.put("name", currentModuleName);
                            data.put("moduleName_action", currentModuleName);
                        }
                        listItems.addAll(arrayList_email_addresses);
                    }
                }
            }
        }

        String related_field_moduleName = "";
        //relationship
        for (int z = 0; z < relationshipListItem.size(); z++) {
            HashMap<String, Object> rowResponse = relationshipListItem.get(z);
            related_field_moduleName = String.valueOf(rowResponse.get("module_name"));
            final String relationship_key = String.valueOf(rowResponse.get("table_name"));

            if (rowResponse.containsKey("records")) {
                ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) rowResponse.get("records");
                if (arrayList != null) {
                    for (int j = 0; j < arrayList.size(); j++) {
                        HashMap<String, Object> dataset = arrayList.get(j);
                        switch (actionName) {
                            case "EMAIL":
                                String email_addresses_json = (String) dataset.get("email_json");
                                String moduleField_label = GetModuleNameBasedOnField(activity, Module_name, relationship_key, "table_name", "display_label");
                                String concatData = "";
                                // Related rows are labelled "name - (label)". The field's display
                                // label is preferred over the related module name, with the bare
                                // name as a last resort.
                                if (!moduleField_label.isEmpty()) {
                                    // label the record with the field's display label
                                    concatData = dataset.get("name") + " - (" + moduleField_label + ")";
                                } else if (!related_field_moduleName.isEmpty()) {
                                    concatData = dataset.get("name") + " - (" + related_field_moduleName + ")";
                                } else {
                                    concatData = (String) dataset.get("name");
                                }

                                ArrayList<HashMap<String, Object>> arrayList_multifield = Get_MappingData_For_MultiField_String_To_ArrayMap(email_addresses_json, concatData, activity, related_field_moduleName);
                                listItems.addAll(arrayList_multifield);
                                break;
                            case "SMS":
                            case "Call":
                            case "WhatsApp":
                                String phone_numbers_json = (String) dataset.get("phone_json");
                                String moduleField_label_phone = GetModuleNameBasedOnField(activity, Module_name, relationship_key, "table_name", "display_label");
                                String concatData_phone = "";
                                if (!moduleField_label_phone.isEmpty()) {
                                    // label the record with the field's display label
                                    concatData_phone = dataset.get("name") + " - (" + moduleField_label_phone + ")";
                                } else if (!related_field_moduleName.isEmpty()) {
                                    concatData_phone = dataset.get("name") + " - (" + related_field_moduleName + ")";
                                } else {
                                    concatData_phone = (String) dataset.get("name");
                                }

                                ArrayList<HashMap<String, Object>> arrayList_phones = Get_MappingData_For_MultiField_String_To_ArrayMap(phone_numbers_json, concatData_phone, activity, related_field_moduleName);
                                listItems.addAll(arrayList_phones);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }


        //show dialog
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View formElementsView = inflater.inflate(R.layout.opportunity_call, null);
        ListView listview = (ListView) formElementsView.findViewById(R.id.number_list);
        if (listItems.size() > 0) {
            // The dialog shows the masked value, so the raw number or address stays only in the
            // row map for the click handler.
            String firstParam = "masked_phone";
            if (actionName.equals("EMAIL")) {
                firstParam = "masked_email";
            }
            SimpleAdapter adapter = new SimpleAdapter(activity,
                    listItems,
                    R.layout.spinner_rows,
                    new String[]{firstParam, "name"},
                    new int[]{R.id.titleView, R.id.subtitleView});

            listview.setAdapter(adapter);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);


            switch (actionName) {
                case "SMS":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose number to SMS", activity));
                    break;
                case "Call":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose number to Call", activity));
                    break;
                case "EMAIL":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose Email", activity));
                    break;
                case "VISIBLE_COUNT":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Recipients", activity));
                    break;
                case "WhatsApp":
                    alert.setCustomTitle(Utils.getAlertHeaderView("Choose number to WhatsApp Message", activity));
                    break;
                default:
                    break;
            }


            alert.setIcon(R.mipmap.ic_launcher);
            alert.setView(formElementsView);
            alert.setNegativeButton("Cancel",
                    (dialog, w) -> dialog.dismiss());

            final String finalRelated_field_module = related_field_moduleName;
            listview.setOnItemClickListener((parent, v, position, id) -> {
                // listItems is never null here, so this check always passes. The position indexes
                // the same list the adapter is showing.
                if (listItems != null) {
                    String user_chosen_module = "";
                    if (listItems.get(position).containsKey("moduleName_action")) {
                        String moduleName_action = String.valueOf(listItems.get(position).get("moduleName_action"));
                        // Only the record's own rows carry moduleName_action. For related rows,
                        // user_chosen_module stays "", so SMS templates are looked up with an
                        // empty module name.
                        user_chosen_module = db.getModuleName(moduleName_action, "module_singular", "module_name");
                    }

                    switch (actionName) {
                        case "SMS":
                        case "WhatsApp":
                            String phone_number = String.valueOf(listItems.get(position).get("phone_number"));
                            String whichModule = user_chosen_module;
                            // record_name and description are static fields that start as empty
                            // strings and are never updated here. Unless other code sets them, the
                            // template lookup always gets empty strings for both.
                            getSMSTemplate(activity, whichModule, record_id, phone_number, actionName, record_name, description);
                            break;
                        case "Call":
                            // Both the masked and the raw number are passed on, so dialing can use
                            // the real number while any display uses the masked one.
                            String maskedPhone = String.valueOf(listItems.get(position).get("masked_phone"));
                            String phone_Number = String.valueOf(listItems.get(position).get("phone_number"));

                            String ParentModuleName = finalRelated_field_module;
                            String RecordId = record_id;
                            ClickToDialPhone(activity, maskedPhone, phone_Number, ParentModuleName, RecordId);

                            break;

                        case "EMAIL":
                            String email_address = String.valueOf(listItems.get(position).get("email_address"));

                            // myPreference is a static field that no method here assigns. It must
                            // be set before an email row is tapped, or this line throws
                            // NullPointerException.
                            if (myPreference.getBooleanData("ISEMPTY")){
                                Intent composeMessageIntent = new Intent(activity, EmailComposeActivity.class);
                                composeMessageIntent.putExtra("to_email", email_address);
                                composeMessageIntent.putExtra("parent_id", record_id);
                                composeMessageIntent.putExtra("module_name", Module_name);
                                composeMessageIntent.putExtra("field_text", String.valueOf(listItems.get(position).get("name")));
                                composeMessageIntent.putExtra("Type", "CREATE_RECORD");
                                activity.startActivity(composeMessageIntent);

                            }
                            else{
                                IntentActions.Companion.sendMailUsingGmailAPP(activity, email_address, "",
                                        "","","");
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            alert.show();
        } else {
            switch (actionName) {
                case "EMAIL":
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.email_address_not_available));
                    break;
                case "VISIBLE_COUNT":
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.recipient_not_available));
                    break;
                default:
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                    break;
            }
        }
    }

}
