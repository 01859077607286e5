package com.valneza.telecaller.list;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.services.Accessibility;
import com.valneza.telecaller.services.FloatingWindow;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static state survives the fragment being recreated, so a running pause countdown and the batch
 * counter can be picked up again in onResume.
 */
@SuppressWarnings("deprecation")
public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener {
    private static String WHATSAPP_STATUS = "Pending";
    /**
     * Only one pause countdown exists at a time; startTimer replaces it and stopTimer cancels it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Milliseconds left on the pause countdown, written on every tick so onResume can restart the
     * timer from the same point.
     */
    private static long automationRemaining = 0;
    private static boolean countDownTimerRunning = false;
    /**
     * Snapshot of the adapter rows taken when automation starts.
     */
    public static ArrayList<LinkedHashMap> list = null;
    /**
     * Starts at 1 and is reset to 1 both when automation starts and when it stops.
     */
    static int pauseCounter = 1;
    private AskPermission askPermission;
    private CoordinatorLayout main_relative;
    private String moduleName;
    private TextView txt_automation_timer;
    private LinearLayout automationLayout;
    private CheckBox batches_checkbox;
    private ListAdapter moduleListAdapter;
    private DBDynamicForm dbDynamicForm;
    private MySharedPreference myPreference;
    private MenuItem view;
    /**
     * Number of messages handed to sendNext since the current automation run started.
     */
    private int counter = 0;
    private int executionNumberValue;
    private int pauseMinutes;
    private int pauseNumberValue;
    private int autoDialerInterval = 0;

    /**
     * Checks the bottom sheet inputs in a fixed order and stops at the first failure: message
     * count, interval, batch size, batch pause, permissions, batch size against message count,
     * then accessibility service status. Only when every check passes are the settings saved and
     * the first message sent.
     */
    private void startWhatsappAutomation(EditText edt_whatsapp_interval, EditText executionNumber, EditText pauseNumber, EditText pauseMin, BottomSheetDialog mBottomSheetDialog) {
        boolean isServiceEnabled = Accessibility.bGetServiceStatus();
        if (getActivity() != null) {
            if (moduleListAdapter != null && moduleListAdapter.getCount() > 0) {
                executionNumberValue = 0;
                // An empty count or the text "0" is rejected here, so executionNumberValue is
                // always positive past this point.
                if (executionNumber != null && !executionNumber.getText().toString().isEmpty() && !executionNumber.getText().toString().equals("0")) {
                    executionNumberValue = Integer.parseInt(executionNumber.getText().toString().trim());
                    int interval;
                    if (edt_whatsapp_interval != null) {
                        try {
                            // Text that is not a number becomes 0, which then fails the minimum
                            // interval check below.
                            interval = Integer.parseInt(edt_whatsapp_interval.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            interval = 0;
                        }
                    } else {
                        // With no interval field, the minimum of 8 is assumed so the check below
                        // passes.
                        interval = 8;
                    }
                    if (interval < 8) {
                        edt_whatsapp_interval.requestFocus();
                        edt_whatsapp_interval.setError("Interval must be greater than 8");
                    } else if (batches_checkbox.isChecked() && pauseNumber != null && (pauseNumber.getText().toString().isEmpty() || pauseNumber.getText().toString().equals("0"))) {
                        pauseNumber.requestFocus();
                        pauseNumber.setError("Enter Message Count For Each Batch");
                    } else if (batches_checkbox.isChecked() && pauseMin != null && (pauseMin.getText().toString().isEmpty() || pauseMin.getText().toString().equals("0"))) {
                        pauseMin.requestFocus();
                        pauseMin.setError("Enter Minute Between Each Messages");
                    } else if (Utils.isAccessibilityOn(getActivity(), Accessibility.class) && askPermission.CheckPermission(getActivity(), 7)) {
                        // A batch larger than the total count would never fill, so it is rejected.
                        // For example, 10 messages with batches of 25 fails here.
                        if (batches_checkbox.isChecked() && pauseNumber != null && executionNumberValue < Integer.parseInt(pauseNumber.getText().toString())) {
                            ToastMsgCustom.ShowErrorMsg(getActivity(), "Number of message must be greater than batches count.");
                        } else if (!isServiceEnabled && Utils.isAccessibilityOn(getActivity(), Accessibility.class)) {
                            new AlertDialog.Builder(getActivity()).setTitle("Service Stopped").setMessage("Your Accessibility service has been stopped. \nPlease turn off App For TeleCaller Accessibility Permission and turn it on again.").setIcon(R.mipmap.ic_launcher).setPositiveButton("OK", (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                dialog.dismiss();
                            }).show();
                        } else {


                            ArrayList<LinkedHashMap> whatsappList = new ArrayList<>();
                            if (moduleListAdapter != null) {
                                whatsappList = moduleListAdapter.getList();
                            }

                            if (whatsappList.size() > 0) {
                                // Copy of the adapter rows taken before sending starts, because
                                // sendNext removes rows from the adapter as it goes.
                                list = new ArrayList<>(whatsappList);
                                if (list.size() > 0) {
                                    if (batches_checkbox.isChecked()) {
                                        // The fallbacks of 25 and 5 apply only when the fields are
                                        // null; the values are saved so a resumed run reads the
                                        // same batch settings.
                                        pauseNumberValue = Integer.parseInt(pauseNumber != null ? pauseNumber.getText().toString() : "25");
                                        pauseMinutes = Integer.parseInt(pauseMin != null ? pauseMin.getText().toString() : "5");
                                        myPreference.saveDataInt("KEY_PAUSE_NUMBER", pauseNumberValue);
                                        myPreference.saveDataInt("KEY_PAUSE_MINUTE", pauseMinutes);
                                    }
                                    // This flag tells onResume to continue the run after WhatsApp
                                    // returns to the app. Every stop path clears it.
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", true);
                                    myPreference.saveDataInt("KEY_EXECUTION_NUMBER", executionNumberValue);
                                    myPreference.saveDataInt("KEY_WHATSAPP_INTERVAL", Integer.parseInt(edt_whatsapp_interval != null ? edt_whatsapp_interval.getText().toString() : "8"));
                                    mBottomSheetDialog.dismiss();
                                    if (getActivity() != null) {
                                        ServiceManager.Companion.startBackGroundService(FloatingWindow.class, null, getActivity());
                                        // Keeps the screen on for the whole run; stopTimer clears
                                        // this flag.
                                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                    // Counters are reset before the first send so each run starts
                                    // counting from zero.
                                    counter = 0;
                                    pauseCounter = 1;
                                    sendNext();
                                } else {
                                    // With nothing to send, the floating window is stopped and the
                                    // started flag is cleared so onResume does not resume a run.
                                    mBottomSheetDialog.dismiss();
                                    if (getActivity() != null) {
                                        ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                    }
                                    if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                    }
                                }
                            } else {
                                mBottomSheetDialog.dismiss();
                                if (getActivity() != null) {
                                    ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                    if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                    }
                                }
                            }
                        }

                    } else {
                        ToastMsgCustom.ShowErrorMsg(getActivity(), "Please provide all permission first.");
                    }
                } else {
                    if (executionNumber != null) {
                        executionNumber.requestFocus();
                        executionNumber.setError("Enter Numbers Of Message To Send");
                    }
                }
            } else {
                ToastMsgCustom.ShowErrorMsg(getActivity(), "No Messages Available");
            }
        }
    }

    /**
     * The agreement checkbox state is saved, so a user who agreed once sees Continue enabled at
     * once.
     */
    private void AccessibilityPermissionDialog() {
        if (getActivity() != null) {

            View alert_dalog_accessibility = View.inflate(getActivity(), R.layout.accessbility_permission, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.accessibility_permission);
            builder.setMessage(R.string.accessibility_description);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setView(alert_dalog_accessibility);
            builder.setCustomTitle(Utils.getAlertHeaderView(getActivity().getString(R.string.accessibility_permission), getActivity()));

            AlertDialog dialog = builder.create();

            CheckBox checkbox = alert_dalog_accessibility.findViewById(R.id.checkbox);
            Button btn_positive = alert_dalog_accessibility.findViewById(R.id.positive);
            Button btn_negative = alert_dalog_accessibility.findViewById(R.id.negative);
            TextView terms_and_condition = alert_dalog_accessibility.findViewById(R.id.terms_and_condition);
            terms_and_condition.setMovementMethod(LinkMovementMethod.getInstance());
            terms_and_condition.setText(FromHtml.getHtmlBoldUnderLine(getActivity().getResources().getString(R.string.privacy_agreement), false, false));


            if (myPreference.getBooleanData("ACCESSIBILITY_IS_AGREED")) {
                btn_positive.setEnabled(true);
                checkbox.setChecked(true);
                btn_positive.setText("Continue");
            }
            // The positive button follows the checkbox, and the choice is saved on every change.
            checkbox.setOnCheckedChangeListener((compoundButton, b) -> {

                if (checkbox.isChecked()) {
                    btn_positive.setEnabled(true);
                    myPreference.saveBooleanData("ACCESSIBILITY_IS_AGREED", true);
                } else {
                    btn_positive.setEnabled(false);
                    myPreference.saveBooleanData("ACCESSIBILITY_IS_AGREED", false);
                }
            });


            btn_positive.setOnClickListener(v -> {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            });
            btn_negative.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();

        }
    }

    /**
     * The adapter list is the send queue. Each call takes row 0, removes it and sends it, so
     * repeated calls go through the rows in order. An empty queue ends the run unless batches are
     * on. No network also stops the run.
     */
    public void sendNext() {
        if (getActivity() != null) {
            if (Utils.isNetworkAvailable(getActivity())) {

                if (moduleListAdapter != null) {
                    ArrayList<LinkedHashMap> listData = moduleListAdapter.getList();
                    if (listData.size() > 0) {
                        try {
                            LinkedHashMap hashMap = listData.get(0);

                            // A row missing any of these keys throws here, and the outer catch
                            // stops the whole run.
                            String number = hashMap.get("whatsapp_number").toString();
                            String message = hashMap.get("description").toString();
                            String id = hashMap.get("id").toString();

                            String phoneNumberVerified = CheckConfig.Companion.getPhoneNumberVerified(number);


                            try {
                                if (moduleListAdapter != null) {
                                    // The row is removed before sending, so a send that fails is
                                    // not retried on the next call.
                                    moduleListAdapter.RemoveItem(0);
                                    moduleListAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            counter++;


                            // Each placeholder found in the message is filled in before the text
                            // is saved and sent.
                            for (String variables : Constant.WHATSAPP_VARIABLES) {
                                if (message.contains(variables)) {
                                    message = Utils.replaceItem(getContext(), message, variables);
                                }
                            }
                            try {
                                // The text and number are saved so other components can read the
                                // message in progress; onResume clears both.
                                myPreference.saveData("KEY_MESSAGE_DESCRIPTION", message);
                                myPreference.saveData("KEY_AUTOMATION_MESSAGE_NUMBER", number);
                                IntentActions.Companion.sendWhatsappMsg(getActivity(), moduleName, id, phoneNumberVerified, message);

                            } catch (Exception e) {
                                e.printStackTrace();

                                // A failed send is only logged. The run stays active and continues
                                // from onResume.
                                Map<String, Object> attributes_log = new HashMap<>();
                                attributes_log.put("Send_Message_Catch", e.getMessage());
                                UniversalSingletons.Companion.intercomEventCall(getActivity(), "Lat-App-Automation", attributes_log);

                            }
                        } catch (Exception e) {

                            Map<String, Object> attributes_log = new HashMap<>();
                            attributes_log.put("Automation_Catch", e.getMessage());
                            UniversalSingletons.Companion.intercomEventCall(getActivity(), "Lat-App-Automation", attributes_log);
                            if (getActivity() != null) {
                                ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                refreshAutomationItems();
                                ToastMsgCustom.ShowWarningMsg(getActivity(), "Something Went Wrong.");
                                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                }
                            }
                        }
                    } else {
                        refreshAutomationItems();
                        // With batches on, an empty queue does not clear the started flag or stop
                        // the floating window here.
                        if (!batches_checkbox.isChecked()) {
                            ToastMsgCustom.ShowInfoMsg(getActivity(), "Automation stopped.");
                            if (getActivity() != null) {
                                ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                                    myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                                }
                            }
                        }
                    }
                }
            } else {
                if (getActivity() != null) {
                    AlertDialogCustom.showDialog(getActivity(),
                            getActivity().getResources().getString(R.string.no_internet_title),
                            "Automation stopped due to No Internet Connectivity.",
                            "MESSAGE_WARNING_TYPE");

                    ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
                    if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                        myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
                    }
                }
            }
        }
    }

    /**
     * An empty message means the run ended with an error: a warning is shown and the list is
     * refreshed. Any other text is shown as a success message. The timer is stopped in both cases.
     */
    public void stopAutomation(String message) {
        try {
            if (!message.equals("")) {
                ToastMsgCustom.ShowSuccessMsg(getActivity(), message);
            } else {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "Automation stopped, something Went Wrong.");
                refreshAutomationItems();
            }
            stopTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets all run state: the started flag, the floating window, keep-screen-on, the countdown,
     * the timer display, pauseCounter and the saved remaining time.
     */
    private void stopTimer() {
        if (getActivity() != null) {
            if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED")) {
                myPreference.saveBooleanData("KEY_AUTOMATION_STARTED", false);
            }

            ServiceManager.Companion.stopBackGroundService(FloatingWindow.class, getActivity());
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (txt_automation_timer != null) {
                txt_automation_timer.setText("");
                automationLayout.setVisibility(View.GONE);
            }
            pauseCounter = 1;
            countDownTimerRunning = false;
            automationRemaining = 0;
            main_relative.setKeepScreenOn(false);
        }
    }

    /**
     * Counts down the pause between batches once per second. When it finishes it sends the next
     * message.
     */
    private void startTimer(long millisRemaining) {
        refreshAutomationItems();

        countDownTimer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Shows time left as hh:mm:ss. For example, 3725000 ms shows as 01:02:05.
                String hms = "Automation Paused For: " + String.format(Locale.US, "%02d:%02d:%02d",

                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),

                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),

                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                automationLayout.setVisibility(View.VISIBLE);
                txt_automation_timer.setText(hms);
                // Saved on every tick so onResume can restart the countdown with the time that was
                // left.
                automationRemaining = millisUntilFinished;
                countDownTimerRunning = true;
            }

            @Override
            public void onFinish() {
                if (txt_automation_timer != null) {
                    txt_automation_timer.setText("");
                    automationLayout.setVisibility(View.GONE);
                }

                countDownTimerRunning = false;
                automationRemaining = 0;
                // When the pause ends, the run continues with the next queued row.
                sendNext();
            }
        }.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the auto dialer together with the fragment so it does not keep running after
            // the view is gone.
            stopAutoDialer();
            AlertDialogCustom.dismissDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        setToolbarSubTitle();
        // The auto dialer starts 3 seconds after resume, not at once.
        new Handler().postDelayed(() -> {
            startAutoDialer(autoDialerInterval, false);
        }, 3000);
        if (myPreference.getBooleanData("isSaved")) {

            // Another screen saved a record, so the first page is reloaded once and the flag is
            // cleared.
            refreshItemsOfFirstPage(Constant.MAX_RESULT);
            myPreference.saveBooleanData("isSaved", false);
        }
        try {
            // Clears the message that was being sent before deciding whether to continue the run.
            myPreference.saveData("KEY_MESSAGE_DESCRIPTION", "");
            myPreference.saveData("KEY_AUTOMATION_MESSAGE_NUMBER", "");
            // A pause that was running is restarted from the time that was left. Otherwise a
            // started run continues in the mode chosen by the batches checkbox.
            if (!countDownTimerRunning) {
                if (myPreference.getBooleanData("KEY_AUTOMATION_STARTED") && batches_checkbox != null) {
                    if (batches_checkbox.isChecked()) {
                        automationWithBatches();
                    } else {
                        automationWithoutBatches();
                    }
                }
            } else {
                startTimer(automationRemaining);
            }

        } catch (Exception e) {
            // Any failure while resuming ends the run with the error message.
            stopAutomation("");
        }
        PermissionIcons();
        super.onResume();
    }

    private void setToolbarSubTitle() {
        try {
            if (getActivity() != null) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

                    String moduleSingular = dbDynamicForm.getModuleName(moduleName, "module_name", "module_plural");
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(moduleSingular);
                    // Only the Whatsapp module shows a status subtitle; other modules clear it.
                    if (moduleName.equals("Whatsapp")) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(WHATSAPP_STATUS);
                    } else {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
