package com.valneza.telecaller.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.valneza.telecaller.APIServices.MassActionAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.autoDialer.autoDialerUtils.AutoDialerManager;
import com.valneza.telecaller.autoDialer.autoDialerUtils.CountDownTimerSingleton;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.massAction.MassActionUpdate;
import com.valneza.telecaller.services.Accessibility;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ModuleListFragment extends Fragment implements DragRVTouchHelper.DragRVTouchHelperListener, QuickEdit.Companion.QuickEditCallbackListener  {

    private MenuItem waAutomationPlay, view;
    private TextView txt_automation_timer;
    private ImageView accessibility_permission_icon, drawoverapp_permission_icon;
    private LinearLayout automationLayout;
    private int counter = 0, pauseMinutes, executionNumberValue, pauseNumberValue;
    public static ArrayList<LinkedHashMap> list;

    private MySharedPreference myPreference;
    private String moduleName;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private ListAdapter moduleListAdapter;
    private ArrayList<HashMap<String, String>> tagNameList = new ArrayList<>();
    private MassActionAPI massActionAPI;
    private ArrayList<LinkedHashMap> linkedHashMapsData;
    private RelativeLayout relMain;
    private RoomDataBase roomDataBase;
    private SwipeRefreshLayout swipe_refresh_layout;

    static int pauseCounter = 1;

    public void automationWithoutBatches(){

        // Sending continues only while counter is below executionNumberValue. Once they are equal,
        // or if executionNumberValue is zero, automation stops instead of posting another send.
        if(executionNumberValue > counter ) {
            int timer = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL")/2;
            Handler handler = new Handler();
            Runnable runnable = this::sendNext;
            // The delay is half the stored interval, in seconds: an interval of 10 gives 5 s, so
            // 5000 ms before the next send. Integer division drops the remainder, so an interval
            // of 1 gives no delay.
            handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(timer));
        }
        else {
            stopAutomation("Message Sent Successfully.");
        }
    }

    public void automationWithBatches(){

        if(executionNumberValue > counter) {

            // pauseCounter is static, so the batch position is shared by every instance of this
            // fragment and survives when one is recreated. It counts sends within a batch from 1;
            // when it reaches pauseNumberValue it resets to 1 and a pause begins.
            if(pauseNumberValue > pauseCounter) {
                pauseCounter = pauseCounter + 1;
                int timer = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL")/2;
                Handler handler = new Handler();
                Runnable runnable = this::sendNext;
                handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(timer));
            }
            else {
                pauseCounter = 1;
                ToastMsgCustom.ShowInfoMsg(getActivity(), "Automation is paused for the next batch to execute.");
                // pauseMinutes becomes milliseconds: 2 minutes gives 2 * 60 * 1000 = 120000 ms.
                // The long cast comes first so the product is computed in long arithmetic.
                startTimer((long) pauseMinutes * 60 * 1000);
            }
        }
        else {
            stopAutomation("Message Sent Successfully.");
        }
    }

    private AskPermission askPermission;
    public void PermissionIcons()
    {
        try {
            if(getActivity() != null)
            {
                if(accessibility_permission_icon != null) {
                    if (!Utils.isAccessibilityOn(getActivity(), Accessibility.class))
                        accessibility_permission_icon.setImageResource(R.drawable.ic_remove);
                    else
                        accessibility_permission_icon.setImageResource(R.drawable.ic_check);
                }

                if(drawoverapp_permission_icon != null) {
                    // Permission code 7 is checked for the draw-over-app icon, and code 2 is the
                    // one used for the auto dialer. The icon shows a check when it is granted and
                    // a remove mark when it is not.
                    if (!askPermission.CheckPermission(getActivity(), 7))
                        drawoverapp_permission_icon.setImageResource(R.drawable.ic_remove);
                    else
                        drawoverapp_permission_icon.setImageResource(R.drawable.ic_check);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallback(@NonNull String action) {
        // Any quick-edit callback, whatever its action, reloads the first page with
        // Constant.MAX_RESULT rows.
        refreshItemsOfFirstPage(Constant.MAX_RESULT);
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            menu.clear();
            mode.getMenuInflater().inflate(R.menu.overriden_menu, menu);
            MenuItem item_mass_delete = menu.findItem(R.id.mass_delete);
            MenuItem item_massTagging = menu.findItem(R.id.mass_tagging);
            MenuItem item_mass_edit = menu.findItem(R.id.mass_edit);

            if (getActivity() != null) {
                item_mass_delete.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_trash).colorRes(R.color.white).sizeDp(18));
                item_massTagging.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_tags).colorRes(R.color.white).sizeDp(18));
                item_mass_edit.setIcon(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_pencil).colorRes(R.color.white).sizeDp(18));
                swipe_refresh_layout.setEnabled(false);
            }
            return  true;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.navigation_select_all) {

                // Finishing the mode runs onDestroyActionMode, which clears the selections and
                // sets actionMode to null. The null check below then starts a fresh mode, so
                // select-all begins from an empty selection.
                actionMode.finish();

                if (actionMode == null && getActivity() != null)
                    actionMode = getActivity().startActionMode(actionModeCallback);

                if(getActivity() != null)
                {
                    ArrayList<LinkedHashMap> dataList = moduleListAdapter.getList();

                    // When approval management is configured for the module, rows whose approval
                    // status is pending are left unselected. Rows with no approval_job_status key
                    // are always selected.
                    if( CheckConfig.Companion.ifModuleConfigApplied(getActivity(),moduleName,"APPROVAL_MANAGEMENT_CONFIG")) {
                        for (int i = 0; i < dataList.size(); i++) {

                            LinkedHashMap dataMap = dataList.get(i);

                            if (dataMap.containsKey("approval_job_status")) {
                                if (!CheckConfig.Companion.ifApprovalStatusIsPending(getActivity(), moduleName, String.valueOf(dataMap.get("approval_job_status")), String.valueOf(dataMap.get("show_approval_type")))) {
                                    // toggleSelection flips the fragment-side state and
                                    // selectMultiple marks the row in the adapter. Both are called
                                    // for each row so the two selection views stay in step.
                                    toggleSelection(i);
                                    moduleListAdapter.selectMultiple(i);
                                }
                            } else {
                                toggleSelection(i);
                                moduleListAdapter.selectMultiple(i);
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < dataList.size(); i++) {
                            toggleSelection(i);
                            moduleListAdapter.selectMultiple(i);
                        }
                    }
                }

                return true;

            } else if (item.getItemId() == R.id.navigation_deselect_all) {

                if (actionMode != null) {
                    actionMode.finish();
                    ShowHideToolbar(true);
                }
                return true;

            } else if (item.getItemId() == R.id.mass_delete) {

                if (getActivity() != null) {

                    // Records are deleted only from the positive button. The request is sent only
                    // when at least one id is selected, but the action mode is finished either
                    // way.
                    AlertDialogCustom.showInformationDialog(getActivity(), "Delete", "Cancel", getActivity().getString(R.string.delete_confirmation_msg), "", true, new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            ArrayList<String> selectedRecordIds = getSelectedRecordIds();
                            if(selectedRecordIds.size() > 0) {
                                Map<String, Object> map = new LinkedHashMap<>();
                                map.put("action", "mass-delete");
                                map.put("selected_ids", selectedRecordIds);
                                setMassActionAPI(moduleName, map);
                            }

                            if (actionMode != null)
                                actionMode.finish();
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
                }
            }
            else if (item.getItemId() == R.id.mass_edit) {

                ArrayList<String> selectedRecordIds = getSelectedRecordIds();
                if(selectedRecordIds.size() > 0) {
                    Intent massUpdateIntent = new Intent(getActivity(), MassActionUpdate.class);
                    massUpdateIntent.putExtra("module_name", moduleName);
                    massUpdateIntent.putExtra("selected_ids", selectedRecordIds);

                    if (getActivity() != null)
                        getActivity().startActivity(massUpdateIntent);

                    actionMode.finish();
                }
                else {
                    if (getActivity() != null)
                        ToastMsgCustom.ShowWarningMsg(getActivity(), "Please select at-least one record.");
                }

            }
            else if(item.getItemId() == R.id.mass_tag_add_tag) {

                showTagDialog(true, "Add Tags", actionMode);

            }
            else if(item.getItemId() == R.id.mass_tag_remove_tag) {

                showTagDialog(false, "Remove Tags", actionMode);
            }
            else {
                return false;
            }

            return false;
        }

        @SuppressLint("InflateParams")
        private void showTagDialog(boolean addTag, String Title, ActionMode actionMode)
        {
            View dialogOverwriteTagView = getLayoutInflater().inflate(R.layout.custom_mass_tag_dialog, null, false);
            TextView txt_dialog_title = dialogOverwriteTagView.findViewById(R.id.txt_tag_title);
            IconicsTextView icon_txt_close = dialogOverwriteTagView.findViewById(R.id.txt_close);
            LinearLayout tag_linear = dialogOverwriteTagView.findViewById(R.id.tag_linear);
            Button btn_save_tag = dialogOverwriteTagView.findViewById(R.id.btn_save_tag);
            CheckBox overwrite_tag = dialogOverwriteTagView.findViewById(R.id.checkbox_overwrite_tag);

            txt_dialog_title.setText(Title);
            Utils.generalizeFont(txt_dialog_title, getContext());
            Utils.generalizeFont(overwrite_tag, getContext());

            MaterialAlertDialogBuilder dialog_show = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_rounded);
            if(addTag)
                overwrite_tag.setVisibility(View.VISIBLE);
            else
                overwrite_tag.setVisibility(View.GONE);

            dialog_show.setView(dialogOverwriteTagView).setCancelable(false);
            tagNameList = new ArrayList<>();
            Utils.CreateAddTagForMassTag(tag_linear, "Tag", getActivity(), tagNameList, moduleName, tags -> tagNameList = tags);
            AlertDialog alertDialog = dialog_show.create();
            alertDialog.show();

            icon_txt_close.setOnClickListener(v -> alertDialog.dismiss());
            btn_save_tag.setOnClickListener(v -> {
                // Saving needs at least one tag, and the first tag map must not be empty.
                // Otherwise the dialog stays open and shows a hint.
                if(tagNameList.size()>0 && !tagNameList.get(0).isEmpty()) {
                    alertDialog.dismiss();
                    String add_only = "", remove_only = "";
                    // When adding, add_only is "1" if the overwrite box is checked and "0" if not,
                    // and remove_only is empty. When removing, add_only is empty and remove_only
                    // is "1".
                    if(addTag) {
                        add_only = overwrite_tag.isChecked() ? "1":"0";
                        remove_only = "";
                    }
                    else {
                        add_only = "";
                        remove_only = "1";
                    }

                    ArrayList<String> tagNames = new ArrayList<>();
                    for (HashMap<String, String> stringStringHashMap : tagNameList) {
                        tagNames.add(stringStringHashMap.get("name"));
                    }

                    ArrayList<String> selectedRecordIds = getSelectedRecordIds();

                    if(selectedRecordIds.size() > 0) {
                        Map<String, Object> map = new LinkedHashMap<>();
                        map.put("action","mass-tag");
                        map.put("selected_ids", selectedRecordIds);
                        map.put("add_only", add_only);
                        map.put("remove_only", remove_only);
                        map.put("tag_name", tagNames);
                        massActionAPI.setMassActionAPI(getActivity(), moduleName,map, relMain);
                        actionMode.finish();
                    }
                }
                else
                    ToastMsgCustom.ShowInfoMsg(getActivity(), "Please select at-least one Tag.");
            });
        }

        @NonNull
        private ArrayList<String> getSelectedRecordIds() {
            List<Integer> selectedItemPositions = moduleListAdapter.getSelectedItems();
            ArrayList<String> selectedIds = new ArrayList<>();
            if (selectedItemPositions != null && selectedItemPositions.size() > 0) {

                // If positions are selected but no action mode is active, one is started so the
                // contextual menu matches the selection.
                if (actionMode == null && getActivity() != null)
                    actionMode = getActivity().startActionMode(actionModeCallback);

                for (int i = 0; i < selectedItemPositions.size(); i++) {
                    int j = selectedItemPositions.get(i);
                    String record_id = linkedHashMapsData.get((j)).get("id").toString();
                    selectedIds.add(record_id);
                }
            }

            return selectedIds;
        }

        /**
         * This runs on every finish path, whether through the buttons or dismissal. It restores
         * the toolbar, clears the selections, re-enables pull-to-refresh and nulls actionMode,
         * which other code uses to tell whether a mode is active.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ShowHideToolbar(true);
            moduleListAdapter.clearSelections();
            swipe_refresh_layout.setEnabled(true);
            moduleListAdapter.resetAnimationIndex();
            actionMode = null;
        }
    }

    private void startAutoDialer(int intervalSeconds, boolean isTimerStartedForFirstTime) {

        // Each step needs the dialer to be running and the previous call to have ended. Otherwise
        // only the menu icon state is refreshed.
        if(myPreference.getBooleanData("is_auto_dialer_running") && myPreference.getBooleanData("is_call_ended")) {

            if (askPermission.CheckPermission(requireActivity(), 2)) {

                ArrayList<LinkedHashMap> moduleList = moduleListAdapter.getList();

                List records = AutoDialerManager.INSTANCE.autoDialer(requireActivity(), moduleList);

                if (!records.isEmpty()){
                    long millisInFuture = intervalSeconds * 1000L;

                    try {
                        automationLayout.setVisibility(View.VISIBLE);
                        // is_call_ended is cleared before the countdown starts, so a second
                        // trigger cannot start another call until the call-end flow sets it again.
                        myPreference.saveBooleanData("is_call_ended", false);
                        changeAutoDialerIconStatus();

                        // On every tick the running flag is checked again. If the dialer has been
                        // stopped elsewhere, the countdown is torn down instead of updating the
                        // timer text.
                        CountDownTimerSingleton.INSTANCE.startCountDown(millisInFuture, millisRemaining -> {
                            if(myPreference.getBooleanData("is_auto_dialer_running")){
                                QuickEdit.Companion.setTrimmer(millisRemaining);
                                CheckConfig.Companion.startTimerForNextCall(getActivity(), millisRemaining, txt_automation_timer);
                            }
                            else
                                stopAutoDialer();

                            return null;
                        }, () -> {

                            // On finish, the first pending record is dialed. The first adapter row
                            // and the first entry of linkedHashMapsData are treated as the same
                            // record, and that row is then removed. records and the adapter list
                            // must therefore stay in the same order.
                            HashMap record = (HashMap) records.get(0);
                            String phone = record.get("phone_primary").toString();
                            String name = record.get("name").toString();

                            CheckConfig.Companion.setTextForCallingTo(getActivity(), name, txt_automation_timer);

                            IntentActions.Companion.dialContactPhone(requireActivity(), phone, "", "");
                            QuickEdit.Companion.inLineEditLayout(requireActivity(), moduleName, false, linkedHashMapsData.get(0), roomDataBase.cachedApiDAO());
                            moduleListAdapter.getList().remove(0);
                            moduleListAdapter.notifyDataSetChanged();

                            records.remove(record);

                            return null;
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    // When no records remain, the dialer is stopped and the first page is reloaded
                    // to repopulate the list.
                    if(getActivity() != null)
                        ToastMsgCustom.ShowSuccessMsg(requireActivity(), getActivity().getResources().getString(R.string.auto_dial_completed));
                    stopAutoDialer();
                    refreshItemsOfFirstPage(Constant.MAX_RESULT);
                }
            }
            else {
                // Without the call permission it is requested, and the dialer does not advance.
                // The user must trigger it again after granting.
                askPermission.TakePermission(requireActivity(), 2);
                changeAutoDialerIconStatus();
            }
        }
        else
            changeAutoDialerIconStatus();
    }

    public void stopAutoDialer() {
        try {
            // The running flag is cleared first, so any countdown tick still in flight sees it as
            // false.
            myPreference.saveBooleanData("is_auto_dialer_running", false);
            automationLayout.setVisibility(View.GONE);
            CountDownTimerSingleton.INSTANCE.cancelCountDown(txt_automation_timer);
            changeAutoDialerIconStatus();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialer is stopped when the view goes away, so countdown callbacks cannot touch views
        // that no longer exist.
        stopAutoDialer();
    }

    /**
     * While the dialer runs, the play item is disabled and its icon dimmed to alpha 130 of 255.
     * Otherwise it is enabled at full opacity. Nothing happens before the menu item exists.
     */
    private void changeAutoDialerIconStatus() {
        try {
            if (waAutomationPlay != null && myPreference.getBooleanData("is_auto_dialer_running")) {
                waAutomationPlay.setEnabled(false);
                if (waAutomationPlay.getIcon() != null)
                    waAutomationPlay.getIcon().setAlpha(130);
            } else {
                if (waAutomationPlay != null) {
                    waAutomationPlay.setEnabled(true);
                    if (waAutomationPlay.getIcon() != null)
                        waAutomationPlay.getIcon().setAlpha(255);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
