/*
 * Shows the device's call history split by SIM and lets the user sync selected calls to the CRM.
 * onCreate applies the saved theme, language and optional screenshot blocking, then loads the SIM
 * list once call permission is held. getCallLogsData records each SIM's subscription id, slot and
 * profile number, and adds one bottom-navigation item per SIM plus a combined item when there are
 * exactly two. Every tab choice goes through callFragment, which builds a fresh list fragment and
 * keeps it in a field. The toolbar sync action reads the selection from that fragment, checks the
 * profile number and selection size, asks for confirmation and hands the calls to a background
 * service.
 */
package com.valneza.telecaller.calllogs;

import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.services.ServiceManager;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallSyncMainActivity extends AppCompatActivity {
    /**
     * The list fragment last created by callFragment. CallSync reads the selected SIM and calls
     * from it, and shows the no-SIM warning while it is still null.
     */
    private SyncSelectedCallListFragment syncSelectedCallListFragment;
    private TextView empty_view;
    private BottomNavigationView bottomNavigationView;
    /**
     * Subscription ids of the first and second entries in the SIM list; they stay 0 when that SIM
     * is absent.
     */
    private int subscriptionId1 = 0, subscriptionId2 = 0;
    /**
     * One-based slot numbers (slot index + 1), used to look up the phone number saved in the user
     * profile.
     */
    private int simSlot1 = 1, simSlot2 = 2;
    /**
     * Profile numbers for each SIM. They are empty when none is saved, and callFragment copies
     * number1 into number2 when the second is empty.
     */
    private String number1 = "", number2 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MySharedPreference mySharedPreference = MySharedPreference.getInstance(this);
        // The saved theme is set before setContentView, so the layout inflates with it.
        setTheme(mySharedPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.activity_callsyncmain);
        if (mySharedPreference.getBooleanData("APP_SCREEN_SECURED"))      //****Used for app screen shot prevention*****
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        AskPermission askPermission = AskPermission.getInstance();
        CheckConfig.Companion.applyStatusBarColor(this);

        // Enabled from the start, so back always closes this screen; the toolbar navigation icon
        // reuses the same callback.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle back button press
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(callback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Call's History");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15));
        toolbar.setNavigationOnClickListener(view -> callback.handleOnBackPressed());
        empty_view = findViewById(R.id.empty_view);
        bottomNavigationView = findViewById(R.id.navigation);

        // With permission already held, the list loads at once; otherwise it loads only after
        // every requested permission is granted.
        if (askPermission.CheckPermission(this, Constant.PERMISSION_CALL)) {
            getCallLogsData();
        } else {
            askPermission.requestPermissions(this, askPermission.returnPermissionArray(Constant.PERMISSION_CALL), getActivityResultRegistry(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // An empty result map, such as from a dismissed request, leaves the screen
                    // unchanged.
                    if (!result.isEmpty()) {
                        // If any permission is denied, the rationale helper runs and the warning
                        // replaces the list.
                        if (!result.containsValue(false)) {// all permissions granted
                            getCallLogsData();
                        } else {

                            Utils.getArrayForRationalPermissionsCheck(CallSyncMainActivity.this, result);
                            empty_view.setVisibility(View.VISIBLE);
                            empty_view.setText("Warning ! \n Call Log permission is required to use this feature. You can grant them in app settings.");
                        }
                    }

                }
            });


        }
    }

    /**
     * Only the first two list positions are told apart. Index 0 fills the SIM 1 fields, and every
     * later index writes the SIM 2 fields, so with three entries the third one's values are kept.
     */
    private void getCallLogsData() {
        List<SubscriptionInfo> subscriptionInfoArrayList = CallLogSingleton.Companion.getSubscriptionInfo(this);

        if (subscriptionInfoArrayList != null) {
            empty_view.setVisibility(View.GONE);
            int n = subscriptionInfoArrayList.size();
            for (int i = 0; i < n; i++) {
                SubscriptionInfo subscriptionInfo = subscriptionInfoArrayList.get(i);
                if (i == 0) {
                    subscriptionId1 = subscriptionInfo.getSubscriptionId();
                    String SIM1_Name = CallLogSingleton.Companion.simLabelName(subscriptionInfo);
                    // Slot index is zero-based; slot index 0 gives simSlot1 = 1 for the profile
                    // lookup.
                    simSlot1 = subscriptionInfo.getSimSlotIndex() + 1;
                    number1 = CallLogSingleton.Companion.numberBasedSimFromUserProfile(this, simSlot1, "phone_number");
                    bottomNavigationView.getMenu().findItem(R.id.action_sim1).setTitle(SIM1_Name).setIcon(R.drawable.ic_sim).setVisible(true);
                    // With a single SIM, its list is opened directly and its tab is marked
                    // selected.
                    if (n == 1) {
                        callFragment(1);
                        bottomNavigationView.setSelectedItemId(R.id.action_sim1);
                        bottomNavigationView.getMenu().findItem(R.id.action_sim1).setChecked(true);
                        bottomNavigationView.invalidate();
                    }
                } else {
                    subscriptionId2 = subscriptionInfoArrayList.get(i).getSubscriptionId();
                    simSlot2 = subscriptionInfo.getSimSlotIndex() + 1;
                    number2 = CallLogSingleton.Companion.numberBasedSimFromUserProfile(this, simSlot2, "phone_number");
                    String SIM2_Name = CallLogSingleton.Companion.simLabelName(subscriptionInfoArrayList.get(i));
                    bottomNavigationView.getMenu().findItem(R.id.action_sim2).setTitle(SIM2_Name).setIcon(R.drawable.ic_sim).setVisible(true);

                }
            }

            // With exactly two SIMs, the combined tab is shown and opened as the default view.
            if (n == 2) {

                bottomNavigationView.getMenu().findItem(R.id.action_both_sim).setIcon(R.drawable.ic_sim).setVisible(true);
                callFragment(3);
                bottomNavigationView.setSelectedItemId(R.id.action_both_sim);
                bottomNavigationView.getMenu().findItem(R.id.action_both_sim).setChecked(true);
                bottomNavigationView.invalidate();
            }
            // The listener is attached after the default selection, so setSelectedItemId above
            // does not trigger a second callFragment.
            bottomNavigationView.setOnItemSelectedListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.action_sim1:
                        callFragment(1);
                        return true;
                    case R.id.action_sim2:
                        callFragment(2);
                        return true;
                    case R.id.action_both_sim:
                        callFragment(3);
                        return true;
                }
                // Items other than the three SIM tabs are not selected.
                return false;
            });
        } else {
            // A null SIM list hides the navigation, so no fragment is created and syncing later
            // shows the no-SIM warning.
            bottomNavigationView.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
            empty_view.setText(getResources().getString(R.string.no_sim_found));
        }

        // The tour is shown only while the navigation is visible, and its completion callback does
        // nothing.
        if (bottomNavigationView.getVisibility() == View.VISIBLE) {
            AppTourSingleton.Companion.showMaterialPromptForRectangle(this,
                    bottomNavigationView,
                    getString(R.string.lv_sync_call_Title_bottomNavigate),
                    getString(R.string.lv_sync_call_Message_bottomNavigate),
                    () -> {
                    });
        }
    }

    /**
     * sim is 1, 2 or 3, where 3 means both SIMs. The bundle keys differ per case: case 3 sends
     * both subscription ids and numbers under the plain and "2" keys.
     */
    private void callFragment(int sim) {
        Bundle bundle = new Bundle();
        if (sim == 1) {
            bundle.putInt("sim", 1);
            bundle.putInt("SubscriptionId", subscriptionId1);
            bundle.putString("mobile_number", number1);
        } else if (sim == 2) {
            // When no number is saved for SIM 2, number1 is copied into the field itself. From
            // then on SIM 2 is passed SIM 1's number in every later call.
            if (number2.isEmpty()) {
                number2 = number1;
            }
            bundle.putInt("sim", 2);
            bundle.putInt("SubscriptionId", subscriptionId2);
            bundle.putString("mobile_number", number2);
            bundle.putString("mobile_number2", number2);
        } else if (sim == 3) {
            if (number2.isEmpty()) {
                number2 = number1;
            }
            bundle.putInt("sim", 3);
            bundle.putInt("SubscriptionId2", subscriptionId2);
            bundle.putString("mobile_number2", number2);
            bundle.putInt("SubscriptionId", subscriptionId1);
            bundle.putString("mobile_number", number1);
        }

        // A new fragment is made for every tab change, and the field is updated so CallSync always
        // reads the one on screen.
        syncSelectedCallListFragment = new SyncSelectedCallListFragment();

        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        if (syncSelectedCallListFragment != null)
            ft.replace(R.id.content, syncSelectedCallListFragment);

        // Arguments are set before commit, so the fragment has them when it is attached.
        syncSelectedCallListFragment.setArguments(bundle);
        ft.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sync item uses a custom action view, so its click is wired to that view. If the item
        // has no action view, nothing is attached here.
        getMenuInflater().inflate(R.menu.adapter_option_menu, menu);
        FrameLayout rootView =
                (FrameLayout) menu.findItem(R.id.sync_to_crm).getActionView();
        if (rootView != null) {
            rootView.setOnClickListener(v -> CallSync());

        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks that a profile number exists for the chosen SIM and that the selection size is within
     * range, then confirms with the user before syncing.
     */
    private void CallSync() {
        if (!isDestroyed()) {

            if (syncSelectedCallListFragment != null) {
                int selectedSIM = syncSelectedCallListFragment.getSelectedSIM();
                // Slot choice: a selected SIM of 2 uses simSlot2, while 1 or the combined view 3
                // uses simSlot1. For example, on the combined tab the SIM 1 number is checked.
                int sim = selectedSIM == 2 ? simSlot2 : simSlot1;
                String userMobileNumber = CallLogSingleton.Companion.numberBasedSimFromUserProfile(this, sim, "phone_number");
                final ArrayList<CallogsList> selectedData = syncSelectedCallListFragment.getSelected();
                int selectedSize = selectedData.size();
                // An empty number means none is saved for that slot. The user is asked for one,
                // and nothing is synced in this pass.
                if (userMobileNumber.isEmpty()) {
                    Utils.EnterNumberForCallSMSLog(this, selectedSIM, new Utils.Alertdialog_Click() {
                        @Override
                        public void ClickOnYes(String Umobile_Number, EditText editText) {

                            Utils.saveUserDetails(CallSyncMainActivity.this, Umobile_Number, sim, new Utils.NumberSaveOnProfile() {
                                @Override
                                public void OnSaveEvent(String mobileNumber) {
                                    // The calls are listed again so that they carry the saved number.
                                    getCallLogsData();
                                }

                                @Override
                                public void OnErrorEvent(String mobileNumber) {// No Need Change here

                                }
                            });
                        }

                        @Override
                        public void ClickOnNo() {
                            AlertDialogCustom.showDialog(CallSyncMainActivity.this, getResources().getString(R.string.warning), getString(R.string.configure_your_phone), "MESSAGE_WARNING_TYPE");
                        }
                    });
                } else {
                    if (selectedSize > 0) {
                        // The limit is inclusive: 500 selected calls proceed, and 501 only shows
                        // the warning.
                        if (selectedSize > 500) {
                            AlertDialogCustom.showDialog(this, getString(R.string.warning), getString(R.string.max_length_count), "MESSAGE_WARNING_TYPE");
                        } else {
                            AlertDialogCustom.showQuestionDialog(this, "Continue", "Cancel", "Sync with CRM", selectedSize + " " + getString(R.string.selected_number_details_msg), new AlertDialogCustom.AlertDialogClickListener() {
                                @Override
                                public void positiveClickListener() {

                                    // The progress dialog opened here is dismissed again inside
                                    // SyncCalls on every path.
                                    AlertDialogCustom.showProgressDialog(CallSyncMainActivity.this, "Getting calls logs history from device.");
                                    SyncCalls(selectedData);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(CallSyncMainActivity.this);

                                }
                            });
                        }
                    } else
                        AlertDialogCustom.showDialog(this, getResources().getString(R.string.warning), getString(R.string.select_one_number_for_sync_msg), "MESSAGE_WARNING_TYPE");

                }
            } else {
                ToastMsgCustom.ShowWarningMsg(this, R.string.no_sim_found);
            }

        }
    }

    /**
     * Needs a network connection and no running sync service. The list is handed to the service as
     * a Serializable under "calllogs", along with a "from" label.
     */
    private void SyncCalls(ArrayList<CallogsList> list) {
        if (Utils.isNetworkAvailable(this)) {
            if (!list.isEmpty() && list.size() > 0) {
                AlertDialogCustom.dismissDialog(this);
                // Only one sync can run at a time; a second request while the service runs only
                // shows a notice.
                if (!ServiceManager.Companion.isMyServiceRunning(SyncCallLogAPICallService.class, this)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", getResources().getString(R.string.sync_selected_numbers));
                    bundle.putSerializable("calllogs", list);
                    ServiceManager.Companion.startBackGroundService(SyncCallLogAPICallService.class, bundle, this);
                } else {
                    AlertDialogCustom.showDialog(this, " Alert !", " Call Syncing in progress. Please wait a few minutes before attempting to sync again.", "MESSAGE_WARNING_TYPE");
                }

            } else {
                // Dialogs are shown only while the activity is alive, since they need a live
                // window.
                if (!isDestroyed()) {
                    AlertDialogCustom.dismissDialog(this);
                    AlertDialogCustom.showDialog(this, getResources().getString(R.string.warning), getString(R.string.select_one_number_for_sync_msg), "MESSAGE_WARNING_TYPE");
                }
            }
        } else {
            if (!isDestroyed()) {
                AlertDialogCustom.dismissDialog(this);
                Utils.Call_Snackbar(this, getString(R.string.no_internet_desc));
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any open dialog is dismissed when the screen stops, so none stays attached to an
        // activity that is no longer visible.
        AlertDialogCustom.dismissDialog(this);
    }
}
