/*
 * Shows a grid of per-module dashboard counts for a chosen period. refreshItems turns the saved
 * period into start and end dates and a title, and rebuilds the module settings from the local
 * dashboard table. When online, it renders any cached response for the current GET_ALL value, or
 * shows a progress dialog, then asks OPRDashboardCount for fresh data. Listener callbacks move
 * onto the UI thread and pass the response to SetDashboard, which parses it, updates the in-memory
 * LRU cache and binds DashboardDashletAdapter. The date fields are shared by every step and switch
 * between CRM format and yyyy-MM-dd; the period choice persists under
 * SELECTED_DATE_FILTER_PERIODIC.
 */
package com.valneza.telecaller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.telecaller.APIServices.OPRDashboardCount;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ExpandableHeightGridView;
import com.valneza.telecaller.dashboardAdapter.DashboardDashletAdapter;
import com.valneza.telecaller.dashboardDateFilters.CurrentFilterPeriod;
import com.valneza.telecaller.dashboardDateFilters.DateSettingsActivity;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.AppTourSingleton;
import com.valneza.telecaller.models.Dashboard;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading starts from onResume on the first resume, then from pull-to-refresh or from a changed
 * date setting.
 */
public class PeriodicDashboardFragment extends Fragment {

    /**
     * Zoom-in animation loaded in onCreateView; SetDashboard starts it on the today strip when the
     * summed today count is above zero.
     */
    private Animation animFadein;
    private MySharedPreference myPreference;
    private DashboardDashletAdapter adapter;
    /**
     * Created only when the fragment is attached during onCreateView; getDashboardCustom sends
     * every dashboard request through it.
     */
    private OPRDashboardCount opr_dashboard_count;
    private RelativeLayout rlToday;
    private TextView emptyText, tvDate;
    private FrameLayout fl_empty;
    /**
     * Result of CurrentFilterPeriod.getDate, read for the start_date, end_date and title keys; it
     * stays null until refreshItems takes its first branch.
     */
    private HashMap<String, String> StoreFilterValues;
    /**
     * Passed to every date helper and both child activities so they use the periodic variants of
     * their settings.
     */
    private final String dashboardType = "Periodic";
    /**
     * today_count is reset by each refresh and summed in SetDashboard; GetAll holds GET_ALL with 3
     * mapped to 2 and is read once per view creation.
     */
    private int today_count = 0, GetAll;
    /**
     * StartDate and endDate hold CRM format after refreshItems formats the label, and yyyy-MM-dd
     * after GetDateUpdated runs for a non-custom title.
     */
    private String endDate = "", StartDate = "", dateFilter, title = "";
    /**
     * Keeps onResume from reloading every time the fragment comes back to the foreground.
     */
    private boolean first = true;
    /**
     * Filled from the parsed response and passed as extras to ScoreCardActivity; both stay null
     * until a response with an entry_list object is parsed.
     */
    private ArrayList<Dashlet> dashletArrayList, dashletArrayListToday;

    private SwipeRefreshLayout swipeContainer;
    private ExpandableHeightGridView gridViewModule;
    /**
     * Sent as dashboard_setting. It is rebuilt only when getDashBoard returns a list; otherwise
     * the previous list is kept, and it is null before the first build.
     */
    private ArrayList<LinkedHashMap<String, Object>> dashboard_setting_list;

    public PeriodicDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before the view is inflated, so the inflated layout uses it.
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) {
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }

        // Defaults to DATE_TODAY, so the first refresh always finds a filter key to resolve.
        if (myPreference.getData("SELECTED_DATE_FILTER_PERIODIC") == null || myPreference.getData("SELECTED_DATE_FILTER_PERIODIC").equals("")) {
            myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", "DATE_TODAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mydashboard, container, false);

        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps view while
        // the preference is set.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            if (getActivity() != null) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        if (getActivity() != null) {
            opr_dashboard_count = new OPRDashboardCount().getInstance(getActivity());
        }

        gridViewModule = view.findViewById(R.id.gridview);
        rlToday = view.findViewById(R.id.relative_today);
        tvDate = view.findViewById(R.id.tvDate);
        // This placeholder also acts as a marker: refreshItems compares the label with it to
        // detect that no period has been shown yet.
        tvDate.setText(Constant.KEY_OPR_DATE_TO_DATE);

        emptyText = view.findViewById(R.id.empty);
        fl_empty = view.findViewById(R.id.ll_empty);
        // The empty frame appears whenever the grid's adapter holds no items, and refreshItems and
        // SetDashboard reuse it for messages.
        gridViewModule.setEmptyView(fl_empty);
        // Expanded mode makes the grid measure all its rows instead of scrolling by itself.
        gridViewModule.setExpanded(true);
        gridViewModule.setFocusable(false);
        gridViewModule.setNestedScrollingEnabled(false);

        animFadein = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);
        swipeContainer = view.findViewById(R.id.swipeRefreshLayout);
        swipeContainer.setOnRefreshListener(this::refreshItems);

        tvDate.setVisibility(View.VISIBLE);

        myPreference.saveData("db_module_name", "");
        myPreference.saveData("db_date_field", "");
        myPreference.saveData("db_date_label_field", "");
        myPreference.saveData("db_dropdown_field", "");
        // GET_ALL 3 sends a team list and 2 a user list, but both give GetAll 2 here. For example,
        // GET_ALL 3 gives GetAll 2, and GET_ALL 1 gives 1.
        if(myPreference.getDataInt("GET_ALL") == 3){
            GetAll = 2;
        }
        else{
            GetAll = myPreference.getDataInt("GET_ALL");
        }

        // Opens the score card with the lists from the last parsed response; they may be null if
        // no response has been parsed yet.
        rlToday.setOnClickListener(view1 -> {
            Intent objIntent = new Intent(getActivity(), ScoreCardActivity.class);
            objIntent.putExtra("today_activity", true);

            objIntent.putExtra("today_count", today_count);
            objIntent.putExtra("dashboardType", dashboardType);
            objIntent.putExtra("getall", GetAll);
            objIntent.putExtra("dashletArrayList", dashletArrayList);
            objIntent.putExtra("dashletArrayListToday", dashletArrayListToday);

            if (getActivity() != null) {
                getActivity().startActivity(objIntent);
            }
        });

        // AndroidX requires a launcher to be registered before the fragment is started, so it is
        // created here during view creation and not inside the click handler.
        ActivityResultLauncher<Intent> customStartActivityForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The label is stored before any refresh, so the saved text matches what
                        // is on screen even when nothing changed.
                        myPreference.saveData("tvDate_open", tvDate.getText().toString());
                        Intent data = result.getData();
                        if (data != null) {
                            boolean refresh_value = data.getBooleanExtra("refresh", false); //returns flag if user make changes.
                            // A refresh runs only when the date screen reports a change; a plain
                            // back press leaves the grid as it is.
                            if (refresh_value) {
                                refreshItems();
                            }
                        }
                    }
                }
        );

        tvDate.setOnClickListener(view12 -> {
            Intent intent = new Intent(getActivity(), DateSettingsActivity.class);
            intent.putExtra("dashboardType", dashboardType);
            customStartActivityForResult.launch(intent);
        });

        return view;
    }

    public void refreshItems() {
        // On first load (label still the placeholder) or after saveClick, the saved filter key is
        // resolved into fresh dates. Otherwise the previous StoreFilterValues is reused through
        // CheckEmptyDateOrBack.
        if (myPreference.getBooleanData("saveClick") || tvDate.getText().toString().equals(Constant.KEY_OPR_DATE_TO_DATE)) {
            dateFilter = myPreference.getData("SELECTED_DATE_FILTER_PERIODIC");
            if (getActivity() != null) {
                StoreFilterValues = CurrentFilterPeriod.getDate(getActivity(), dateFilter, dashboardType);
            }
        } else {
            CheckEmptyDateOrBack();
        }
        // Dates come out in yyyy-MM-dd for non-custom titles, which is the input format the next
        // two conversions expect.
        GetDateUpdated();


        // Convert YYYY-MM-DD to CrmDateFormat
        if (endDate != null) {
            endDate = Utility.getDate(getActivity(), endDate, "yyyy-MM-dd", "CRM_DATE_FORMAT");
        }
        if (StartDate != null) {
            StartDate = Utility.getDate(getActivity(), StartDate,"yyyy-MM-dd", "CRM_DATE_FORMAT");
        }

        // Single-day filters show one date, the others show the date range.
        switch (dateFilter) {
            case "DATE_TODAY":
            case "DATE_TOMORROW":
            case "DATE_YESTERDAY":
                tvDate.setText(FromHtml.getHtmlBoldUnderLine(title, false, false) + " - " + StartDate);
                break;

            default:
                tvDate.setText(FromHtml.getHtmlBoldUnderLine(title, false, false) + " " + "(" + StartDate + " to " + endDate + ") ");
                break;
        }

        // Saved under tvDate_open, the same key the date-settings result handler writes.
        myPreference.saveData("tvDate_open", tvDate.getText().toString());

        // The today strip is hidden before loading; SetDashboard decides its state again once a
        // response is parsed.
        rlToday.clearAnimation();
        rlToday.setVisibility(View.GONE);

        Animation resId = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);
        // With delays of 0.2, each grid cell starts its zoom one fifth of the animation's duration
        // after the one before it, by column and by row.
        GridLayoutAnimationController gridLayoutAnimationController =
                new GridLayoutAnimationController(resId, 0.2f, 0.2f);
        gridViewModule.setLayoutAnimation(gridLayoutAnimationController);

        // Reset here so that SetDashboard's sum covers only the current load.
        today_count = 0;

        DBDynamicForm objDBDynamicForm = DBDynamicForm.getInstance(getActivity());

        // An empty local dashboard table makes Utility.getUserDashboard run before the table is
        // read.
        if (objDBDynamicForm.numberOfRows("dashboard") <= 0) {
            Utility.getUserDashboard(getActivity(),"", true);
        }

        ArrayList<HashMap<String, String>> getDashboard = objDBDynamicForm.getDashBoard();
        if (getDashboard != null) {
            dashboard_setting_list = new ArrayList<>();
            List<String> getEnabledModulesList = Utils.Dashboard_EnabledModulesList_config(getActivity());
            for (int i = 0; i < getDashboard.size(); i++) {
                HashMap<String, String> updatedMap = getDashboard.get(i);
                // Modules that no longer resolve to a singular name are deleted from the dashboard
                // table and left out of the request.
                String moduleName = updatedMap.getOrDefault("module_name", "");
                String getModuleName = objDBDynamicForm.getModuleName(moduleName, "module_name", "module_singular");
                if (getModuleName.equals("")) {
                    objDBDynamicForm.deleteRowDashboard(moduleName);
                } else {
                    // An empty enabled-modules list means no restriction, so every resolvable
                    // module passes this check.
                    if (moduleName == null || getEnabledModulesList.isEmpty() || getEnabledModulesList.contains(moduleName)) {

                        LinkedHashMap<String, Object> dashboard_set = new LinkedHashMap<>();
                        List<String> primary = new ArrayList<>(Utils.GetListOfItemAsStrings(updatedMap, "date_field"));
                        List<String> secondary = new ArrayList<>(Utils.GetListOfItemAsStrings(updatedMap, "dropdown_field"));
                        List<String> currency_field = new ArrayList<>(Utils.GetListOfItemAsStrings(updatedMap, "currency_field"));

                        String module_name = updatedMap.getOrDefault("module_name", "");
                        dashboard_set.put("module_name", module_name);
                        dashboard_set.put("enabled", 1);
                        dashboard_set.put("primary-group", primary);
                        dashboard_set.put("secondary-group", secondary);
                        // Only the first currency field is sent; a module without one sends an
                        // empty string.
                        dashboard_set.put("amount-field", (currency_field.isEmpty()) ? "" : currency_field.get(0));
                        // A module is sent only if it has a dropdown field, except Call and
                        // Message, which are sent without one. For example, a module with only a
                        // date_field is dropped.
                        if (secondary.size() > 0) {
                            dashboard_setting_list.add(dashboard_set);
                        }
                        else if (module_name != null && (module_name.equals("Call") || module_name.equals("Message"))) {
                            dashboard_setting_list.add(dashboard_set);
                        }
                    }
                }
            }
        }

        // Clears the old items so the grid shows nothing stale while new data loads.
        if (adapter != null) {
            adapter.clear();
        }

        if (getActivity() != null && Utils.isNetworkAvailable(getActivity())) {
            if (dashboard_setting_list != null && !dashboard_setting_list.isEmpty()) {
                // The cache key includes GET_ALL, e.g. cache_periodic_dashboard2. A cached copy is
                // drawn at once through SetDashboard(""); without one, a progress dialog covers
                // the wait.
                if(Cache.getInstance().getLru().get("cache_periodic_dashboard"+ myPreference.getDataInt("GET_ALL")) != null){
                    SetDashboard("");
                }
                else {
                    AlertDialogCustom.showProgressDialog(getActivity(), "Loading Dashboard...");
                }
                // A fresh request is made whether or not the cache was shown.
                onItemsLoadComplete();
            } else {
                // With nothing configured to send, only the refresh spinner is stopped and no
                // request is made.
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            }

        } else {
            // When offline, the empty frame shows the no-internet message with its icon instead of
            // any data.
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            fl_empty.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_internet_desc));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black, 0, 0);
         }
    }

    /**
     * Copies start date, end date and title from StoreFilterValues, turns the title into its
     * display text and derives the matching filter key from it.
     */
    private void GetDateUpdated() {
        if (StoreFilterValues != null) {
            endDate = StoreFilterValues.getOrDefault("end_date", "");
            StartDate = StoreFilterValues.getOrDefault("start_date", "");
            title = StoreFilterValues.getOrDefault("title", "");
            if (getActivity() != null) {
                title = CurrentFilterPeriod.INSTANCE.keyBasedTitle(getActivity(), title);
            }
        }
        if (title != null) {
            dateFilter = Utils.GetPreviousDate(title, dashboardType);
        }

        // Non-custom dates arrive in CRM format and are converted to yyyy-MM-dd; Custom dates are
        // left as they are.
        if (title != null && !title.equals("Custom")) {
            // Convert CrmDateFormat to yyyy-MM-dd
            if (endDate != null) {
                endDate = Utility.getDate(getActivity(), endDate, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            }
            if (StartDate != null) {
                StartDate = Utility.getDate(getActivity(), StartDate,"CRM_DATE_FORMAT", "yyyy-MM-dd");
            }
        }
    }

    /**
     * Used on refreshes that did not come from a save: the last resolved period is reused. With no
     * earlier values it returns and the fields keep their contents.
     */
    private void CheckEmptyDateOrBack() {
        if (StoreFilterValues == null) {
            return;
        }
        endDate = StoreFilterValues.getOrDefault("end_date", "");
        StartDate = StoreFilterValues.getOrDefault("start_date", "");
        title = StoreFilterValues.getOrDefault("title", "");
        if (getActivity() != null) {
            title = CurrentFilterPeriod.INSTANCE.keyBasedTitle(getActivity(), title);
        }
        dateFilter = Utils.GetPreviousDate(title, dashboardType);

        // A custom range is saved so the date settings screen can offer it again.
        if ("Custom".equals(title)) {
            myPreference.saveData("DATE_CUSTOM_START_DATE_PERIODIC", StartDate);
            myPreference.saveData("DATE_CUSTOM_END_DATE_PERIODIC", endDate);
        }

        // Saves the key derived from the title, so the next first-branch refresh resolves to the
        // same period.
        myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", dateFilter);
    }

    private void onItemsLoadComplete() {
        // The spinner is stopped after the request is issued; a cached or empty view may show
        // until the response arrives.
        getDashboardCustom();
        // Stop refresh animation
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void getDashboardCustom() {
        // Hides any earlier message; the grid's empty view or an error handler shows it again if
        // needed.
        fl_empty.setVisibility(View.GONE);
        // Reloads the dates so the request uses yyyy-MM-dd rather than the CRM-format label values
        // set in refreshItems.
        GetDateUpdated();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", "periodic");
        params.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
        params.put("userwise_enabled", myPreference.getData("IS_USER_WISE_ENABLE"));
        params.put("date_start", StartDate);
        params.put("date_end", endDate);
        params.put("dashboard_setting", dashboard_setting_list);
        // GET_ALL 2 sends the saved comma-separated users as a list, e.g. "a,b" becomes ["a","b"];
        // 3 sends the team list; any other value sends neither.
        if(myPreference.getDataInt("GET_ALL") == 2){
            List<String> userList = new ArrayList<>();
            Collections.addAll(userList,myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").split(","));
            params.put("selected-users", userList);
        }
        else if(myPreference.getDataInt("GET_ALL") == 3){
            params.put("selected-teams", DBDynamicForm.getInstance(getActivity()).getSelectedTeamList("Dashboard"));
        }

        if (getActivity() != null) {
            opr_dashboard_count.getOPRDashboardAPI(getActivity(), dashboardType, params, new OPRDashboardCount.VolleyResponseListener() {
                @Override
                public void onError(String errorString) {
                    if (getActivity() != null) {
                        // Callbacks touch views, so each one moves its work onto the UI thread and
                        // does nothing if the fragment has been detached.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                // The error replaces the grid only when no cached response exists
                                // for this selection; otherwise the cached grid stays visible.
                                if (Cache.getInstance().getLru().get("cache_periodic_dashboard"+ myPreference.getDataInt("GET_ALL")) == null || Cache.getInstance().getLru().get("cache_periodic_dashboard"+ myPreference.getDataInt("GET_ALL")) == "") {
                                    fl_empty.setVisibility(View.VISIBLE);
                                    emptyText.setText(errorString);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                }                            }
                        });
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Background.deleteCache(getActivity());
                                SetDashboard(response);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * An empty argument means "render the cached response for the current GET_ALL value".
     */
    private void SetDashboard(String DashboardResponse) {

        String cacheResponse = "";
        if(Cache.getInstance().getLru().get("cache_periodic_dashboard"+ myPreference.getDataInt("GET_ALL")) != null) {
            cacheResponse = String.valueOf(Cache.getInstance().getLru().get("cache_periodic_dashboard" + myPreference.getDataInt("GET_ALL")));
        }

        // The first group always holds, since the cache string is either empty or not, so parsing
        // is skipped only when the new text equals the cache. For example, a server reply
        // identical to the cached copy leaves the grid already drawn from cache, and an empty
        // argument with no cache is skipped too.
        if ((cacheResponse.equals("") || !cacheResponse.isEmpty() || !DashboardResponse.isEmpty()) && !DashboardResponse.equals(cacheResponse)) {

            if (DashboardResponse.isEmpty()) {
                DashboardResponse = cacheResponse;
            }
            try {
                JSONObject jsonResponse = new JSONObject(DashboardResponse);
                // Status must be the JSON integer 200; any other value, including the string
                // "200", goes to the non-200 branch.
                if (jsonResponse.get("status").equals(200)) {
                    // A 200 reply that carries error_message shows a warning dialog and leaves the
                    // cache unchanged.
                    if (jsonResponse.has("error_message")) {
                        AlertDialogCustom.dismissDialog(getActivity());

                        // Show dialog using the AlertDialog function
                        AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), jsonResponse.getString("error_message"), "MESSAGE_WARNING_TYPE");

                        if (tvDate.isShown() && getActivity() != null) {
                            // Starts the app-tour prompt on the date label; nothing happens when
                            // the tour is dismissed.
                            AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(), tvDate,
                                    getResources().getString(R.string.tvDate_Title),
                                    getResources().getString(R.string.tvDate_Message),
                                    new AppTourSingleton.Companion.AppTourInterface() {
                                        @Override
                                        public void onTourDismiss() {
                                        }
                                    });
                        }
                    } else {
                        // A server response without an error replaces the cache entry for the
                        // current GET_ALL value, so each selection keeps its own copy.
                        Cache.getInstance().getLru().put("cache_periodic_dashboard"+ myPreference.getDataInt("GET_ALL"), DashboardResponse);
                        AlertDialogCustom.dismissDialog(getActivity());

                        if (tvDate.isShown() && getActivity() != null) {
                            AppTourSingleton.Companion.showMaterialPromptForRectangle(getActivity(), tvDate,
                                    getResources().getString(R.string.tvDate_Title),
                                    getResources().getString(R.string.tvDate_Message),
                                    new AppTourSingleton.Companion.AppTourInterface() {
                                        @Override
                                        public void onTourDismiss() {
                                        }
                                    });
                        }

                        Dashboard objDashboard = new Dashboard();

                        // The grid is built only when entry_list is a JSON object; any other shape
                        // shows the not-configured message.
                        if (jsonResponse.get("entry_list") instanceof JSONObject) {
                            JSONObject json_data = jsonResponse.getJSONObject("entry_list");
                            // Modules are sorted by module_label before the Dashboard model builds
                            // the full and today dashlet lists from them.
                            JSONArray jsonArray = Utils.sortJsonArray(json_data.getJSONArray("module_list"), "module_label");

                            objDashboard.setDashletArrayList(getActivity(), null, jsonArray, null);

                            dashletArrayList = objDashboard.getDashletArrayList();
                            dashletArrayListToday = objDashboard.getDashletArrayListToday();

                            if (!dashletArrayListToday.isEmpty()) {
                                for (int i = 0; i < dashletArrayListToday.size(); i++) {
                                    // Adds each today dashlet's count into today_count, which
                                    // refreshItems reset to zero.
                                    today_count += dashletArrayListToday.get(i).getTodayCountInt();
                                }
                                if (today_count > 0) {
                                    rlToday.setVisibility(View.GONE);
                                    rlToday.startAnimation(animFadein);
                                } else {
                                    rlToday.setVisibility(View.GONE);
                                }
                            } else {
                                rlToday.setVisibility(View.GONE);
                            }
                            // A new adapter is bound on every successful parse, taking GetAll and
                            // the periodic type.
                            adapter = new DashboardDashletAdapter(getActivity(), dashletArrayList, GetAll, dashboardType);
                            gridViewModule.setAdapter(adapter);
                            // Scrolls the grid back to the first dashlet when there is at least
                            // one.
                            if (adapter.getCount() > 0)
                                gridViewModule.setSelection(0);
                        } else {
                            AlertDialogCustom.dismissDialog(getActivity());

                            if (getActivity() != null) {
                                fl_empty.setVisibility(View.VISIBLE);
                                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                emptyText.setText(getActivity().getString(R.string.dashboard_is_not_configured));
                            }
                        }
                    }
                } else {
                    AlertDialogCustom.dismissDialog(getActivity());
                    fl_empty.setVisibility(View.VISIBLE);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                    // A non-200 status shows the text APIErrorHandling builds from the response.
                    emptyText.setText(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonResponse));
                }
            } catch (JSONException e) {
                // Malformed JSON shows a generic error in the empty view and closes the progress
                // dialog, but only while the fragment is still attached.
                if (getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    fl_empty.setVisibility(View.VISIBLE);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                    emptyText.setText(R.string.catch_error);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the dashboard and clears the flag; later resumes keep the current
        // grid.
        if (first) {
            refreshItems();
            first = false;
        }
    }

}
