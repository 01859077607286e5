package com.valneza.telecaller.util;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.R;
import com.valneza.telecaller.calllogs.CallSMSSettingActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers. The two static fields are shared by every caller and are overwritten
 * on each call that sets them.
 */
public class Utils {



    private static MySharedPreference myPreference;
    private static String url;

    /**
     * Checks whether the "Call" module is known to the dynamic form store. This check is not
     * read-only: when the module is missing, it clears every calling and call-logging preference
     * before returning false. Any later preference check therefore sees all of these flags off
     * until they are saved again.
     */
    public static boolean CheckIfCallModuleExists(Context activity) {
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);

        String moduleName = dbDynamicForm.getModuleName("Call", "module_name", "module_name");
        if (moduleName == null || moduleName.isEmpty()) {


            // Reset calling and call logging settings
            myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false);
            myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false);
            myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1", false);
            myPreference.saveBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2", false);
            myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_1", false);
            myPreference.saveBooleanData("LOG_ALL_CALLS_SIM_2", false);
            myPreference.saveBooleanData("IS_SYNAPSE_CALLING_ENABLED", false);
            myPreference.saveBooleanData("IS_DEVICE_CALLING_ENABLED", false);
            myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", false);

            // Returns false only after the reset, so callers that branch on this result run with
            // the cleared flags.
            return false;

        } else {
            return true;

        }

    }


    /**
     * Entry point for dialling from a record. The verified number, Phone, is passed only to the
     * calling-services menu. Every other route passes OriginalNumber as given. The outer check
     * blocks everything else until the permission for code 2 is granted; that first tap only
     * requests it and does not dial.
     */
    public static void ClickToDialPhone(Activity activity, String phoneNumber, String OriginalNumber, String module_name, String record_id) {

        myPreference = MySharedPreference.getInstance(activity);



        AskPermission askPermission = AskPermission.getInstance();
        if (!askPermission.CheckPermission(activity, 2)) {
            askPermission.TakePermission(activity, 2);
        } else {

            // Null is turned into an empty string here so the verification call and the menu
            // always receive a non-null value.
            String Phone = phoneNumber == null ? "" : phoneNumber;

            Phone = CheckConfig.Companion.getPhoneNumberVerified(Phone);

            // This call may reset the calling preferences, so it must run before any of the
            // preference reads below.
            Boolean IsCallModuleAdded = CheckIfCallModuleExists(activity);

            if (IsCallModuleAdded) {


                if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {

                    // When call directing is on, the menu is shown every time. It also needs the
                    // overlay permission (code 7), because its dialog is opened as an overlay
                    // window.
                    if (myPreference.getBooleanDataTrue("IS_CALL_DIRECTING_ENABLE")) {
                        if (!AskPermission.getInstance().CheckPermission(activity, 7)) {
                            AlertDialogCustom.showWarningDialog(activity, "Settings", "Cancel", "Warning", "Display Overlay Permission is required to receive Call Directing Menu.", false, new AlertDialogCustom.AlertDialogClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                    @SuppressLint("InlinedApi")
                                    Intent settintActivity = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(settintActivity);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            });
                        } else {
                            CallingServicesMenu(activity, Phone, OriginalNumber, module_name, record_id);
                        }
                    } else {
                        if (myPreference.getBooleanData("CALL_CHOICE_CHECKBOX")) {
                            // A ticked "remember choice" box with no saved choice falls back to
                            // the default calling type chosen in the menu.
                            if (myPreference.getData("KEY_CALLING_CHOICE") == null || myPreference.getData("KEY_CALLING_CHOICE").equals("")) {
                                SetDefaultCalling(activity, OriginalNumber, module_name, record_id);
                            } else {

                                String DefaultCallingMethod = myPreference.getData("KEY_CALLING_CHOICE");

                                // A saved device-call choice is used only while device calling is
                                // still enabled. Otherwise the saved value goes to the calling
                                // service, even if it is "Device Phone Call".
                                if (DefaultCallingMethod.equals("Device Phone Call") && myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
                                    // Device dialling goes ahead only if at least one per-SIM ask
                                    // or log option is on. Otherwise the user is sent a snackbar
                                    // pointing to the call log settings.
                                    if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                        checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                                    } else {
                                        CallLogInAppEnabling(activity, activity.getString(R.string.enable_calllogging_notification), activity.getString(R.string.Settings), ContextCompat.getColor(activity, R.color.red_app), ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.white));
                                    }

                                } else {
                                    ViaCallingService(activity, OriginalNumber, DefaultCallingMethod, module_name, record_id);
                                }
                            }
                        } else {
                            SetDefaultCalling(activity, OriginalNumber, module_name, record_id);
                        }
                    }

                } else {
                    // With service calling off, logging all calls on either SIM dials straight
                    // away, without checking whether device calling is enabled.
                    if (myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2")) {
                        checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                    } else {
                        if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
                            if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                            } else {
                                CallLogInAppEnabling(activity, activity.getString(R.string.enable_calllogging_notification), activity.getString(R.string.Settings), ContextCompat.getColor(activity, R.color.red_app), ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.white));
                            }
                        } else {
                            checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                        }
                    }
                }

            } else {
                checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);

            }


        }
    }

    /**
     * Dials only when the permission for code 2 is already granted. Otherwise it just asks for it,
     * and the user must start the call again.
     */
    public static void checkPermissionBeforeCalling(Activity activity, String phoneNumber, String module_name, String record_id) {

        AskPermission askPermission = AskPermission.getInstance();
        if (askPermission.CheckPermission(activity, 2)) {
            IntentActions.Companion.dialContactPhone(activity, phoneNumber, module_name, record_id);
        } else {
            askPermission.TakePermission(activity, 2);
        }

    }

    /**
     * Uses the DEFAULT_CALLING_TYPE that the menu stores. An empty or missing value, or "Device
     * Phone Call", dials on the device.
     */
    public static void SetDefaultCalling(Activity activity, String phoneNumber, String module_name, String record_id) {
        MySharedPreference myPreference = MySharedPreference.getInstance(activity);

        if (myPreference.getData("DEFAULT_CALLING_TYPE") == null || myPreference.getData("DEFAULT_CALLING_TYPE").equals("")) {
            checkPermissionBeforeCalling(activity, phoneNumber, module_name, record_id);
        } else {
            String DefaultCallingMethod = myPreference.getData("DEFAULT_CALLING_TYPE");
            if (DefaultCallingMethod.equals("Device Phone Call")) {
                checkPermissionBeforeCalling(activity, phoneNumber, module_name, record_id);
            } else {
                ViaCallingService(activity, phoneNumber, DefaultCallingMethod, module_name, record_id);
            }
        }
    }

    /**
     * Shows a coloured snackbar for 4000 ms whose action opens the call/SMS settings screen. An
     * empty action label shows a plain info toast instead, with no link to settings.
     */
    public static void CallLogInAppEnabling(Activity activity, String SnacbarMessage, String ActionButton, int SnackBarColor, int ActionBarColor, int SnackBarTextColor) {
        myPreference = MySharedPreference.getInstance(activity);
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), SnacbarMessage, 4000);
        View view = snackbar.getView();
        view.setBackgroundColor(SnackBarColor);

        if (!ActionButton.isEmpty()) {
            snackbar.setActionTextColor(ActionBarColor);
            snackbar.setAction(ActionButton, v -> {
                Intent i = new Intent(activity, CallSMSSettingActivity.class);
                i.putExtra("from", "setting");
                activity.startActivity(i);
            });

            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setTextColor(SnackBarTextColor);

            snackbar.show();
        } else {
            ToastMsgCustom.ShowInfoMsg(activity, SnacbarMessage);
        }
    }

    /**
     * Looks up the display label for a service key. The key is trimmed before comparing, so " abc"
     * matches "abc". An unknown key gives "", so several unknown keys all end up under the same ""
     * label.
     */
    public static String GetCallingServiceLabel(String type, LinkedHashMap<String, String> SynapseCallEnabledList) {

        for (Map.Entry<String, String> entry : SynapseCallEnabledList.entrySet()) {

            String key = entry.getKey();

            String value = entry.getValue();

            if (key.equals(type.trim())) {

                return value;
            }
        }
        return "";
    }

    /**
     * Builds the "call via" chooser from the stored service list and the services known in the dom
     * list. Any exception inside is only printed, so a failure shows nothing to the user.
     */
    public static void CallingServicesMenu(final Activity activity, final String phoneNumber, String OriginalNumber, String module_name, String record_id) {


        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);

        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");


        // Keyed by label and mapping to the service key. Two services with the same label keep
        // only the last one added. ArrayMap orders keys by hash, not by insertion, so TYPES[0] is
        // not always the first service stored.
        ArrayMap<String, String> Calling_Services_Found = new ArrayMap<>();


        String Calling_Services = myPreference.getData("CALLING_SERVICES_TYPE");


        try {


            LinkedHashMap<String, String> synapseCallEnabledList = dbDynamicForm.getDomListValueKey(Constant.SYNAPSE_DOM_LIST);

            if (Calling_Services == null) {
                Calling_Services = "";
            }

            //split List
            if (Calling_Services.contains("[")) {
                // Strips list brackets so a stored string such as "[a, b]" becomes "a, b", then
                // splits into "a" and " b".
                Calling_Services = Calling_Services.replaceAll("\\[", "").replaceAll("]", "");
            }


            if (Calling_Services.contains(",")) {
                List<String> items = Arrays.asList(Calling_Services.split(","));
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null && !items.get(i).equals("")) {
                        //Get CallingService Label
                        Calling_Services_Found.put(GetCallingServiceLabel(items.get(i), synapseCallEnabledList), items.get(i));
                    }
                }
            } else {

                // A single value, including an empty one, is still added. An empty stored list
                // therefore yields one entry whose label is "".
                Calling_Services_Found.put(GetCallingServiceLabel(Calling_Services.trim(), synapseCallEnabledList), Calling_Services.trim());
            }

            if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED")) {
                // The device option uses the same text as label and value, which the later equals
                // checks rely on.
                Calling_Services_Found.put("Device Phone Call", "Device Phone Call");
            }


            String[] TYPES = Calling_Services_Found.keySet().toArray(new String[0]);


            if (TYPES.length > 0) {

                //Base view for alertDialog
                View dialog_view = LayoutInflater.from(activity)
                        .inflate(R.layout.calling_options_menu, null);

                CheckBox checkBox = dialog_view.findViewById(R.id.checkBox);
                Button btnCancel = dialog_view.findViewById(R.id.btnCancel);
                Button btnCall = dialog_view.findViewById(R.id.btnCall);

                String MySavedDefaultCallingMethod = "";

                final String[] DefaultCallingMethod = {""};
                if (myPreference.getBooleanData("CALL_CHOICE_CHECKBOX")) {
                    if (myPreference.getData("KEY_CALLING_CHOICE") != null && !myPreference.getData("KEY_CALLING_CHOICE").equals("")) {
                        MySavedDefaultCallingMethod = myPreference.getData("KEY_CALLING_CHOICE");
                        DefaultCallingMethod[0] = MySavedDefaultCallingMethod;
                        checkBox.setChecked(true);
                    } else {
                        // With no saved choice, the first key in map order becomes the preselected
                        // method.
                        MySavedDefaultCallingMethod = getValueFromKey(Calling_Services_Found, TYPES[0]);
                        checkBox.setChecked(false);
                    }
                } else {
                    MySavedDefaultCallingMethod = getValueFromKey(Calling_Services_Found, TYPES[0]);
                    // Store the first option as the default calling type
                    myPreference.saveData("DEFAULT_CALLING_TYPE", MySavedDefaultCallingMethod);

                    if (myPreference.getBooleanData("IS_CALL_DIRECTING_ENABLE")) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked((myPreference.getData("KEY_CALLING_CHOICE") == null) || (myPreference.getData("KEY_CALLING_CHOICE").equals("")));
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

                // Set custom View
                builder.setView(dialog_view);

                builder.setIcon(R.mipmap.ic_launcher);

                // The dialog cannot be cancelled by touching outside it
                builder.setCancelable(false);

                String header_title = "Choose Option for Calling Via";

                builder.setTitle(header_title);
                builder.setCustomTitle(getAlertHeaderView(header_title, activity));

                // Gives -1 when the preselected value is not among the options, and the list then
                // starts with nothing checked. SELECTED_CallingMethod still holds that value until
                // the user taps an item.
                int checkedItem = new ArrayList<>(Calling_Services_Found.values()).indexOf(MySavedDefaultCallingMethod);

                final String[] SELECTED_CallingMethod = {MySavedDefaultCallingMethod};


                // One-element arrays let the lambdas update the selection despite Java's
                // effectively-final rule.
                builder.setSingleChoiceItems(TYPES, checkedItem, (dialog, which) -> SELECTED_CallingMethod[0] = getValueFromKey(Calling_Services_Found, TYPES[which]));

                // Create the AlertDialog object
                AlertDialog dialog = builder.create();

                // The window is typed as an overlay so it can appear over other apps. From API 26,
                // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE, and both depend on the overlay
                // permission checked below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (dialog.getWindow() != null) {

                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }
                } else {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                    }

                }

                // Without any known service labels, only a telephony error is shown and the
                // chooser never opens, even though the options were built.
                if (synapseCallEnabledList == null || synapseCallEnabledList.isEmpty()) {
                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.telephony_error), activity.getResources().getString(R.string.telephony_error_msg), "MESSAGE_WARNING_TYPE");
                } else {
                    if (AskPermission.getInstance().CheckPermission(activity, 7)) {
                        dialog.show();
                    } else {
                        // Only requests the permission. The dialog is not shown afterwards, so the
                        // user has to trigger the menu again.
                        AskPermission.getInstance().TakePermission(activity, 7);
                    }

                }


                // Ticking or unticking saves straight away. Ticking stores the selection current
                // at that moment and turns call directing off. Unticking turns directing back on
                // but leaves the old KEY_CALLING_CHOICE in place.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    if (isChecked) {
                        myPreference.saveData("KEY_CALLING_CHOICE", SELECTED_CallingMethod[0]);
                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                    } else {

                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", false);
                    }
                });

                // "FROM_SETTINGS" in place of a number opens the menu only to set the preference.
                // Done saves and closes without calling, and Cancel is hidden.
                if (phoneNumber.equals("FROM_SETTINGS")) {
                    btnCall.setText("Done");
                    btnCall.setOnClickListener(v -> {

                        if (checkBox.isChecked()) {
                            myPreference.saveData("KEY_CALLING_CHOICE", SELECTED_CallingMethod[0]);
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        } else {
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", false);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        }
                        dialog.dismiss();
                    });
                    btnCancel.setVisibility(View.INVISIBLE);

                } else {
                    btnCall.setOnClickListener(v -> {

                        // Uses the same SIM ask/log rule as direct dialling before a device call.
                        if (SELECTED_CallingMethod[0].equals("Device Phone Call")) {
                            if (myPreference.getBooleanData("ASK_EVERYTIME_SIM_1") || myPreference.getBooleanData("ASK_EVERYTIME_SIM_2") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_1") || myPreference.getBooleanData("LOG_ALL_CALLS_SIM_2") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_1") || myPreference.getBooleanData("LOG_CRM_NUMBERS_ONLY_SIM_2")) {
                                checkPermissionBeforeCalling(activity, OriginalNumber, module_name, record_id);
                            } else {
                                CallLogInAppEnabling(activity, activity.getString(R.string.enable_calllogging_notification), activity.getString(R.string.Settings), ContextCompat.getColor(activity, R.color.red_app), ContextCompat.getColor(activity, R.color.white), ContextCompat.getColor(activity, R.color.white));
                            }

                        } else {
                            ViaCallingService(activity, OriginalNumber, SELECTED_CallingMethod[0], module_name, record_id);
                        }


                        // Saves again on the button so the final selection is stored even if the
                        // checkbox was ticked before the user changed the item.
                        if (checkBox.isChecked()) {
                            myPreference.saveData("KEY_CALLING_CHOICE", SELECTED_CallingMethod[0]);
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        } else {
                            myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", false);
                            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        }
                        dialog.dismiss();
                    });


                    btnCancel.setOnClickListener(v -> dialog.dismiss());
                }


            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "No Calling Options Found...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A service call needs the user's mobile number from the profile. If it is missing, the user
     * is asked for it, and the call is placed only after the number is saved.
     */
    public static void ViaCallingService(final Activity activity, final String PhoneNumber, final String CallingServiceSelected, final String module_name, final String record_id) {


        myPreference = MySharedPreference.getInstance(activity);

        String MobileNumberFromProfile = myPreference.getData("LOGIN_PHONE_MOBILE");

        if ((MobileNumberFromProfile == null) || (MobileNumberFromProfile.equals(""))) {

            EnterNoInProfileForCallSMSLog(activity, activity.getResources().getString(R.string.title_synapse_call), new AlertdialogClick() {
                @Override
                public void ClickOnYes(String title, EditText phoneNumberTextfield) {
                    saveUserDetails(activity, String.valueOf(phoneNumberTextfield.getText()), 1, new NumberSaveOnProfile() {
                        @Override
                        public void OnSaveEvent(String message) {

                            CallServiceURL(activity, PhoneNumber, CallingServiceSelected, module_name, record_id);

                        }

                        @Override
                        public void OnErrorEvent(String message) {

                            AlertDialogCustom.showDialog(activity, "", activity.getResources().getString(R.string.update_phNum_error), "MESSAGE_ERROR_TYPE");
                        }

                    });


                }

                @Override
                public void ClickOnNo() {

                    // Declining the prompt ends the flow without calling.
                    AlertDialogCustom.showDialog(activity, "", "Mobile Number is required for making Synapse Call.", "MESSAGE_ERROR_TYPE");

                }
            });

        } else {

            CallServiceURL(activity, PhoneNumber, CallingServiceSelected, module_name, record_id);
        }
    }

    public interface AlertdialogClick {
        void ClickOnYes(String title, EditText editText);

        void ClickOnNo();
    }

    public interface NumberSaveOnProfile {
        void OnSaveEvent(String message);

        void OnErrorEvent(String message);
    }

    /**
     * Linear scan returning the value for an exact key match, or "" when nothing matches.
     */
    public static String getValueFromKey(ArrayMap<String, String> hm, String Key) {


        for (Map.Entry<String, String> entry : hm.entrySet()) {

            String key = entry.getKey();

            String value = entry.getValue();

            if (key.equals(Key)) {
                return value;
            }
        }
        return "";
    }


}
