package com.valneza.telecaller.util;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.DeleteRecord;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.Actions.SMSComposeActivity;
import com.valneza.telecaller.Actions.WhatsAppComposeActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for list quick actions (call, WhatsApp, SMS, email, edit), record deletion and
 * WhatsApp status updates. The shared fields below are reset by each entry point and read again
 * later by dialog callbacks, so one call's values can be replaced by the next call.
 */
public class Utils {

    private static DBDynamicForm db;
    private static MySharedPreference myPreference;
    /**
     * id, Mobile and record_name are overwritten on every QuickAction_Subpanel_List call. The
     * click lambdas read id and record_name when the user taps, not when the dialog was built.
     */
    private static String id = "", Mobile = "", Email = "", url;
    private static String record_name = "";
    private static String description = "";
    /**
     * Held statically until replaced through GetWhatsappMsgStatus. UpdateWhatsAppSentStatus
     * reports to whichever listener was registered last.
     */
    private static WhatsappMsgSentStatus msgSentStatus;


    /**
     * Callback that receives the "status" value from the entry_list object of a successful
     * WhatsApp update response.
     */
    public interface WhatsappMsgSentStatus {
        void OnMsgSentStatus(String OnMsgSentStatus);
    }

    /**
     * Runs one quick action for a record row. First it derives the fallback Mobile and record_name
     * from the module's own fields, then it dispatches on ActionName. Numbers from GetPhoneData or
     * GetEmailData take priority. Mobile is used only when that map is empty.
     */
    public static void QuickAction_Subpanel_List(final Activity activity, String module_name, HashMap<String, String> ModuleArrayList, final String ActionName) {
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        // Mobile is cleared here so a number from an earlier row cannot leak into this one.
        // description is not cleared, so for non-WhatsApp modules it keeps the value from the last
        // WhatsApp row.
        Mobile = "";
        id = ModuleArrayList.getOrDefault("id", "");
        record_name = ModuleArrayList.getOrDefault("name", "");

        switch (module_name) {
            case "Message":
            case "Call":
                String direction = ModuleArrayList.getOrDefault("direction", "");
                String callerInfo = ModuleArrayList.getOrDefault("enjay_call_caller_info", "");
                String parentName = ModuleArrayList.getOrDefault("parent_name", "");
                // An inbound call or message came from source_number and an outbound one went to
                // destination_number, so the other party's number depends on direction.
                if (direction.equals("Inbound")) {
                    Mobile = ModuleArrayList.getOrDefault("source_number", "");
                } else {
                    Mobile = ModuleArrayList.getOrDefault("destination_number", "");
                }
                // The caller info captured on the call wins. The linked parent's name is the
                // fallback.
                if (callerInfo.isEmpty()) {
                    record_name = parentName;
                } else {
                    record_name = callerInfo;
                }
                break;
            case "RefreshMart":
            case "Lead":
            case "Bulk":
            case "B2c":
                // Person-style modules join first and last name. Missing parts become empty, so a
                // record with only a last name yields " Smith" with a leading space.
                record_name = ModuleArrayList.getOrDefault("first_name", "") + " " + ModuleArrayList.getOrDefault("last_name", "");
                break;
            case "Whatsapp":
                Mobile = ModuleArrayList.getOrDefault("whatsapp_number", "");
                description = ModuleArrayList.getOrDefault("description", "");
                break;
            // Reached for any module not listed above, including an empty name.
            default:
                // No module given: fall back to the record's child module
                if (module_name == null || module_name.equals("")) {
                    module_name = ModuleArrayList.getOrDefault("child_module_name", "");
                    if (module_name != null) {
                        switch (module_name) {
                            case "ENJAY_WhatsApp":
                            case "Whatsapp":
                                Mobile = ModuleArrayList.getOrDefault("whatsapp_number", "");
                                description = ModuleArrayList.getOrDefault("description", "");
                                break;
                        }
                    }
                }
                break;
        }
        // A final copy is needed because the dialog lambdas below cannot capture the reassigned
        // parameter.
        final String moduleName = module_name;

        switch (ActionName) {
            case "Call":
                // The map's values are the labels shown to the user. GetKeyBasedOnDomValue maps a
                // picked label back to its key, which is passed on as the original number.
                LinkedHashMap<String, String> mapCall = GetPhoneData(activity, null, ActionName, ModuleArrayList);
                Collection collectionCall = mapCall.values();
                ArrayList<String> listCall = new ArrayList<>(collectionCall);

                // Exactly one number dials at once. Several numbers open a picker. None falls back
                // to Mobile, and if that is also empty a warning is shown.
                if (listCall.size() == 1) {
                    String PhoneNumberKey = listCall.get(0);
                    String OriginalNumber = Utils.GetKeyBasedOnDomValue(listCall.get(0), mapCall);
                    ClickToDialPhone(activity, PhoneNumberKey, OriginalNumber, moduleName, id);
                } else if (listCall.size() > 1) {
                    AlertDialog.Builder builderInner = new AlertDialog.Builder(activity);
                    builderInner.setTitle("Pick a Number");
                    builderInner.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", activity));
                    // toArray with a zero-length CharSequence array lets setItems take the String
                    // labels directly. which is the index into listCall, which keeps the map's
                    // insertion order.
                    builderInner.setItems(listCall.toArray(new CharSequence[0]), (dialog, which) -> {
                        String PhoneNumberKey = listCall.get(which);
                        String OriginalNumber = GetKeyBasedOnDomValue(PhoneNumberKey, mapCall);
                        ClickToDialPhone(activity, PhoneNumberKey, OriginalNumber, moduleName, id);
                    });
                    builderInner.show();
                } else if (!Mobile.isEmpty()) {
                    // Mobile serves as both the displayed number and the original number because
                    // it did not come from the map.
                    ClickToDialPhone(activity, Mobile, Mobile, moduleName, id);
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                }
                break;

            case "WhatsApp":
                // Same one, many or none flow as Call. The number, record_name and description go
                // to the WhatsApp compose screen through getSMSTemplate.
                LinkedHashMap<String, String> mapWhatsApp = GetPhoneData(activity, null, ActionName, ModuleArrayList);
                Collection collectionWhatsApp = mapWhatsApp.values();
                ArrayList<String> listWhatsApp = new ArrayList<>(collectionWhatsApp);
                if (listWhatsApp.size() == 1) {
                    String OriginalNumber = Utils.GetKeyBasedOnDomValue(listWhatsApp.get(0), mapWhatsApp);
                    getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                } else if (listWhatsApp.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pick a Number");
                    builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", activity));
                    builder.setItems(listWhatsApp.toArray(new CharSequence[0]), (dialog, which) -> {
                        String MobileNumber = listWhatsApp.get(which);
                        String OriginalNumber = GetKeyBasedOnDomValue(MobileNumber, mapWhatsApp);
                        getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                    });
                    builder.show();
                } else if (!Mobile.isEmpty()) {
                    getSMSTemplate(activity, moduleName, id, Mobile, ActionName, record_name, description);
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                }
                break;

            case "SMS":
                // Same flow as WhatsApp. getSMSTemplate opens the SMS screen only because
                // ActionName is exactly "SMS".
                LinkedHashMap<String, String> mapSms = GetPhoneData(activity, null, ActionName, ModuleArrayList);
                Collection collectionSms = mapSms.values();
                ArrayList<String> listSms = new ArrayList<>(collectionSms);

                if (listSms.size() == 1) {
                    String OriginalNumber = Utils.GetKeyBasedOnDomValue(listSms.get(0), mapSms);
                    getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                } else if (listSms.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pick a Number");
                    builder.setCustomTitle(Utils.getAlertHeaderView("Pick a Number", activity));
                    builder.setItems(listSms.toArray(new CharSequence[0]), (dialog, which) -> {
                        String MobileNumber = listSms.get(which);
                        String OriginalNumber = GetKeyBasedOnDomValue(MobileNumber, mapSms);
                        getSMSTemplate(activity, moduleName, id, OriginalNumber, ActionName, record_name, description);
                    });
                    builder.show();
                } else if (!Mobile.isEmpty()) {
                    getSMSTemplate(activity, moduleName, id, Mobile, ActionName, record_name, description);
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.phone_number_not_available));
                }
                break;

            case "EMAIL":
                // Email has no Mobile-style fallback. An empty map always ends in the warning
                // toast.
                LinkedHashMap<String, String> mapEmail = GetEmailData(activity, null, ActionName, ModuleArrayList);
                Collection collectionEMAIL = mapEmail.values();
                ArrayList<String> listEmail = new ArrayList<>(collectionEMAIL);
                if (listEmail.size() == 1) {
                    String email = Utils.GetKeyBasedOnDomValue(listEmail.get(0), mapEmail);

                    // The "ISEMPTY" preference chooses between the in-app composer and an external
                    // mail app.
                    if(myPreference.getBooleanData("ISEMPTY")) {
                        Intent intent = new Intent(activity, EmailComposeActivity.class);
                        intent.putExtra("to_email", email);
                        intent.putExtra("module_name", moduleName);
                        intent.putExtra("parent_id", id);
                        intent.putExtra("field_text", record_name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        activity.startActivity(intent);
                    } else {
                        IntentActions.Companion.sendMailUsingGmailAPP(activity, Email, "", "", "", "");
                    }
                } else if (listEmail.size() > 1) {
                    // With several addresses the picker returns the chosen value, and it always
                    // opens the in-app composer without checking "ISEMPTY".
                    SelectEmailPOP(activity, listEmail, mapEmail, data -> {
                        Intent intent = new Intent(activity, EmailComposeActivity.class);
                        intent.putExtra("to_email", data);
                        intent.putExtra("module_name", moduleName);
                        intent.putExtra("parent_id", id);
                        intent.putExtra("field_text", record_name);
                        intent.putExtra("Type", "CREATE_RECORD");
                        intent.putExtra("Type", "CREATE_RECORD");
                        activity.startActivity(intent);
                    });
                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, activity.getString(R.string.email_address_not_available));
                }
                break;
            case "EDIT":
                // Quotations open their own editor. Line items are edited in place through a
                // price/quantity dialog. Every other module uses the generic dynamic form in edit
                // mode.
                switch (moduleName) {
                    case "Quotation":
                        Intent intent1 = new Intent(activity, QuotationMainActivity.class);
                        intent1.putExtra("record_id", id);
                        intent1.putExtra("module_name", moduleName);
                        intent1.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(intent1);
                        break;
                    case "QuotationLineItem":
                        // The progress dialog is shown only while the activity is alive, because
                        // showing a window on a destroyed activity throws. Cancel dismisses it,
                        // and so does either server callback.
                        if (!activity.isDestroyed()) {
                            AlertDialogCustom.showProgressDialog(activity, activity.getString(R.string.please_wait));
                        }
                        String Price = ModuleArrayList.getOrDefault("price", "");
                        String Quantity = ModuleArrayList.getOrDefault("quantity", "");

                        LayoutInflater layoutInflater = LayoutInflater.from(activity);
                        View promptView = layoutInflater.inflate(R.layout.quotationlineitem_price_quantity, null);
                        TextInputLayout edt_Price = promptView.findViewById(R.id.edt_Price);
                        TextInputLayout edt_Quantity = promptView.findViewById(R.id.edt_Quantity);
                        TextView header_txt = promptView.findViewById(R.id.header_txt);

                        edt_Price.getEditText().setText(Price);
                        edt_Quantity.getEditText().setText(Quantity);
                        header_txt.setText(FromHtml.getHtmlBoldUnderLine(activity.getResources().getString(R.string.ProductMaster_qoutationlineItem) + " " + record_name, false, false));

                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(activity);
                        alertdialog.setTitle("Product Details");
                        alertdialog.setIcon(R.mipmap.ic_launcher);
                        alertdialog.setView(promptView);
                        // Not cancelable, so the progress dialog underneath is always cleared
                        // through Cancel or Save and is never left behind by a back press.
                        alertdialog.setCancelable(false);
                        alertdialog.setNegativeButton(R.string.cancel, (dialog, id1) -> {
                            AlertDialogCustom.dismissDialog(activity);
                            dialog.dismiss();
                        });
                        alertdialog.setPositiveButton("SAVE", (dialog, id1) -> {
                            HashMap<String, Object> name_value_list = new HashMap<>();

                            String get_Price = edt_Price.getEditText().getText().toString();
                            // An empty price is saved as 0 and an empty quantity is treated as 1.
                            // For example, price "250" with an empty quantity gives a total of
                            // 250.00.
                            if (get_Price.isEmpty() || get_Price.equals("")) {
                                get_Price = "0";
                            }
                            String get_Quantity = edt_Quantity.getEditText().getText().toString();
                            if (get_Quantity.isEmpty() || get_Quantity.equals("")) {
                                get_Quantity = "1";
                            }
                            name_value_list.put("price", get_Price);
                            name_value_list.put("quantity", edt_Quantity.getEditText().getText().toString());
                            // Total is price times quantity. For example, 12.5 × 3 gives 37.5, so
                            // "total" is "37.50", formatted to two decimals, and "sub_total" is
                            // "37.5", unformatted. Non-numeric text throws NumberFormatException
                            // here.
                            double Total = Double.parseDouble(get_Price.toString()) * Double.parseDouble(get_Quantity.toString());
                            name_value_list.put("total", String.format("%.2f", Total));
                            name_value_list.put("sub_total", String.valueOf(Total));
                            // "setentry-update" with this record id updates the existing line item
                            // and does not create a new one.
                            new SetEntry().getInstance(activity).setEntry(activity, "setentry-update", id, "", "QuotationLineItem", name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
                                @Override
                                public void onError(String message) {
                                    // The listener may be called off the main thread, so the UI
                                    // work is posted to the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogCustom.dismissDialog(activity);
                                            com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(String response) {
                                    activity.runOnUiThread(() -> {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // This compares against Integer 200, so a status sent
                                            // as the string "200" does not match, and then nothing
                                            // happens beyond what the catch covers.
                                            if (jsonObject.get("status").equals(200)) {
                                                // A 200 response can still carry error_message. The
                                                // "Is_QuotationLineItem" flag records whether the
                                                // save really succeeded, so other screens can read
                                                // it.
                                                if (jsonObject.has("error_message")) {
                                                    String error_msg = jsonObject.getString("error_message");
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    myPreference.saveBooleanData("Is_QuotationLineItem", false);
                                                    ToastMsgCustom.ShowWarningMsg(activity, error_msg);
                                                } else {
                                                    myPreference.saveBooleanData("Is_QuotationLineItem", true);
                                                    ToastMsgCustom.ShowSuccessMsg(activity, R.string.create_success);
                                                    AlertDialogCustom.dismissDialog(activity);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }
                                    });
                                }
                            });
                        });
                        AlertDialog alert = alertdialog.create();
                        alert.show();
                        break;
                    default:
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);
                        intent.putExtra("record_id", id);
                        intent.putExtra("module_name", moduleName);
                        // The Note form needs its parent. When parent_type is empty,
                        // parent_type_intent is used instead, and the value is recased to a
                        // capitalised module name, for example "LEADS" becomes "Leads".
                        if (moduleName.equals("Note")) {
                            String Parent_type_value = ModuleArrayList.getOrDefault("parent_type", "");
                            String Parent_id_value = ModuleArrayList.getOrDefault("parent_id", "");

                            if (Parent_type_value != null) {
                                if (Parent_type_value.equals("")) {
                                    Parent_type_value = ModuleArrayList.getOrDefault("parent_type_intent", "");
                                }
                            }
                            String formattedString = Parent_type_value.substring(0, 1).toUpperCase() + Parent_type_value.substring(1).toLowerCase();
                            intent.putExtra("Note_parent_id", Parent_id_value);
                            intent.putExtra("Note_parent_module", formattedString);
                        }
                        intent.putExtra("CREATE_TYPE", "EDIT_RECORD");
                        activity.startActivity(intent);
                        break;
                }
                break;
        }
    }
    /**
     * Returns the value as a string, or "" when the key is absent. A key that is present with a
     * null value gives "null".
     */
    private static String getFieldValue1(LinkedHashMap getNameValueList, String field_name) {
        if (getNameValueList.containsKey(field_name)) {
            return String.valueOf(getNameValueList.get(field_name));
        }
        return "";
    }

    /**
     * Registers the single listener that receives WhatsApp status results. Passing null stops the
     * callbacks.
     */
    public static void GetWhatsappMsgStatus(WhatsappMsgSentStatus Status) {
        msgSentStatus = Status;
    }
    private static Map<String, Object> name_value_list = new HashMap<>();
    /**
     * Sets the WhatsApp record's status and assigns it to the logged-in user. It reports the
     * server's stored status to msgSentStatus only when the response has status 200 and no
     * error_message.
     */
    public static void UpdateWhatsAppSentStatus(Context activity, String WhatsappID, String Status) {
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        SetEntry setEntry = new SetEntry().getInstance(activity);
        name_value_list = new HashMap<>();
        name_value_list.put("status", Status);
        name_value_list.put("assigned_user_id", myPreference.getData("LOGIN_USER_ID"));
        setEntry.setEntry(activity, "setentry-update", WhatsappID, "", "Whatsapp", name_value_list, new ArrayList<>(), false, new SetEntry.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Error handling is posted to the main looper because this method only takes a
                // Context, not an Activity with runOnUiThread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // An empty body or the literal "null" is treated as an empty response before
                    // any JSON parsing.
                    if (response.isEmpty() || response.equals("null")) {
                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_WARNING_TYPE");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.get("status").equals(200)) {
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                } else {
                                    if (msgSentStatus != null) {
                                        try {
                                            JSONObject jsObj;
                                            // Any exception while reading entry_list is caught
                                            // here, so a missing or malformed entry_list never
                                            // reaches the listener. A missing "status" inside it
                                            // is reported as "".
                                            if (jsonObject.length() > 0) {
                                                jsObj = jsonObject.getJSONObject("entry_list");
                                                String WhatsappSent_Status = "";
                                                if (jsObj.has("status")) {
                                                    WhatsappSent_Status = jsObj.getString("status");
                                                }
                                                msgSentStatus.OnMsgSentStatus(WhatsappSent_Status);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                ToastMsgCustom.ShowErrorMsg(activity, R.string.create_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * "SMS" opens the SMS composer. Any other type opens the WhatsApp composer, which also
     * receives record_name and description. For SMS those two arguments are ignored.
     */
    public static void getSMSTemplate(Activity activity, String module_name, String record_id, String phone_number, String type, String record_name, String description) {
        if (type.equals("SMS")) {
            Intent intent = new Intent(activity, SMSComposeActivity.class);
            intent.putExtra("number", phone_number);
            intent.putExtra("module_name", module_name);
            intent.putExtra("record_id", record_id);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, WhatsAppComposeActivity.class);
            intent.putExtra("From", "activity");
            intent.putExtra("mobile_number", phone_number);
            intent.putExtra("module_name", module_name);
            intent.putExtra("record_id", record_id);
            intent.putExtra("record_name", record_name);
            intent.putExtra("whatsappDescription", description);
            activity.startActivity(intent);
        }
    }

    /**
     * Only a value that parses to 1 is true. Null, empty or "null" count as 0, and so false. Other
     * non-numeric text throws NumberFormatException.
     */
    public static Boolean IntToBoolean(String primary) {
        primary = (primary == null || primary.isEmpty() || primary.equals("null")) ? "0" : primary;
        int value = Integer.parseInt(primary);
        return value == 1;
    }

    /**
     * Asks for confirmation before deleting. volleyResponseListener1 is called with true only
     * after a 200 response without error_message. Failures show a dialog and never call it.
     */
    public static void deleteRecord(Context activity, String record_id, final String module_name, final Utility.VolleyResponseListener1 volleyResponseListener1) {
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");
        DeleteRecord deleteRecord = new DeleteRecord().getInstance(activity);
        AlertDialogCustom.showQuestionDialog(activity, activity.getString(R.string.yes), activity.getString(R.string.no), "Are you sure you want to delete ? ", "", new AlertDialogCustom.AlertDialogClickListener() {
            @Override
            public void positiveClickListener() {
                // The progress dialog is shown only after the user confirms, and every response
                // path dismisses it.
                AlertDialogCustom.showProgressDialog(activity, "Please wait ...", false);
                deleteRecord.deleteRecord(activity, module_name, record_id, new DeleteRecord.VolleyResponseListener() {
                    @Override
                    public void onError(String message) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            AlertDialogCustom.dismissDialog(activity);
                            com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                        });
                    }

                    @Override
                    public void onResponse(String resObj) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty or "null" body is reported as an empty response and is
                                // not parsed.
                                if (resObj.isEmpty() || resObj.equals("null")) {
                                    AlertDialogCustom.dismissDialog(activity);
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                } else {
                                    try {
                                        AlertDialogCustom.dismissDialog(activity);
                                        JSONObject jsonObject = new JSONObject(resObj);
                                        if (jsonObject.get("status").equals(200)) {

                                            if (jsonObject.has("error_message")) {
                                                AlertDialogCustom.dismissDialog(activity);
                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                            } else {
                                                // The caller is notified before the toast, and
                                                // "isSaved" is set so other screens can tell that
                                                // data changed. jsonObject.getString("message")
                                                // throws if the key is absent, and the catch below
                                                // then shows the generic error.
                                                volleyResponseListener1.onResponse(true);
                                                ToastMsgCustom.ShowSuccessMsg(activity, jsonObject.getString("message"));
                                                myPreference.saveBooleanData("isSaved", true);
                                            }
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.create_failed);
                                        }
                                    } catch (JSONException e) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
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
                // Declining only dismisses. No request is made and the listener is never called.
                AlertDialogCustom.dismissDialog(activity);
            }
        });
    }
}
