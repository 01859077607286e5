package com.valneza.telecaller.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dynamicList.DragRVTouchHelper;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ModuleListFragment extends Fragment implements
        DragRVTouchHelper.DragRVTouchHelperListener,
        QuickEdit.Companion.QuickEditCallbackListener {

    public static ArrayList<LinkedHashMap> list;
    private MySharedPreference myPreference;
    private AskPermission askPermission;
    private ListAdapter moduleListAdapter;
    private MenuItem view;
    private TextView tv_filter, tv_sort_by;
    private CheckBox batches_checkbox;
    private ImageView accessibility_permission_icon, drawoverapp_permission_icon;

    private String moduleName, userId, main_filter;
    private LinearLayout linear_filter;
    private ViewSwitcher vs_sort_order;
    private ArrayList<HashMap<String, String>> SaveSearchList = new ArrayList<>();

    /*
    Filter List

    All Records
    My Records
    My Favorites
    ---------------
    All save searches
     */
    private boolean Favorites = false; // favorites only
    private String record_UID = ""; // owner filter
    private String advanceSearchBase64 = ""; // advanced search
    private String Order_by = "DESC"; // sort order
    private String Sort_by = "updated_at"; // sort field
    private String search = ""; // Search
    private String Selected_save_search_id = "";
    private String ss_name = ""; // save_search_name

    /**
     * Applies one of the filter list entries: "All Records", "My Records", "My Favorites", or any
     * other label taken as a saved-search name at position pos. Each branch resets the fields it
     * does not use, clears the adapter and reloads from the start with Constant.MAX_RESULT.
     */
    public void ClearADSearchAndApplyFilter(String Selected, int pos) {
        // Any change of main filter drops the advanced search, both in memory and in the
        // per-module preference, so a later reload does not bring it back.
        advanceSearchBase64 = "";
        myPreference.saveData("Advance Search Encode" + moduleName, "");
        AdvanceSearchInfo(View.GONE);
        main_filter = Selected;
        switch (Selected) {
            case "All Records":
                Favorites = false;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                // Owner filtering is carried by record_UID, which is not passed here; an empty
                // record_UID means no owner restriction.
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + moduleName, Selected);
                break;
            case "My Records":
                Favorites = false;
                record_UID = userId;
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                break;
            case "My Favorites":
                Favorites = true;
                record_UID = "";
                ss_name = "";
                Selected_save_search_id = "";
                if (moduleListAdapter != null)
                    moduleListAdapter.clear();
                setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                myPreference.saveData("MAIN_FILTER" + moduleName, "My Favorites");
                break;
            default:
                if (SaveSearchList != null && !SaveSearchList.isEmpty()) {
                    Favorites = false;
                    record_UID = "";
                    if (moduleListAdapter != null)
                        moduleListAdapter.clear();
                    ss_name = Selected;
                    // The saved-search id is looked up by pos, so pos must index SaveSearchList in
                    // the same order the filter options were built from it; a stale position picks
                    // the wrong id or throws.
                    Selected_save_search_id = SaveSearchList.get(pos).get("id");
                    // A saved search is persisted as "name/id", unlike the three built-in filters,
                    // which store only their label; anything that reads MAIN_FILTER back has to
                    // split on the slash.
                    myPreference.saveData("MAIN_FILTER" + moduleName, ss_name + "/" + Selected_save_search_id);
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                    // A saved search carries its own criteria, so the sort and filter controls are
                    // hidden while it is active; the built-in cases here never show them again.
                    tv_sort_by.setVisibility(View.GONE);
                    vs_sort_order.setVisibility(View.GONE);
                    linear_filter.setVisibility(View.GONE);
                } else {
                    Favorites = false;
                    record_UID = userId;
                    ss_name = "";
                    Selected_save_search_id = "";
                    if (moduleListAdapter != null)
                        moduleListAdapter.clear();
                    main_filter = "My Records";
                    setFilter(Order_by, search, Favorites, ss_name, Sort_by, Selected_save_search_id, "", Constant.MAX_RESULT);
                    myPreference.saveData("MAIN_FILTER" + moduleName, "My Records");
                }
                break;
        }
    }

    /**
     * Runs the app tour for the filter and sort controls. Account, Contact and Lead show sort,
     * then filter; Call shows only filter; other modules show whichever of the two are visible,
     * filter first when both are.
     */
    private void ShowCaseView() {
        if (getActivity() != null) {
            if (moduleName.equals("Account") || moduleName.equals("Contact") || moduleName.equals("Lead") || moduleName.equals("Call")) {
                if (moduleName.equals("Call")) {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title), getResources().getString(R.string.tv_filter_Message),new AppTourSingleton.Companion.AppTourInterface(){
                        @Override
                        public void onTourDismiss() {

                        }
                    });
                } else {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_sort_by, getResources().getString(R.string.tv_sort_by_Title), getResources().getString(R.string.tv_sort_by_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            // The dismiss callback can run after the user has left the screen, so
                            // the activity is checked again before the next prompt is chained.
                            if (getActivity() != null && !getActivity().isFinishing() && tv_filter.getVisibility() == View.VISIBLE) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title), getResources().getString(R.string.tv_filter_Message), new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {

                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                if (tv_filter.getVisibility() == View.VISIBLE && tv_sort_by.getVisibility() == View.VISIBLE) {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title),  getResources().getString(R.string.tv_filter_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_sort_by, getResources().getString(R.string.tv_sort_by_Title),  getResources().getString(R.string.tv_sort_by_Message), new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {

                                    }
                                });
                            }
                        }
                    });
                } else if (tv_sort_by.getVisibility() == View.VISIBLE) {
                    AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_sort_by, getResources().getString(R.string.tv_sort_by_Title), getResources().getString(R.string.tv_sort_by_Message), new AppTourSingleton.Companion.AppTourInterface() {
                        @Override
                        public void onTourDismiss() {
                            // This branch is reached only when tv_filter was not visible, so the
                            // filter prompt follows only if it has become visible since.
                            if (tv_filter.getVisibility() == View.VISIBLE && tv_sort_by.getVisibility() == View.VISIBLE) {
                                AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(),tv_filter, getResources().getString(R.string.tv_filter_Title),  getResources().getString(R.string.tv_filter_Message), new AppTourSingleton.Companion.AppTourInterface() {
                                    @Override
                                    public void onTourDismiss() {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the automation settings sheet each time it opens. The fields are filled from saved
     * preferences and the sheet starts fully expanded so every field can be seen.
     */
    private void showBottomSheetDialog() {

        if (getActivity() != null) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);

            // Applies the chosen app language before the layout is inflated, so the sheet's
            // strings load in that language.
            UniversalSingletons.Companion.languageSelection(getActivity());

            bottomSheetDialog.setContentView(R.layout.automation_settings_dialog);
            bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EditText executionNumber = bottomSheetDialog.findViewById(R.id.ExecutionNumber);
            RelativeLayout rl_main_batches = bottomSheetDialog.findViewById(R.id.rl_main_batches);
            EditText pauseNumber = bottomSheetDialog.findViewById(R.id.pauseNumber);
            EditText pauseMin = bottomSheetDialog.findViewById(R.id.pauseMin);
            EditText edt_whatsapp_interval = bottomSheetDialog.findViewById(R.id.edt_whatsapp_interval);
            LinearLayout accessibilityPermission = bottomSheetDialog.findViewById(R.id.accessibility_permission);
            LinearLayout drawoverappPermission = bottomSheetDialog.findViewById(R.id.drawoverapp_permission);
            Button button_start = bottomSheetDialog.findViewById(R.id.button_start);
            TextView button_cancel = bottomSheetDialog.findViewById(R.id.button_cancel);
            // These three views are kept as fields so PermissionIcons and the permission flows can
            // update them after the sheet is built.
            batches_checkbox = bottomSheetDialog.findViewById(R.id.batches_checkbox);
            accessibility_permission_icon = bottomSheetDialog.findViewById(R.id.accessibility_permission_icon);
            drawoverapp_permission_icon = bottomSheetDialog.findViewById(R.id.drawoverapp_permission_icon);
            BottomSheetBehavior behavior = bottomSheetDialog.getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if (button_cancel != null) {
                button_cancel.setOnClickListener(view -> {
                    bottomSheetDialog.dismiss();
                });
            }

            // The batches checkbox and section are shown from the stored flag, and every toggle
            // writes the flag straight back, so the choice is kept even if the sheet is cancelled.
            if (myPreference.getBooleanData("KEY_AUTOMATION_BATCHES")) {
                batches_checkbox.setChecked(true);
                if (rl_main_batches != null) {
                    rl_main_batches.setVisibility(View.VISIBLE);
                }
            }

            batches_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (rl_main_batches != null) {
                        rl_main_batches.setVisibility(View.VISIBLE);
                    }
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", true);

                } else {
                    if (rl_main_batches != null) {
                        rl_main_batches.setVisibility(View.GONE);
                    }
                    myPreference.saveBooleanData("KEY_AUTOMATION_BATCHES", false);
                }
            });
            int ExecutionNumber = myPreference.getDataInt("KEY_EXECUTION_NUMBER");
            int whatsapp_interval = myPreference.getDataInt("KEY_WHATSAPP_INTERVAL");
            // A stored WhatsApp interval of 0 is taken as unset, which leaves the field empty; the
            // other numeric fields show 0 as it is.
            if (edt_whatsapp_interval != null && whatsapp_interval != 0) {
                edt_whatsapp_interval.setText(String.valueOf(whatsapp_interval));
            }
            if (executionNumber != null) {
                executionNumber.setText(String.valueOf(ExecutionNumber));
            }
            if (pauseNumber != null) {
                pauseNumber.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_NUMBER")));
            }
            if (pauseMin != null) {
                pauseMin.setText(String.valueOf(myPreference.getDataInt("KEY_PAUSE_MINUTE")));
            }

            // Sets the permission icons to the current grant state each time the sheet is built.
            PermissionIcons();

            if (accessibilityPermission != null)
                accessibilityPermission.setOnClickListener(view -> {
                    AccessibilityPermissionDialog();
                });

            if (drawoverappPermission != null) {
                drawoverappPermission.setOnClickListener(view -> {
                    // 7: draw-over-apps permission check
                    if (!askPermission.CheckPermission(getActivity(), 7) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        getActivity().startActivity(intent);
                    }
                });
            }


            if (button_start != null) {
                button_start.setOnClickListener(view -> {
                    // The input fields and the dialog are passed on so startWhatsappAutomation can
                    // read the values and close the sheet itself.
                    startWhatsappAutomation(edt_whatsapp_interval, executionNumber, pauseNumber, pauseMin, bottomSheetDialog);
                });
            }

            bottomSheetDialog.show();
        }
    }
}
