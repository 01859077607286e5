/*
 * Builds the settings screen. Rows open other settings screens and dialogs, and switches store
 * choices in MySharedPreference. onCreateView loads the preference and permission singletons,
 * fills the profile header, shows rows according to stored feature flags, and wires every click
 * and toggle; onResume later relies on those fields being set. The call-directing switch and the
 * messenger chooser both depend on the display-over-apps permission, and each re-syncs its stored
 * flags with that permission. The update row either runs the Play Core flexible in-app update
 * flow, which shares mAppUpdateManager with an install-state listener, or hands off to
 * CheckConfig's other checker.
 */
package com.valneza.telecaller.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.UserProfileActivity;
import com.valneza.telecaller.activity.others.LogoutActivity;
import com.valneza.telecaller.activity.settings.ChangePasswordActivity;
import com.valneza.telecaller.activity.settings.GeneralSettingActivity;
import com.valneza.telecaller.activity.settings.HelpSettingsFragment;
import com.valneza.telecaller.activity.settings.SamvadHelpAndSupportFragment;
import com.valneza.telecaller.activity.settings.SupportMechanismActivity;
import com.valneza.telecaller.activity.settings.SyncSettingActivity;
import com.valneza.telecaller.calllogs.CallSMSSettingActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import org.jetbrains.annotations.NotNull;

public class SettingNewFragment extends Fragment {

    /**
     * Header label for the user's first and last name; filled in onCreateView and refreshed in
     * onResume.
     */
    private TextView txt_uname;
    /**
     * Set in onCreateView, so onResume and every listener assume the view was created first.
     */
    private MySharedPreference myPreference;
    private TextView txt_uname_designation;
    /**
     * Call-directing switch; its shown state is kept equal to the IS_CALL_DIRECTING_ENABLE
     * preference.
     */
    private LabeledSwitch switchCallSetting;
    /**
     * Created anew on each Play update check; the install listener and the install dialog read the
     * latest instance.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Shared permission helper from getInstance, used for every display-over-apps check here.
     */
    private AskPermission askPermission;

    /**
     * Factory with no arguments; the fragment reads all its state from preferences rather than a
     * Bundle.
     */
    public static SettingNewFragment newInstance() {
        return new SettingNewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Re-applies the switch and header text each time the screen returns, for example from the
     * system overlay-permission screen or the profile screen, so they match current preferences.
     * Null checks skip the labels while no view has been made yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        callSettingMenuSwitch();
        if (txt_uname != null) {
            String loginUName1 = myPreference.getData("LOGIN_FNAME");
            String loginUName2 = myPreference.getData("LOGIN_LNAME");
            txt_uname.setText(String.format("%s %s", loginUName1, loginUName2));
        }
        if (txt_uname_designation != null) {
            txt_uname_designation.setText(myPreference.getData("LOGIN_DESIGNATION"));
        }
    }

    /**
     * Inflates the layout and sets up the rows. The order matters: myPreference and askPermission
     * must be set before callSettingMenuSwitch runs near the end, and the header labels are
     * assigned before onResume reads them.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);

        myPreference = MySharedPreference.getInstance(getActivity());
        // FLAG_SECURE goes on the host activity's window, so it covers the whole activity and not
        // only this fragment, and nothing here clears it again.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        RelativeLayout rl_account = view.findViewById(R.id.rl_account);
        RelativeLayout rl_general = view.findViewById(R.id.rl_general);
        RelativeLayout rl_help = view.findViewById(R.id.rl_help);
        RelativeLayout sendLog = view.findViewById(R.id.sendLog);
        RelativeLayout rl_calllog = view.findViewById(R.id.rl_calllog);
        RelativeLayout rl_whatsapp = view.findViewById(R.id.rl_whatsapp);
        RelativeLayout supportLayout = view.findViewById(R.id.rl_support);
        RelativeLayout CallSetting_Switch = view.findViewById(R.id.rl_callSetting);
        RelativeLayout rl_changeUserPassword = view.findViewById(R.id.lh_change_password);
        RelativeLayout rl_sync_setting = view.findViewById(R.id.rl_sync);
        switchCallSetting = view.findViewById(R.id.lblSwitch_callSetting);
        RelativeLayout update = view.findViewById(R.id.rl_update);
        RelativeLayout rl_sync_teleCRM = view.findViewById(R.id.rl_sync_teleCRM);

        RelativeLayout help_and_support = view.findViewById(R.id.rl_HelpAndSupport);
        help_and_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog fragment is created for each click and is shown only while the
                // fragment is still attached to an activity.
                SamvadHelpAndSupportFragment samvad_help_and_support_fragment = new SamvadHelpAndSupportFragment();
                if (getActivity() != null)
                    samvad_help_and_support_fragment.show(getActivity().getSupportFragmentManager(), "helpSettings");
            }
        });

        // When online, the completion snackbar is shown before the background sync is started with
        // the "BACKGROUND_ALL_SYNC" key, so it appears at once rather than after the sync; when
        // offline, only the no-internet snackbar appears.
        rl_sync_teleCRM.setOnClickListener(v -> {
            if (Utils.isNetworkAvailable(getActivity())) {
                Utils.Call_Snackbar(getActivity(), getString(R.string.Notify_completed));
                Utils.SyncDataInBackgroundServices(getActivity(), "BACKGROUND_ALL_SYNC", "show");
            } else {
                Utils.Call_Snackbar(getActivity(), getString(R.string.no_internet_desc));
            }
        });

        askPermission = AskPermission.getInstance();

        // The call-log row is made visible only when both the call module check and the
        // device-calling flag pass; otherwise it keeps the visibility the layout gives it.
        if (Utils.CheckIfCallModuleExists(getActivity())) {
            if (myPreference.getBooleanData("IS_DEVICE_CALLING_ENABLED"))
                rl_calllog.setVisibility(View.VISIBLE);
        }

        // The call-directing row follows the same pattern, driven by its own calling flag alone.
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
            CallSetting_Switch.setVisibility(View.VISIBLE);
        }

        // This provider is tied to the view lifecycle, so it is removed when the view is
        // destroyed. menu.clear() stops the sign-out item from being duplicated by other menus.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NotNull Menu menu, @NotNull MenuInflater menuInflater) {
                if (getActivity() != null) {
                    menu.clear();
                    menuInflater.inflate(R.menu.signout, menu);
                    // The power icon is drawn white at 20dp. Sign-out runs from this item's own
                    // click listener and not from onMenuItemSelected.
                    menu.findItem(R.id.action_signout).setIcon(
                            new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_power_settings).colorRes(R.color.white).sizeDp(20)
                    ).setOnMenuItemClickListener(item -> {
                        // Sign-out first asks for confirmation; only the positive button leaves
                        // this screen.
                        AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes), getString(R.string.no), "Sign-Out",
                                "Are you sure you want to Sign-Out ?", new AlertDialogCustom.AlertDialogClickListener() {
                                    @Override
                                    public void positiveClickListener() {
                                        if (getActivity() != null) {
                                            // The host activity is finished after LogoutActivity
                                            // starts, so Back cannot return to this settings
                                            // screen.
                                            Intent in = new Intent(getActivity(), LogoutActivity.class);
                                            startActivity(in);
                                            getActivity().finish();
                                        }
                                    }

                                    @Override
                                    public void negativeClickListener() {
                                        AlertDialogCustom.dismissDialog(getActivity());
                                    }
                                });
                        // Returning false leaves the click unconsumed, so the menu system goes on
                        // to dispatch the item as a selection.
                        return false;
                    });
                }
            }

            // Reports every selected item as handled while this provider is active; the sign-out
            // work is done in the click listener above.
            @Override
            public boolean onMenuItemSelected(@NotNull MenuItem menuItem) {
                return true;
            }
        }, getViewLifecycleOwner());

        // The header shows first and last name joined by one space; this repeats the onResume step
        // for the first display.
        String loginUName1 = myPreference.getData("LOGIN_FNAME");
        String loginUName2 = myPreference.getData("LOGIN_LNAME");
        txt_uname = view.findViewById(R.id.txt_uname);
        txt_uname_designation = view.findViewById(R.id.txt_uname_designation);
        txt_uname.setText(String.format("%s %s", loginUName1, loginUName2));
        txt_uname_designation.setText(myPreference.getData("LOGIN_DESIGNATION"));
        if (getActivity() != null) {
            // The chooser row appears only when both messenger packages are installed, because its
            // dialog switches between exactly those two.
            boolean isWhatsappBusinessInstalled = IntentActions.Companion.isWhatsAppInstalledOrNot("com.whatsapp.w4b", getActivity());
            boolean isWhatsAppMessengerInstalled = IntentActions.Companion.isWhatsAppInstalledOrNot("com.whatsapp", getActivity());
            if (isWhatsappBusinessInstalled && isWhatsAppMessengerInstalled) {
                rl_whatsapp.setVisibility(View.VISIBLE);
            }
        }
        rl_changeUserPassword.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), ChangePasswordActivity.class)));
        rl_sync_setting.setOnClickListener(v -> startActivity(new Intent(getActivity(), SyncSettingActivity.class)));
        rl_account.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), UserProfileActivity.class)));
        rl_general.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), GeneralSettingActivity.class)));
        sendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject is the app name, " v " and the version name; the mail is then sent by
                // HelpSettingsFragment's helper.
                String subject = "Log File of " + getActivity().getResources().getString(R.string.app_name) + " v " + UniversalSingletons.Companion.getVersionName(getActivity());
                HelpSettingsFragment.Companion.sendMailUsingGmailAPP(getActivity(), subject);
            }
        });
        // Like the help-and-support row, but with no null check on the activity.
        rl_help.setOnClickListener(view1 -> {
            HelpSettingsFragment helpSettings = new HelpSettingsFragment();
            helpSettings.show(getActivity().getSupportFragmentManager(), "helpSettings");
        });

        rl_calllog.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), CallSMSSettingActivity.class);
            // The "from" extra tells CallSMSSettingActivity that it was opened from settings.
            intent.putExtra("from", "setting");
            startActivity(intent);
        });
        rl_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWhatsappSetting(getActivity());
            }
        });

        // Sets the switch's starting state before its listener is attached.
        callSettingMenuSwitch();
        // On a toggle, with the overlay permission granted: turning on stores true and opens the
        // calling-services menu. Turning off succeeds only when a calling choice is saved. Without
        // a choice, the switch is forced back on and the menu opens so one can be picked. Without
        // the permission, the user is sent to the system setting.
        switchCallSetting.setOnToggledListener((toggleableView, isOn) -> {
            if (askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER)) {
                if (isOn) {

                    UniversalSingletons.Companion.switchToggle(switchCallSetting, "ON");

                    myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                    Utils.CallingServicesMenu(getActivity(), "FROM_SETTINGS", "", "", "");

                } else {
                    // The null test comes first, so isEmpty is never called on a null value.
                    if (myPreference.getData("KEY_CALLING_CHOICE") == null || myPreference.getData("KEY_CALLING_CHOICE").isEmpty()) {
                        UniversalSingletons.Companion.switchToggle(switchCallSetting, "ON");

                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                        // CALL_CHOICE_CHECKBOX is stored only on this forced-back-on path,
                        // alongside the menu being opened.
                        myPreference.saveBooleanData("CALL_CHOICE_CHECKBOX", true);
                        Utils.CallingServicesMenu(getActivity(), "FROM_SETTINGS", "", "", "");

                    } else {
                        // Turning off keeps the saved choice and tells the user which route calls
                        // will use instead.
                        UniversalSingletons.Companion.switchToggle(switchCallSetting, "OFF");

                        myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
                        String callingChoice = myPreference.getData("KEY_CALLING_CHOICE");
                        // Underscores become spaces for display only, e.g. a stored "A_B" is shown
                        // as "A B"; the stored value is left as it is.
                        if (callingChoice.contains("_")) {
                            callingChoice = callingChoice.replace("_", " ");
                        }
                        ToastMsgCustom.ShowInfoMsg(getActivity(), "Call will be directing via " + callingChoice + " .");
                    }
                }
            } else {
                // The warning dialog cannot be cancelled from outside (false). The positive button
                // opens the system overlay-permission page for this package.
                AlertDialogCustom.showWarningDialog(getActivity(), "Settings", "Cancel", "Warning",
                        "Display Overlay Permission is required to change Call Directing Settings.", false
                        , new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                if (getActivity() != null) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                                    getActivity().startActivity(intent);
                                    // The flag is set to true before the permission is known. When
                                    // the screen resumes, callSettingMenuSwitch keeps it only if
                                    // the permission was granted and resets it to false otherwise.
                                    myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
                                }
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                // Cancel re-syncs the switch, undoing the visual toggle the user
                                // just made, since nothing was stored.
                                callSettingMenuSwitch();
                            }
                        });
            }
        });

        // Checks for an update only when attached and online; offline, only a snackbar is shown.
        update.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // Which checker runs is chosen by whether the app name string contains a fixed
                    // text: a match uses the Play in-app update flow, anything else uses
                    // CheckConfig's checker tagged "FROM_SETTINGS".
                    if (getString(R.string.app_name).contains("Samvad Tele Caller")) {
                        CheckGooglePlayAppUpdate();
                    } else {
                        CheckConfig.Companion.checkAppUpdaterViaBitly(getActivity(), "FROM_SETTINGS");
                    }
                } else
                    Utils.Call_Snackbar(getActivity(), getString(R.string.no_internet_desc));
            }
        });

        supportLayout.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), SupportMechanismActivity.class);
            startActivity(intent);
        });

        return view;
    }

    /**
     * Makes the switch and the stored flag agree. The result is ON only when the stored flag and
     * the overlay permission are both true; otherwise it is OFF. The outcome is written back, so
     * losing the permission also clears the preference.
     */
    private void callSettingMenuSwitch() {
        if (myPreference.getBooleanDataTrue("IS_CALL_DIRECTING_ENABLE") && askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER)) {
            UniversalSingletons.Companion.switchToggle(switchCallSetting, "ON");
            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", true);
        } else {
            UniversalSingletons.Companion.switchToggle(switchCallSetting, "OFF");
            myPreference.saveBooleanData("IS_CALL_DIRECTING_ENABLE", false);
        }
    }

    /**
     * Opens the chooser between the two messenger packages, which needs the overlay permission.
     * Its two switches always act as a pair: exactly one is on. The WHATSAPP_BUSINESS and
     * WHATSAPP_MESSENGER flags are stored as opposites.
     */
    private void ShowWhatsappSetting(Context context) {
        if (askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER)) {
            View alertView = LayoutInflater.from(context).inflate(R.layout.whatsapp_settings, null);
            AlertDialog alertWhatsappSettingAlert = new AlertDialog.Builder(context)
                    .setView(alertView).create();

            // A ColorDrawable of 0 is fully transparent, so only the custom layout's own shape is
            // visible.
            alertWhatsappSettingAlert.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            IconicsTextView cross_button = alertView.findViewById(R.id.crossBtn);
            LabeledSwitch switchwhtsapp = alertView.findViewById(R.id.switchwhtsapp);
            LabeledSwitch switchwhtsap_B = alertView.findViewById(R.id.switchwhtsap_B);

            // The starting state comes from WHATSAPP_BUSINESS alone. When it is false, messenger
            // is shown on and that flag is written as true, even before any toggle.
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                UniversalSingletons.Companion.switchToggle(switchwhtsap_B, "ON");
                UniversalSingletons.Companion.switchToggle(switchwhtsapp, "OFF");
            } else {
                UniversalSingletons.Companion.switchToggle(switchwhtsap_B, "OFF");
                UniversalSingletons.Companion.switchToggle(switchwhtsapp, "ON");
                myPreference.saveBooleanData("WHATSAPP_MESSENGER", true);
            }

            // The cross button cancels the dialog without changing any preference.
            cross_button.setOnClickListener(view -> {
                alertWhatsappSettingAlert.cancel();
            });


            // Any toggle, on or off, records that the choice was made by hand. Turning business on
            // turns messenger off, and the reverse.
            switchwhtsap_B.setOnToggledListener((toggleableView, isOn) -> {
                myPreference.saveBooleanData("WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE", true);
                if (isOn) {
                    UniversalSingletons.Companion.switchToggle(switchwhtsap_B, "ON");
                    UniversalSingletons.Companion.switchToggle(switchwhtsapp, "OFF");
                    myPreference.saveBooleanData("WHATSAPP_BUSINESS", true);
                    myPreference.saveBooleanData("WHATSAPP_MESSENGER", false);
                } else {
                    UniversalSingletons.Companion.switchToggle(switchwhtsap_B, "OFF");
                    UniversalSingletons.Companion.switchToggle(switchwhtsapp, "ON");
                    myPreference.saveBooleanData("WHATSAPP_BUSINESS", false);
                    myPreference.saveBooleanData("WHATSAPP_MESSENGER", true);
                }
            });
            // Mirror of the business switch: messenger on stores business false, messenger off
            // stores business true.
            switchwhtsapp.setOnToggledListener((toggleableView, isOn) -> {
                myPreference.saveBooleanData("WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE", true);
                if (isOn) {
                    UniversalSingletons.Companion.switchToggle(switchwhtsap_B, "OFF");
                    UniversalSingletons.Companion.switchToggle(switchwhtsapp, "ON");
                    myPreference.saveBooleanData("WHATSAPP_BUSINESS", false);
                    myPreference.saveBooleanData("WHATSAPP_MESSENGER", true);
                } else {
                    UniversalSingletons.Companion.switchToggle(switchwhtsap_B, "ON");
                    UniversalSingletons.Companion.switchToggle(switchwhtsapp, "OFF");
                    myPreference.saveBooleanData("WHATSAPP_BUSINESS", true);
                    myPreference.saveBooleanData("WHATSAPP_MESSENGER", false);
                }
            });
            alertWhatsappSettingAlert.show();
        } else {


            // Without the permission, the same warning dialog sends the user to the overlay page,
            // but no preference is set in advance here.
            AlertDialogCustom.showWarningDialog(context, "Settings", "Cancel", "Warning",
                    "Display Overlay Permission is required to receive Whatsapp Setting dialog.", false
                    , new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(context);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" +
                                    context.getPackageName()));
                            context.startActivity(intent);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(context);
                        }
                    });
        }
    }

    /**
     * Listens to Play Core install states. A finished download leads to the install prompt. A
     * completed install unregisters the listener from the current manager. All other states are
     * ignored.
     */
    private final InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                InstallUpdatePopUp();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                }
            }
        }
    };

    /**
     * Shows the install dialog when overlays are allowed. If AskPermission reports them missing,
     * Settings.canDrawOverlays is checked as well, and only when both say no is the user asked.
     * That path only requests the permission and shows no install dialog.
     */
    private void InstallUpdatePopUp() {
        if (getActivity() != null) {
            AskPermission askPermission = AskPermission.getInstance();
            if (!askPermission.CheckPermission(getActivity(), Constant.PERMISSION_DISPLAYOVER)) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    AlertDialogCustom.showQuestionDialog(getActivity(), "OK", "Cancel", "Display Over the App", "Display over the app permission is required to install APP UPDATE.", new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                            // Hands the request to AskPermission; this method does not wait for
                            // the result.
                            askPermission.TakePermission(getActivity(), Constant.PERMISSION_DISPLAYOVER);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
                } else {
                    installUpdate();
                }
            } else {
                installUpdate();
            }
        }
    }

    /**
     * The dialog is not cancellable, so its button is the only way to close it. completeUpdate
     * starts the install of the downloaded flexible update, which restarts the app.
     */
    private void installUpdate() {
        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.app_update_install, null);
        TextView update_install_button = alertView.findViewById(R.id.updateInstall);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setCancelable(false);
        alert.setView(alertView);
        AlertDialog dialog = alert.create();
        update_install_button.setOnClickListener(rest -> {
            if (mAppUpdateManager != null) {
                // The dialog closes even when no manager exists, and then nothing is installed.
                mAppUpdateManager.completeUpdate();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Queries Play for an update. The listener is registered before the query so that download
     * states of a flow started from the result reach it. Each call builds a fresh manager and
     * registers the listener on it.
     */
    private void CheckGooglePlayAppUpdate() {
        try {
            if (getActivity() != null) {
                mAppUpdateManager = AppUpdateManagerFactory.create(getActivity());
                mAppUpdateManager.registerListener(installStateUpdatedListener);
                Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                    @Override
                    public void onComplete(@NonNull Task<AppUpdateInfo> task) {
                        // getResult() throws if the task failed, so success is checked first; the
                        // outer try only covers code that runs synchronously, so a failure inside
                        // this callback is not caught there.
                        if (getActivity() != null && task.isSuccessful() && task.getResult() != null) {
                            AppUpdateInfo result = task.getResult();
                            // Availability is tested first: an available update that allows the
                            // flexible type starts that flow with Constant.RC_APP_UPDATE. Only
                            // after that is an already-downloaded update sent to the install
                            // prompt.
                            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                try {
                                    // With the activity passed in, the flow's result is delivered
                                    // to the host activity under RC_APP_UPDATE, not to this
                                    // fragment.
                                    mAppUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, getActivity(), Constant.RC_APP_UPDATE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            } else if (result.installStatus() == InstallStatus.DOWNLOADED) {
                                InstallUpdatePopUp();
                            } else if (result.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                                // The up-to-date notice is attached to the activity's root content
                                // view and given a custom background. Any other availability state
                                // shows nothing.
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Your app is already Up To Date!", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.app_updated_snackbar));
                                snackbar.show();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
