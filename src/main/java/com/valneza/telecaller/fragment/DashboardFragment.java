/*
 * Hosts the dashboard screen, which has a three-tab ViewPager2 of dashboard pages, an options menu
 * that chooses whose records the dashboards show, a notification badge, and buttons for quick
 * record creation and for a dialer. The chosen scope is kept in the GET_ALL preference (0 own, 1
 * team, 2 selected users, 3 selected team), together with the selected id lists. Each menu item or
 * dialog that changes the scope saves the preference, calls refreshItems to rebuild the pager
 * adapter so the pages are created again, and retitles the action bar. onCreate registers the menu
 * provider, onCreateView builds the views, view model and pager and then requests the unread
 * notification count, and onResume reapplies the stored count to the badge.
 */
package com.valneza.telecaller.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.valneza.telecaller.APIServices.NotificationAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.ActivityCreateRecord;
import com.valneza.telecaller.activity.dashboard.DashboardSettingActivity;
import com.valneza.telecaller.activity.others.NotificationActivity;
import com.valneza.telecaller.adapter.DashboardViewPagerAdapter;
import com.valneza.telecaller.adapter.SelectedTeamExpandableListAdapter;
import com.valneza.telecaller.calllogs.MovableFloatingActionButton;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ItemsSelectedListPOP;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.dialer.DialActivity;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.models.AllTeam;
import com.valneza.telecaller.models.AllTeamChildModel;
import com.valneza.telecaller.models.AllTeamParentModel;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Config;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * myPreference is assigned in onCreate and is read by every later callback, including onResume and
 * onCreateView, so none of them may run before onCreate.
 */
public class DashboardFragment extends Fragment {

    private FloatingActionButton fab;
    private MySharedPreference myPreference;
    /**
     * Maps each team id to the ArrayList of member ids checked under it when Done was pressed in
     * the team dialog. As a field it is never cleared, so ids of teams missing from a later list
     * keep their old entries, while team ids still listed are overwritten on each Done.
     */
    final HashMap<String, Object> hashMap = new HashMap<>();
    /**
     * Ids preselected in the user picker; rebuilt each time the picker opens from
     * SPECIFIC_DASHBOARD_USER_LIST, and replaced again after a non-empty selection.
     */
    private ArrayList<String> alreadySelectedUserID;
    private UserViewModel userViewModel;
    /**
     * Member ids checked under the team the Done handler is processing; a new list is made for
     * each team and then stored in hashMap under that team's id.
     */
    private ArrayList<String> child_id;
    private ViewPager2 mViewPager;
    private DashboardViewPagerAdapter adapter;
    private NotificationAPI notificationAPI;
    /**
     * Kept so the pager scroll listener can relabel this item; it stays null until onCreateMenu
     * runs, which is why the listener checks for null.
     */
    private MenuItem menuItemDashboard;
    /**
     * Action view of the setting menu item; it gets the click listener and is the first target of
     * the app tour.
     */
    private FrameLayout settingDashboardButton;
    /**
     * Tab labels by position. TabLayoutMediator looks up the label by page index, so the adapter
     * must not report more than three pages or get throws IndexOutOfBoundsException.
     */
    private final List<String> tabTypes = new ArrayList<String>() {
        {
            add("Open");
            add("Periodic");
            add("Result");
        }
    };

    // Notification count
    private LayerDrawable icon;
    /**
     * Last known unread count; reset to 0 when the menu is built and at the start of each server
     * reply, then counted up from there.
     */
    private int unread_Count = 0;

    @Override
    public void onStop() {
        super.onStop();
        // Closes any dialog AlertDialogCustom holds for this activity once the fragment stops, so
        // it is not left showing over another screen.
        AlertDialogCustom.dismissDialog(getActivity());
    }

    @Override
    public void onDestroy() {super.onDestroy();}

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the count saved by the last successful notification reply. icon is null until
        // onCreateMenu has run, so the badge is only redrawn once the menu exists.
        unread_Count = myPreference.getDataInt(Constant.NOTIFICATION_UNREAD_COUNT);
        if (icon != null) { Utils.setBadgeCount(getActivity(), icon, unread_Count, "notification"); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // call the instance
        myPreference = MySharedPreference.getInstance(getActivity());
        //Set the theme based on saved option
        if (getActivity() != null) {
            // Applies the theme resource id saved under Theme; setTheme affects only views
            // inflated after this call.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }

        // The cast to AppCompatActivity throws if the host is another Activity type; the catch
        // only logs, and the title stays as it was.
        try {
            if(getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    // GET_ALL picks the title: 2 gives selected users, 1 my team, 3 selected team,
                    // and any other value, including 0, my dashboard.
                    if (myPreference.getDataInt("GET_ALL") == 2) {
                        actionBar.setTitle(getString(R.string.select_user_dashboard));
                    }
                    else if (myPreference.getDataInt("GET_ALL") == 1) {
                        actionBar.setTitle(getString(R.string.my_team_dashboard));
                    }
                    else if (myPreference.getDataInt("GET_ALL") == 3) {
                        actionBar.setTitle(getString(R.string.selected_team_dashboard));
                    }
                    else {
                        actionBar.setTitle(getString(R.string.my_dashboard));
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Each item's action is wired in onCreateMenu through its own click listener instead of
        // through onMenuItemSelected.
        MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first removes items already in the menu, so only the dashboard menu's
                // items remain after inflating.
                menu.clear();
                menuInflater.inflate(R.menu.dashboard_option_menu, menu);
                menuItemDashboard = menu.findItem(R.id.dashboard);

                //Setting button
                MenuItem settingDashboard = menu.findItem(R.id.setting);
                settingDashboardButton = (FrameLayout) settingDashboard.getActionView();
                //Notification Icon
                MenuItem notification = menu.findItem(R.id.notification);
                notification.setVisible(true);
                // The cast requires the notification icon in the menu resource to be a
                // LayerDrawable. unread_Count is zeroed here, so the badge starts empty until
                // onResume or the server reply sets it.
                icon = (LayerDrawable) notification.getIcon();
                unread_Count = 0;
                if(getActivity() != null) {
                    Utils.setBadgeCount(getActivity(), icon, unread_Count, "notification");
                    //Set Text
                    Utils.SetTextToView(getActivity(), settingDashboardButton, getActivity().getResources().getString(R.string.setting));
                }

                settingDashboardButton.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), DashboardSettingActivity.class);
                    if(getActivity() != null){
                        getActivity().startActivity(intent);
                    }
                });

                // Tour guide
                if (getActivity() != null && settingDashboardButton != null) {
                    // Runs a two-step tour. It highlights the setting button first, then the
                    // callback passed as the last argument highlights the quick-create button fab,
                    // which onCreateView has assigned.
                    AppTourSingleton.Companion.showMaterialTapTargetForRound(getActivity(),
                            settingDashboardButton,
                            getActivity().getResources().getString(R.string.dashboard_set_title),
                            getActivity().getResources().getString(R.string.dashboard_sett_desc),
                            () -> AppTourSingleton.Companion.showMaterialTapTargetForRound(getActivity(),
                                    fab,
                                    getActivity().getResources().getString(R.string.quickCreate),
                                    getActivity().getResources().getString(R.string.quickcreatedescription),
                                    () -> { /* nothing */}));
                }

                // for elica crm
                if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {

                    // With KEY_IS_ELICA_CRM set, the selected-user, selected-team and help video
                    // items are hidden, so only the own and team-wide scopes stay selectable.
                    MenuItem specificUser = menu.findItem(R.id.specific_user);
                    MenuItem userTeam = menu.findItem(R.id.user_team);

                    specificUser.setVisible(false);
                    userTeam.setVisible(false);

                    MenuItem video = menu.findItem(R.id.youtube);
                    video.setVisible(false);
                }

                // my records
                MenuItem myRecord = menu.findItem(R.id.my_records);
                myRecord.setOnMenuItemClickListener(menuItem -> {
                    // Mode 0 shows the user's own records. It is saved before refreshItems, so it
                    // is already stored when the pages are rebuilt.
                    myPreference.saveDataInt("GET_ALL", 0);
                    refreshItems();
                    if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Dashboard");
                    }
                    // Runs after refreshItems has replaced adapter, so it is the new adapter that
                    // gets notified.
                    adapter.notifyDataSetChanged();
                    return true;
                });

                //// all record
                MenuItem allRecord = menu.findItem(R.id.all_records);
                allRecord.setOnMenuItemClickListener(menuItem -> {
                    // Mode 1 is the team-wide scope. It follows the same save, rebuild and retitle
                    // order as mode 0.
                    myPreference.saveDataInt("GET_ALL", 1);
                    refreshItems();
                    if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Team Dashboard");
                    }
                    adapter.notifyDataSetChanged();
                    return true;
                });

                ///// specific records
                MenuItem specificUsers = menu.findItem(R.id.specific_user);
                specificUsers.setOnMenuItemClickListener(menuItem -> {
                    // The mode only changes to 2 if the picker returns at least one user.
                    createSelectedUsersMultiDialog();
                    return true;
                });

                ///// selected team
                MenuItem selectedTeam = menu.findItem(R.id.user_team);
                selectedTeam.setOnMenuItemClickListener(menuItem -> {
                    // The mode only changes to 3 if Done is pressed with at least one member
                    // checked.
                    createSelectedTeamsDialog();
                    return true;
                });

                ///// Notification Activity
                MenuItem notificationActivity = menu.findItem(R.id.notification);
                notificationActivity.setOnMenuItemClickListener(menuItem -> {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), NotificationActivity.class);
                        getActivity().startActivity(intent);
                    }
                    return true;
                });

                ///// Dashboard show
                MenuItem dashboard = menu.findItem(R.id.dashboard);
                dashboard.setOnMenuItemClickListener(menuItem -> {
                    // Toggles between the first two pages. From page 0 it goes to 1, and from page
                    // 1 or 2 it goes to 0.
                    if(mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCurrentItem(1);
                    }else {
                        mViewPager.setCurrentItem(0);
                    }
                    return true;
                });

                ///Refresh Record Progress Indicator
                MenuItem refresh_record_progress = menu.findItem(R.id.refresh_record_progress);
                refresh_record_progress.setOnMenuItemClickListener(menuItem -> {
                    // Calls onResume directly, which only reapplies the stored unread count to the
                    // badge; it neither asks the server again nor rebuilds the pager.
                    onResume();
                    return true;
                });

                ///youtube Help Video
                MenuItem youtubeHelpVideo = menu.findItem(R.id.youtube);
                youtubeHelpVideo.setOnMenuItemClickListener(menuItem -> {
                    // Opens the help video screen with the dashboard key and an empty second
                    // argument.
                    CheckConfig.Companion.openYoutubeActivity(getActivity(), "dashboard", "");
                    return true;
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // Each item's click listener returns true, which consumes the click before it
                // reaches this method.
                return true;
            }


        };

        // Registering with this fragment as the lifecycle owner removes the provider when the
        // fragment is destroyed, so the menu does not outlive it.
        requireActivity().addMenuProvider(menuProvider, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dashboard, container, false);

        // get screen capture status from shared pref
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            if(getActivity() != null){
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        mViewPager = view.findViewById(R.id.viewpager);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        if(getActivity() !=null) {
            Utils.SetTextToView(getActivity(), fab, getActivity().getResources().getString(R.string.fab_Title));
        }

        // create a new adapter
        adapter = new DashboardViewPagerAdapter(getChildFragmentManager(), getLifecycle(),getActivity());
        // A limit of five exceeds the three pages, so every page stays alive and none is recreated
        // by swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(adapter);

        // get notification instance
        notificationAPI = new NotificationAPI().getInstance(getActivity());

        // tab views
        TabLayout tabLayout = view.findViewById(R.id.dashboard_tabs);
        // The tab strip uses the primary color lightened by a factor of 0.6.
        tabLayout.setBackgroundColor(Utility.lighterPrimaryColor(getActivity(),0.6f));
        // attach mediator
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTypes.get(position));
            }
        });
        // attach throws if the pager has no adapter yet, so it must follow setAdapter.
        tabLayoutMediator.attach();

        if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
            // Only the tab strip is hidden; the pages can still be swiped and reached through the
            // dashboard menu item.
            tabLayout.setVisibility(View.GONE);
        }

        fab.setImageDrawable(
                new IconicsDrawable(getActivity())
                        .icon(CommunityMaterial.Icon.cmd_plus)
                        .colorRes(R.color.white)
                        .sizeDp(20)
        );

        fab.setOnClickListener(v -> {

            Intent intent = new Intent(getActivity(), ActivityCreateRecord.class);
            startActivity(intent);

        });

        // for dialer
        MovableFloatingActionButton callLog = view.findViewById(R.id.fabMoveable);
        // The dialer button gets its CoordinatorLayout params. It is made visible only when
        // IS_SYNAPSE_CALLING_ENABLED is true; otherwise it keeps the visibility set in the layout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)callLog.getLayoutParams();
        callLog.setCoordinatorLayout(layoutParams);

        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED")) {
            callLog.setVisibility(View.VISIBLE);
        }

        /// get view model
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // The view model is scoped to this fragment and is prepared with the Application before
        // createSelectedUsersMultiDialog reads users from it.
        userViewModel.getInstance(getActivity().getApplication());

        callLog.setOnClickListener(view1 -> startActivity(new Intent(getActivity(), DialActivity.class)));

        // handle page change
        mViewPager.setOnScrollChangeListener((view12, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Runs whenever the pager view reports a scroll change. It labels the dashboard item
            // Periodic Dashboard on page 0 and Analytical Dashboard on pages 1 and 2.
            if(mViewPager.getCurrentItem() == 0) {
                if (menuItemDashboard != null) {
                    menuItemDashboard.setTitle("Periodic Dashboard");
                }
            }else {
                if (menuItemDashboard != null) {
                    menuItemDashboard.setTitle("Analytical Dashboard");
                }
            }
        });

        // call notification service
        getNotificationCount();

        // The notification request has been started above and runs once per view creation; its
        // reply is posted to the UI thread in getNotificationCount.
        return view;
    }

    /**
     * Builds a multi-choice picker from every user in the view model, with names as first and last
     * name joined by a space. On a non-empty pick it stores the ids and switches to mode 2.
     * Example: picking users 4 and 9 saves a comma-joined string such as 4,9, with the order taken
     * from the returned map's key set. It then sets GET_ALL to 2, rebuilds the pager and retitles
     * the bar.
     */
    public void createSelectedUsersMultiDialog() {
        // Observes with the fragment as owner and stops after the first emission, so each click
        // builds one dialog.
        observeOnce(userViewModel.getAllUser(), userLists -> {
            // Reset on every open, so a stale preselection cannot carry over when the stored
            // string is empty.
            alreadySelectedUserID = new ArrayList<>();
            // LinkedHashMap keeps the users in list order for display. A repeated user id keeps
            // its first position but takes the last name seen.
            LinkedHashMap<String, String> userLinkedHashMap = new LinkedHashMap<>();

            for (int i = 0; i<userLists.size(); i++ ) {
                userLinkedHashMap.put(userLists.get(i).getUser_id(),
                        userLists.get(i).getUser_first_name() + " " + userLists.get(i).getUser_last_name());
            }

            String selectedUserIdsString = myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST");
            // A null or empty stored string leaves the preselection empty.
            if (selectedUserIdsString != null && !selectedUserIdsString.isEmpty()) {
                alreadySelectedUserID = (ArrayList<String>) Utils.ConvertStringToList(selectedUserIdsString,",");
            }

            ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(),"multi-choice","Users",
                    Utils.GetListFromMap(userLinkedHashMap),alreadySelectedUserID, new HashMap<String, String>(),
                    stringStringHashMap -> {
                        // An empty result changes nothing, so the previous mode and saved list
                        // stay in force.
                        if (stringStringHashMap.size() > 0) {
                            String selectedUserIds = TextUtils.join(",", stringStringHashMap.keySet());
                            myPreference.saveDataInt("GET_ALL", 2);

                            //saving array list to shared pref and later retrieving
                            myPreference.removeSharedPreference("SPECIFIC_DASHBOARD_USER_LIST");
                            myPreference.saveData("SPECIFIC_DASHBOARD_USER_LIST",selectedUserIds);

                            if(selectedUserIds != null && !selectedUserIds.isEmpty()) {
                                // Keeps the in-memory preselection equal to what was just saved.
                                alreadySelectedUserID = (ArrayList<String>) Utils.ConvertStringToList(selectedUserIds, ",");
                            }
                            refreshItems();
                            if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected Users Dashboard");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
        });
    }

    /**
     * Builds the team picker. It loads the team JSON from the LRU cache or from DBDynamicForm,
     * makes one parent row per team with members and one child row per named member, and prechecks
     * the members whose ids are stored in the database under Dashboard. On Done it rewrites those
     * stored ids and, if any member is checked, switches to mode 3. If no team text is found it
     * shows a wait snackbar or a no-data dialog instead.
     */
    public void createSelectedTeamsDialog() {
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        Gson gson = new Gson();
        try {
            String dataResponse;
            // The team list JSON is cached in the LRU under "cache_custom_team". The database is
            // read only on a cache miss, and its result is cached only when it is not empty.
            if(Cache.getInstance().getLru().get("cache_custom_team") != null) {
                dataResponse = String.valueOf(Cache.getInstance().getLru().get("cache_custom_team"));
            }else {
                dataResponse = dbDynamicForm.getUserTeamList();
                if (dataResponse != null && !dataResponse.isEmpty()) {
                    Cache.getInstance().getLru().put("cache_custom_team",dataResponse);
                }
            }

            if (dataResponse != null && !dataResponse.isEmpty()) {
                        JSONObject response0 = new JSONObject(dataResponse);
                        // myPreference is fetched again here, but the flow below uses it no
                        // differently than the field set in onCreate.
                        myPreference = MySharedPreference.getInstance(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View v = inflater.inflate(R.layout.activity_expandablelistview, null);
                        ExpandableListView expandList = v.findViewById(R.id.lvCategory);
                        TextView tvNoDataFound = v.findViewById(R.id.empty_text_view);

                        AlertDialog.Builder obDialog;
                        obDialog = new AlertDialog.Builder(getActivity());
                        obDialog.setTitle(R.string.select_team);
                        obDialog.setCustomTitle(Utils.getAlertHeaderView(getString(R.string.select_team), getContext()));
                        obDialog.setIcon(R.mipmap.ic_launcher);
                        obDialog.setView(v);
                        // Only an Integer 200 in status counts as success. Any other value,
                        // including the string 200, is treated as 401 and leads to the no-data
                        // warning dialog in the else branch.
                        int status0 = response0.get("status").equals(200) ? 200 : 401;

                        if (status0 == 200) {
                            // A non-empty error_message is shown inside the dialog, which then
                            // offers only an OK button.
                            if (response0.has("error_message") && !response0.getString("error_message").isEmpty()) {
                                tvNoDataFound.setVisibility(View.VISIBLE);
                                tvNoDataFound.setText(response0.getString("error_message"));
                                obDialog.setNegativeButton("OK", (dialog, which) -> {
                                });
                            } else {
                                // Emptiness is decided from entry_list in the raw JSON before Gson
                                // parses the same text into AllTeam.
                                int data_count0 = response0.getJSONArray("entry_list").length();
                                if (data_count0 > 0) {
                                    tvNoDataFound.setVisibility(View.GONE);
                                    AllTeam category = gson.fromJson(dataResponse, AllTeam.class);
                                    ArrayList<AllTeamParentModel> parentCat = new ArrayList<>();
                                    List<AllTeam.TeamMembersItem> teamMemberNames;

                                    for (int i = 0; i < category.getEntryList().size(); i++) {
                                        AllTeamParentModel allTeamParentModel = new AllTeamParentModel();
                                        teamMemberNames = category.getEntryList().get(i).getTeamMembers();
                                        // Teams with a null or empty member list get no parent row
                                        // at all.
                                        if(teamMemberNames != null && teamMemberNames.size() > 0) {
                                            allTeamParentModel.setCategoryId(category.getEntryList().get(i).getId());
                                            allTeamParentModel.setCategoryName(category.getEntryList().get(i).getTeamName());
                                            // Member ids stored for this team under the Dashboard
                                            // tag; they decide which children start checked.
                                            ArrayList<String> user_team_list_selected = dbDynamicForm.getSelectedUserTeamList(category.getEntryList().get(i).getId(), "Dashboard");
                                            ArrayList<AllTeamChildModel> allTeamChildModels = new ArrayList<>();
                                            for (int j = 0; j < teamMemberNames.size(); j++) {
                                                AllTeamChildModel allTeamChildModel = new AllTeamChildModel();
                                                // Members whose name is blank after trimming are
                                                // skipped, so a team can end up with a parent row
                                                // and no children.
                                                if (!teamMemberNames.get(j).getTeamMemberName().trim().equals("")) {
                                                    allTeamChildModel.setCategoryId(category.getEntryList().get(i).getId());
                                                    if (user_team_list_selected.contains(teamMemberNames.get(j).getId())) {
                                                        allTeamChildModel.setIsChecked("YES");
                                                    } else {
                                                        allTeamChildModel.setIsChecked("NO");
                                                    }
                                                    allTeamChildModel.setSubId(teamMemberNames.get(j).getId());
                                                    allTeamChildModel.setSubCategoryName(teamMemberNames.get(j).getTeamMemberName());
                                                    allTeamChildModels.add(allTeamChildModel);
                                                }
                                            }
                                            allTeamParentModel.setSubCategory(allTeamChildModels);
                                            parentCat.add(allTeamParentModel);
                                        }
                                    }

                                    ArrayList<HashMap<String,String>> childItems;
                                    ArrayList<ArrayList<HashMap<String,String>>> parentItems     =new ArrayList<>();
                                    ArrayList<HashMap<String,String>>             parentItemsLevl=new ArrayList<>();

                                    // Turns the models into the map rows the expandable adapter
                                    // takes: one group map per team, plus a list of child maps at
                                    // the same index.
                                    for (AllTeamParentModel parentSubCategoriesModel : parentCat) {
                                        childItems = new ArrayList<>();
                                        HashMap<String, String> groupItem = new HashMap<>();

                                        groupItem.put("category_id", parentSubCategoriesModel.getCategoryId());
                                        groupItem.put("category_name",parentSubCategoriesModel.getCategoryName());
                                        int selectedTmMem = 0;

                                        for (AllTeamChildModel childSubCategoriesModel: parentSubCategoriesModel.getSubCategory()) {
                                            HashMap<String, String> child = new HashMap<>();
                                            child.put("sub_id", childSubCategoriesModel.getSubId());
                                            child.put("sub_category_name", childSubCategoriesModel.getSubCategoryName());
                                            child.put("category_id", childSubCategoriesModel.getCategoryId());
                                            child.put("is_checked", childSubCategoriesModel.getIsChecked());
                                            // Children with an empty sub id are shown but never
                                            // counted as checked.
                                            if (!childSubCategoriesModel.getSubId().equals("") && childSubCategoriesModel.getIsChecked().equalsIgnoreCase("YES")){
                                                selectedTmMem++;
                                            }
                                            childItems.add(child);
                                        }
                                        // A team is checked only when it has at least one member
                                        // and all of them are checked. Example: 3 members with 3
                                        // checked gives YES, 2 of 3 gives NO, and a team whose
                                        // members were all skipped has 0 children and gives NO.
                                        if (selectedTmMem != 0 && selectedTmMem == parentSubCategoriesModel.getSubCategory().size()) {
                                            parentSubCategoriesModel.setIsChecked("YES");
                                        } else {
                                            parentSubCategoriesModel.setIsChecked("NO");
                                        }
                                        groupItem.put("is_checked",parentSubCategoriesModel.getIsChecked());
                                        parentItems.add(childItems);
                                        parentItemsLevl.add(groupItem);
                                    }
                                    // Publishes the lists as static state on Config; they are
                                    // replaced each time the dialog opens with data.
                                    Config.parentItems = parentItemsLevl;
                                    Config.childItems = parentItems;

                                    final SelectedTeamExpandableListAdapter expandableListAdapter = new SelectedTeamExpandableListAdapter(requireActivity(), parentItemsLevl, parentItems, false);
                                    expandList.setAdapter(expandableListAdapter);

                                    obDialog.setPositiveButton("Done", (dialog, which) -> {
                                                // Ids of the checked members are collected across
                                                // all teams into one comma-separated string.
                                                StringBuilder user_team_list_id = new StringBuilder();

                                                // Every row of selected_users_team is deleted before
                                                // the checked members are inserted, so afterwards it
                                                // holds only this pick. With nothing checked it
                                                // stays empty and GET_ALL is left unchanged.
                                                if (dbDynamicForm.numberOfRows("selected_users_team")>0) {
                                                    dbDynamicForm.deleteTable("selected_users_team");
                                                }
                                                String user_team_list = "";
                                                // The loop bound and the is_checked values come from
                                                // the adapter's static parentItems and childItems,
                                                // while category_id comes from the local
                                                // parentItemsLevl at the same index, so both must
                                                // list the teams in the same order.
                                                for (int j = 0; j <SelectedTeamExpandableListAdapter.parentItems.size(); j++) {
                                                    String category_id = String.valueOf(parentItemsLevl.get(j).get("category_id"));
                                                    child_id = new ArrayList<>();
                                                    for (int k = 0; k<SelectedTeamExpandableListAdapter.childItems.get(j).size(); k++ ) {
                                                        String isChecked = SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("is_checked");
                                                        if (isChecked != null && isChecked.equalsIgnoreCase("YES")) {
                                                            // The first checked member starts the id string and
                                                            // each later one is prefixed with a comma; for
                                                            // example, members 12 and 15 give 12,15.
                                                            if (Objects.requireNonNull(user_team_list).equals("")) {
                                                                user_team_list = SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("sub_category_name");
                                                                user_team_list_id.append(SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("sub_id"));
                                                            } else {
                                                                user_team_list = user_team_list + "," + SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("sub_category_name");
                                                                user_team_list_id.append(",").append(SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("sub_id"));

                                                            }
                                                            child_id.add(SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("sub_id"));
                                                            // Each checked member is stored with its team id
                                                            // under the Dashboard tag, which is the tag read
                                                            // back when the dialog prechecks members.
                                                            dbDynamicForm.insertSelectedUserTeamJSON(SelectedTeamExpandableListAdapter.parentItems.get(j).get("category_id"), SelectedTeamExpandableListAdapter.childItems.get(j).get(k).get("sub_id"), "Dashboard");
                                                        }
                                                    }
                                                    // Teams with nothing checked still get an entry,
                                                    // holding an empty list.
                                                    hashMap.put(category_id, child_id);
                                                }

                                                // At least one member across all teams must be
                                                // checked for the scope to change.
                                                if(!user_team_list_id.toString().equals("")) {
                                                    myPreference.saveDataInt("GET_ALL", 3);
                                                    // Save array list to shared pref and later retrieving
                                                    myPreference.saveData("SPECIFIC_DASHBOARD_TEAM_LIST", user_team_list_id.toString());
                                                    // The stored value ends up as the team-to-members
                                                    // pairs from hashMap. Example: team 7 with members
                                                    // 12 and 15 is stored as [[7, [12, 15]]].
                                                    myPreference.saveData("SPECIFIC_DASHBOARD_TEAM_LIST", (Arrays.deepToString(getStringFromHashmap(hashMap))));
                                                    refreshItems();

                                                    if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                                                        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Selected Team Dashboard");
                                                    }
                                                    adapter.notifyDataSetChanged();

                                                } else{
                                                    // With nothing checked, the mode and title stay as
                                                    // they were and only this message is shown.
                                                    ToastMsgCustom.ShowErrorMsg(getActivity(), "Please select at least one user" );
                                                }
                                            }
                                    );

                                    obDialog.setNegativeButton("Cancel", (dialog, which) -> {
                                    });

                                } else {
                                    // A 200 reply with an empty entry_list shows the no-data text
                                    // inside the dialog, with only an OK button.
                                    tvNoDataFound.setVisibility(View.VISIBLE);
                                    tvNoDataFound.setText(getString(R.string.No_data_found) +", "+ getString(R.string.no_team_display));
                                    obDialog.setNegativeButton("OK", (dialog, which) -> {
                                    });
                                }
                            }

                            // Shown in the error-message, data and empty-list cases alike; only a
                            // non-200 status uses AlertDialogCustom instead.
                            obDialog.show();

                        } else{
                            if(getActivity() != null) {
                                AlertDialogCustom.showDialog(getActivity(), getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE");
                            }
                        }

            } else {
                // With no team text at all, a false IsLoadedCustomTeam shows a wait snackbar. Its
                // Notify me action stores Customteam under fromForNotification and confirms this
                // with a second snackbar. Otherwise the result is reported as no data.
                if(!myPreference.getBooleanData("IsLoadedCustomTeam")){
                    if(getActivity() != null) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please wait until team data can be updated ", Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.YELLOW);
                        snackbar.setAction("Notify me", view -> {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show();
                            myPreference.saveData("fromForNotification","Customteam");
                        });
                        snackbar.show();
                    }
                }else{
                    if(getActivity() != null) {
                        AlertDialogCustom.showDialog(getActivity(), getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE");
                    }
                }
            }
        }catch (Exception ex){
            // Any JSON, parsing or null-field failure in the steps above ends here and shows the
            // generic error dialog instead of crashing the screen.
            ex.printStackTrace();
            if(getActivity() != null) {
                AlertDialogCustom.showDialog(getActivity(), getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
            }
        }
    }

    /**
     * Flattens the map into one row of key and value.toString() per entry. For the ArrayList
     * values this gives strings like [12, 15]. Rows follow HashMap iteration order, which is not
     * sorted, and an empty map yields an empty array that deepToString prints as [].
     */
    private String[][] getStringFromHashmap(HashMap<String, Object> childItems) {
        String[][] dataArray = new String[childItems.size()][2];
        int i = 0;
        for(Map.Entry<String, Object> entry : childItems.entrySet())
        {
            dataArray[i][0]= entry.getKey().toString();
            dataArray[i][1] = entry.getValue().toString();
            i++;
        }
        return dataArray;
    }

    /**
     * The wrapper removes itself before forwarding, so the observer gets only the first value
     * delivered while this fragment is at least started. If no value ever arrives, the wrapper is
     * removed when the fragment is destroyed.
     */
    private <T> void observeOnce(LiveData<T> liveData, Observer<T> observer) {
        liveData.observe(this, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                liveData.removeObserver(this);
                observer.onChanged(value);
            }
        });
    }

    /**
     * Recreate the pager adapter so the dashboards reload
     */
    private void refreshItems() {
        if(getActivity() != null) {
            // The position is read before the adapter is replaced and is used only to decide
            // whether to dismiss the dialog.
            int position_curr = mViewPager.getCurrentItem();
            // A new adapter is built rather than notifying the old one, so every page fragment is
            // created again.
            adapter = new DashboardViewPagerAdapter(getChildFragmentManager(), getLifecycle(),getActivity());
            mViewPager.setAdapter(adapter);
            mViewPager.setOffscreenPageLimit(5);
            if(position_curr > 0 ) {
                AlertDialogCustom.dismissDialog(getContext()); // dismiss previous progress bar
            }
        }
    }

    /**
     * Get Notification count to show badge on toolbar
     */
    private void getNotificationCount() {
        if (getActivity() != null) {
            try {
                // Failures to start the request are caught and logged; the badge then keeps its
                // current value.
                notificationAPI.getNotificationCount(getActivity(), serverResponse -> {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // Counting restarts from zero on every reply.
                            unread_Count = 0;
                            try {
                                JSONObject response = new JSONObject(serverResponse);
                                // Only an Integer 200 in status updates the badge; any other reply
                                // leaves the badge and the saved count untouched.
                                if (response.get("status").equals(200)) {
                                    // When error_message is present the count stays 0 and is not
                                    // saved, but the badge below is still set to 0.
                                    if (!response.has("error_message")) {
                                        JSONArray notificationArray = response.optJSONArray("data");
                                        if (notificationArray != null) {
                                            for (int i = 0; i < notificationArray.length(); i++) {
                                                String readAt = notificationArray.getJSONObject(i).optString("read_at");
                                                // optString returns an empty string when read_at is
                                                // missing, so such entries count as unread. Example:
                                                // three entries whose read_at is empty, set to a
                                                // date, and missing give a count of 2.
                                                if (readAt.isEmpty()) {
                                                    unread_Count++;
                                                }
                                            }
                                        }
                                        // Saved so that onResume can redraw the badge without
                                        // another request.
                                        myPreference.saveDataInt(Constant.NOTIFICATION_UNREAD_COUNT, unread_Count);
                                    }
                                    Utils.setBadgeCount(getActivity(), icon, unread_Count, "notification");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
