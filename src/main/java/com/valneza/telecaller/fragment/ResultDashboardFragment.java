/*
 * Shows the "Result" dashboard, a list of per-module dashlets whose figures come from a server
 * call for a chosen date period and user selection. onResume runs refreshItems once, and later a
 * swipe or a confirmed return from the date settings screen runs it again. refreshItems works out
 * the period from shared preferences and builds the per-module settings list from the local
 * dashboard table. It then draws any cached reply for the current GET_ALL mode, and
 * getDashboardCustom sends the request whose reply SetDashboard parses into the adapter. The date
 * fields, the period map and the settings list are shared fields that these methods overwrite in
 * that order.
 */
package com.valneza.telecaller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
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
import com.valneza.telecaller.dashboardAdapter.DashboardDashletAdapterResult;
import com.valneza.telecaller.dashboardDateFilters.CurrentFilterPeriod;
import com.valneza.telecaller.dashboardDateFilters.DateSettingsActivity;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultDashboardFragment extends Fragment {
    private MySharedPreference myPreference;
    private RelativeLayout rlToday;
    private ListView gridViewModule;
    private FrameLayout fl_empty;
    private TextView tvDate;
    /** Selected display date period filter value. */
    private String dateFilter;
    private SwipeRefreshLayout swipeContainer;
    private DashboardDashletAdapterResult adapter;
    private TextView emptyText;
    private ArrayList<Dashlet> dashletArrayList;
    private final String dashboardType = "Result";
    /**
     * Selection mode passed to the adapter and to ScoreCardActivity; a stored GET_ALL of 3 is
     * passed on as 2, and SetDashboard sets it to 0 when IS_USER_WISE_ENABLE is not "1".
     */
    private int GetAll;
    /**
     * Period map from CurrentFilterPeriod.getDate with start_date, end_date and title keys; it is
     * rebuilt only in the second branch of refreshItems and read again by GetDateUpdated and
     * CheckEmptyDateOrBack.
     */
    private HashMap<String, String> StoreFilterValues;
    private OPRDashboardCount opr_dashboard_count;
    /**
     * One entry per usable module, rebuilt on every refresh and sent to the server as
     * dashboard_setting.
     */
    private ArrayList<LinkedHashMap<String, Object>> dashboard_setting_list;
    /**
     * Sent to ScoreCardActivity; the shown code only resets it to 0.
     */
    private int today_count = 0;
    /**
     * Lets onResume load the dashboard only on the first resume.
     */
    private boolean first = true;
    /**
     * GetDateUpdated and refreshItems pass the two date formats to Utility.getDate in opposite
     * orders, so these fields hold label-ready dates after refreshItems and request dates after
     * GetDateUpdated.
     */
    private String endDate = "", StartDate = "", title = "";

    public ResultDashboardFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null) {
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }

        // Default to today so refreshItems finds a stored filter key on a first run.
        if (myPreference.getData("SELECTED_DATE_FILTER_RESULT") == null || myPreference.getData("SELECTED_DATE_FILTER_RESULT").equals("")) {
            myPreference.saveData("SELECTED_DATE_FILTER_RESULT", "DATE_TODAY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mydashboard, container,
                false);

        /**
         * Block screenshots when screen security is enabled
         */

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            if (getActivity() != null)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (getActivity() != null) {
            // Kept for getDashboardCustom, which calls it only while the fragment is attached.
            opr_dashboard_count = new OPRDashboardCount().getInstance(getActivity());
        }

        ((ExpandableHeightGridView) view.findViewById(R.id.gridview)).setVisibility(View.GONE);

        // The shared layout holds both a grid and this list; the result dashboard hides the grid
        // and uses the list.
        gridViewModule = view.findViewById(R.id.gridview_resultdb);
        gridViewModule.setVisibility(View.VISIBLE);

        rlToday = view.findViewById(R.id.relative_today);
        tvDate = view.findViewById(R.id.tvDate);
        tvDate.setText(Constant.KEY_OPR_DATE_TO_DATE);

        emptyText = view.findViewById(R.id.empty);
        fl_empty = view.findViewById(R.id.ll_empty);
        // fl_empty stands in for the list when the adapter is empty or cleared, and the error
        // paths reuse it to show their messages.
        gridViewModule.setEmptyView(fl_empty);

        swipeContainer = view.findViewById(R.id.swipeRefreshLayout);

        swipeContainer.setOnRefreshListener(this::refreshItems);
        tvDate.setVisibility(View.VISIBLE);
        myPreference.saveData("db_module_name", "");
        myPreference.saveData("db_date_field", "");
        myPreference.saveData("db_date_label_field", "");
        myPreference.saveData("db_dropdown_field", "");
        // Mode 3 (teams in getDashboardCustom) is passed on as 2; refreshItems repeats this
        // mapping because GET_ALL may change between refreshes.
        if (myPreference.getDataInt("GET_ALL") == 3){
            GetAll = 2;
        }
        else {
            GetAll = myPreference.getDataInt("GET_ALL");
        }
        // Opens the score card with the current dashlets; dashletArrayList stays null until
        // SetDashboard has parsed a reply with modules.
        rlToday.setOnClickListener(view1 -> {

            Intent scoreCardIntent = new Intent(getActivity(), ScoreCardActivity.class);
            scoreCardIntent.putExtra("today_activity", true);
            scoreCardIntent.putExtra("today_count", today_count);
            scoreCardIntent.putExtra("dashboardType", "Result");
            scoreCardIntent.putExtra("getall", GetAll);
            scoreCardIntent.putExtra("dashletArrayList", dashletArrayList);
            getActivity().startActivity(scoreCardIntent);

        });
        // Registered while the view is created, because the result API requires registration
        // before the fragment is started. On RESULT_OK the label text is saved under
        // tvDate_result, and the dashboard reloads only when the date screen sets the refresh
        // extra.
        ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        myPreference.saveData("tvDate_result", tvDate.getText().toString());
                        Intent data = result.getData();
                        if (data != null && data.getBooleanExtra("refresh", false)) {
                            refreshItems();
                        }
                    }
                });

        tvDate.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), DateSettingsActivity.class);
            intent.putExtra("dashboardType", "Result");
            activityResultLauncher.launch(intent);
        });

        return view;
    }

    /**
     * Refresh items according to the selected filter type of date time period.
     */
    public void refreshItems() {

        // There are two ways to get the period. When saveClick is false and the label is not "Date
        // To Date", the previous StoreFilterValues are kept and CheckEmptyDateOrBack saves their
        // filter key to preferences. Otherwise the map is rebuilt from the saved
        // SELECTED_DATE_FILTER_RESULT.
        if (!myPreference.getBooleanData("saveClick") && !tvDate.getText().toString().equals("Date To Date")){
            CheckEmptyDateOrBack();
        }
        else {
            dateFilter = myPreference.getData("SELECTED_DATE_FILTER_RESULT");
            if (getActivity() != null) {
                StoreFilterValues = CurrentFilterPeriod.getDate(getActivity(), dateFilter, "Result");
            }
        }
        GetDateUpdated();

        // Turns the dates back into the label format; getDashboardCustom later calls
        // GetDateUpdated again so the request gets the other format.
        if(endDate != null) {
            endDate = Utility.getDate(getActivity(), endDate, "yyyy-MM-dd", "CRM_DATE_FORMAT");
        }
        if(StartDate != null) {
            StartDate = Utility.getDate(getActivity(), StartDate, "yyyy-MM-dd", "CRM_DATE_FORMAT");
        }


        if (myPreference.getDataInt("GET_ALL") == 3){
            GetAll = 2;
        }
        else {
            GetAll = myPreference.getDataInt("GET_ALL");
        }

        String filterPeriodString;
        // Single-day filters show one date, as "<title> - <start>"; every other filter shows a
        // range, as "<title> (<start> to <end>) ".
        switch (dateFilter) {
            case "DATE_TODAY":
            case "DATE_TOMORROW":
            case "DATE_YESTERDAY":
                filterPeriodString = FromHtml.getHtmlBoldUnderLine(title, false, false) + " - " + StartDate;
                tvDate.setText(filterPeriodString);
                break;
            default:
                filterPeriodString = FromHtml.getHtmlBoldUnderLine(title, false, false) + " (" + StartDate + " to " + endDate + ") ";
                tvDate.setText(filterPeriodString);
                break;
        }

        // The today tile is hidden, with any running animation stopped and its count zeroed,
        // before new data arrives.
        rlToday.clearAnimation();
        rlToday.setVisibility(View.GONE);
        today_count = 0;



        DBDynamicForm myDB_DynamicForm = DBDynamicForm.getInstance(getActivity());

        // When the local dashboard table has no rows, the user's dashboard configuration is
        // requested before the table is read.
        if(myDB_DynamicForm.numberOfRows("dashboard") <= 0)
            Utility.getUserDashboard(getActivity(), "", true);

        ArrayList<HashMap<String, String>> dashboard = myDB_DynamicForm.getDashBoard();
        dashboard_setting_list = new ArrayList<>();
        if(dashboard != null) {

            String dashboard_enabled_module_comma_separated = myPreference.getData("result_dashboard_enabled_modules");
            boolean add = true;
            for (int i = 0; i < dashboard.size(); i++) {

                HashMap<String, String> dashboard_hashmap = dashboard.get(i);
                String db_module_name = dashboard_hashmap.getOrDefault("module_name", "");

                // A dashboard row whose module has no singular name in the local module data is
                // deleted and left out of the request.
                if (myDB_DynamicForm.getModuleName(db_module_name, "module_name", "module_singular").equals(""))
                    myDB_DynamicForm.deleteRowDashboard(db_module_name);
                else {

                    /** Filter configured modules from dashboard_enabled_modules.   */
                    try {
                        if (dashboard_enabled_module_comma_separated != null && !dashboard_enabled_module_comma_separated.isEmpty()) {
                            // Example: a stored value ["Leads","Call"] loses its brackets and
                            // quotes, becomes Leads,Call and splits into [Leads, Call], so any
                            // other module is skipped. When the preference is null or empty, every
                            // known module passes.
                            dashboard_enabled_module_comma_separated = dashboard_enabled_module_comma_separated.replaceAll("\\[", "").replaceAll("]", "").replaceAll("\"", "");
                            // convert the comma-separated string to an ArrayList of strings
                            String[] items = dashboard_enabled_module_comma_separated.split(",");
                            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(items));
                            // check if current module is in the list
                            add = arrayList.contains(db_module_name);
                            if (!add)
                                continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LinkedHashMap<String, Object> tempEntry = new LinkedHashMap<>();
                    // The groups come from the row's date_field, dropdown_field and currency_field
                    // values; only the first currency field becomes amount-field, and it is ""
                    // when there is none.
                    ArrayList<String> primaryGroup = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard_hashmap, "date_field"));
                    ArrayList<String> secondaryGroup = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard_hashmap, "dropdown_field"));
                    ArrayList<String> amount_field = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard_hashmap, "currency_field"));
                    String module_name = dashboard_hashmap.getOrDefault("module_name", "");
                    tempEntry.put("module_name", module_name);
                    tempEntry.put("enabled", 1);
                    tempEntry.put("primary-group", primaryGroup);
                    tempEntry.put("secondary-group", secondaryGroup);
                    tempEntry.put("amount-field", !amount_field.isEmpty() ? amount_field.get(0) : "");

                    // Modules without a dropdown field are sent only when they are Call or
                    // Message.
                    if (secondaryGroup.size() > 0)
                        dashboard_setting_list.add(tempEntry);
                    else if (module_name != null && (module_name.equals("Call") || module_name.equals("Message")))
                        dashboard_setting_list.add(tempEntry);
                }
            }
        }

        if(adapter != null)
            adapter.clear();
        // Offline: the spinner stops, the no-internet message is shown and no request is made.
        if (!Utils.isNetworkAvailable(getActivity())){
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
            if(adapter != null)
                adapter.clear();
            fl_empty.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_internet_desc));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black, 0, 0);
        }
        else {
            if (!dashboard_setting_list.isEmpty()) {
                // A cached reply for this GET_ALL mode is drawn at once; without one, a progress
                // dialog covers the wait. In both cases the request is then sent.
                if(Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")) == null)
                    AlertDialogCustom.showProgressDialog(getActivity(), "Loading Dashboard...");
                else
                    SetDashboard("");
                onItemsLoadComplete();
            } else {
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Reads start, end and title from StoreFilterValues, turns the title through keyBasedTitle,
     * derives dateFilter from that title and, for titles other than Custom, reformats both dates.
     * Because it re-reads the map each time, calling it again discards the label formatting that
     * refreshItems applied.
     */
    private void GetDateUpdated() {

        endDate = StoreFilterValues.getOrDefault("end_date", "");
        StartDate = StoreFilterValues.getOrDefault("start_date", "");
        title = StoreFilterValues.getOrDefault("title", "");
        if (getActivity() != null) {
            title = CurrentFilterPeriod.INSTANCE.keyBasedTitle(getActivity(), title);
        }
        dateFilter = Utils.GetPreviousDate(title, "Result");

        if (title != null && !title.equals("Custom")){
            if(endDate != null) {
                endDate = Utility.getDate(getActivity(), endDate, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            }
            if(StartDate != null) {
                StartDate = Utility.getDate(getActivity(), StartDate, "CRM_DATE_FORMAT", "yyyy-MM-dd");
            }
        }
    }

    /**
     * Does the same reads as GetDateUpdated without reformatting, then saves the derived filter
     * key, and for a Custom title also the raw start and end dates. A later rebuild from
     * preferences therefore gives the same period.
     */
    private void CheckEmptyDateOrBack(){

        endDate = StoreFilterValues.getOrDefault("end_date", "");
        StartDate = StoreFilterValues.getOrDefault("start_date", "");
        title = StoreFilterValues.getOrDefault("title", "");
        if (getActivity() != null)
            title = CurrentFilterPeriod.INSTANCE.keyBasedTitle(getActivity(), title);

        if (title != null)
            dateFilter = Utils.GetPreviousDate(title, "Result");

        if ("Custom".equals(title)) {
            myPreference.saveData("DATE_CUSTOM_START_DATE_RESULT", StartDate);
            myPreference.saveData("DATE_CUSTOM_END_DATE_RESULT", endDate);
        }
        myPreference.saveData("SELECTED_DATE_FILTER_RESULT", dateFilter);
    }

    /**
     * Notify when load complete.
     */
    private void onItemsLoadComplete() {
        // The spinner stops once getDashboardCustom returns; the reply itself is handled in that
        // method's listener.
        getDashboardCustom();
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the request map from the shared date fields, settings list and GET_ALL mode, and
     * sends it through OPRDashboardCount. Both callbacks run on the UI thread and do nothing when
     * the fragment is no longer attached.
     */
    private void getDashboardCustom() {

        // Re-reads the dates so the request carries the GetDateUpdated format, not the label
        // format refreshItems left in the fields.
        GetDateUpdated();

        fl_empty.setVisibility(View.GONE);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "result");
        map.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
        map.put("userwise_enabled", "1");
        map.put("date_start", StartDate);
        map.put("date_end", endDate);
        map.put("dashboard_setting", dashboard_setting_list);
        // Mode 2 sends the saved user list split on commas, e.g. "12,15" becomes ["12","15"]; mode
        // 3 sends the teams selected for Dashboard from the local database.
        if (myPreference.getDataInt("GET_ALL") == 2){
            ArrayList<String> userIds = new ArrayList<>();
            Collections.addAll(userIds, myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").split(","));
            map.put("selected-users", userIds);
        }
        else if (myPreference.getDataInt("GET_ALL") == 3){
            DBDynamicForm myDB_DynamicForm = DBDynamicForm.getInstance(getActivity());
            map.put("selected-teams", myDB_DynamicForm.getSelectedTeamList("Dashboard"));
        }
        if (getActivity() != null) {
            opr_dashboard_count.getOPRDashboardAPI(getActivity(), "Result", map, new OPRDashboardCount.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // On error the dialog is closed, and the message replaces the list only when
                    // no cached reply exists for this mode, so a cached dashboard stays visible.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialogCustom.dismissDialog(getActivity());
                                if ( (Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")) == null) ||
                                        (Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")) == "") ) {
                                    fl_empty.setVisibility(View.VISIBLE);
                                    emptyText.setText(message);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                                }

                            }
                        });
                }

                @Override
                public void onResponse(String response) {
                    // Clears the Background cache before the reply is parsed.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                Background.deleteCache(getActivity());
                                Log.e("ResultDashboard", " response = " + response);
                                SetDashboard(response);
                            }
                        });
                }
            });
        }
    }

    /**
     * Takes a raw reply, or "" to draw the cached reply for the current GET_ALL mode. A reply
     * equal to the cache returns at once, since refreshItems has already drawn that cache, so a
     * repeated reply does not rebuild the adapter. An empty argument is replaced by the cache.
     */
    private void SetDashboard(String DashboardResponse){
        String DashboardCache = "";
        if (Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")) != null) {
            DashboardCache = String.valueOf(Cache.getInstance().getLru().get("cache_result_dashboard" + myPreference.getDataInt("GET_ALL")));
        }
        if (DashboardResponse.equals(DashboardCache)) return;
        if (DashboardResponse.isEmpty())
            DashboardResponse = DashboardCache;
        try {
            JSONObject jsonObject = new JSONObject(DashboardResponse);

            // jsonObject.get returns an Integer for a numeric 200, so only a number matches and a
            // string "200" goes to the else branch. A reply without status throws JSONException
            // and ends in the catch.
            if (jsonObject.get("status").equals(200)) {
                AlertDialogCustom.dismissDialog(getActivity());
                if (jsonObject.has("error_message")) {
                    if (getActivity() != null) {
                        AlertDialogCustom.showDialog(getActivity(), getActivity().getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                    }
                }
                else {
                    // Only a reply without an error is cached. The cache key includes GET_ALL, so
                    // each selection mode (own, specific users, teams and so on) keeps its own copy
                    // and switching modes does not show another mode's data.
                    Cache.getInstance().getLru().put("cache_result_dashboard" + myPreference.getDataInt("GET_ALL"), DashboardResponse);
                    //only for result dashboard
                    Dashboard myDashBoard = new Dashboard();
                    // Caching happens before this check, so a reply whose entry_list is not an
                    // object is still cached and shows the not-configured message when it is drawn
                    // from cache.
                    if (jsonObject.get("entry_list") instanceof JSONObject) {
                        JSONObject entry_list = jsonObject.getJSONObject("entry_list");
                        JSONArray module_list = entry_list.getJSONArray("module_list");
                        myDashBoard.setDashletArrayListResult(getActivity(), module_list);//call setDashletArrayListResult function of Dashboard model class to parse data using json
                        dashletArrayList = myDashBoard.getDashletArrayList();
                        if (!dashletArrayList.isEmpty()) {
                            // Without user-wise dashboards the adapter gets mode 0, whatever
                            // GET_ALL holds.
                            if(!myPreference.getData("IS_USER_WISE_ENABLE").equals("1"))
                                GetAll = 0;

                            adapter = new DashboardDashletAdapterResult(getActivity(), dashletArrayList, GetAll, "Result");
                            gridViewModule.setAdapter(adapter);//set the adapter in grid view
                        }
                    } else {
                        // An entry_list that is missing or not an object means no dashboard has
                        // been set up for this user.
                        AlertDialogCustom.dismissDialog(getActivity());

                        if (getActivity() != null) {
                            fl_empty.setVisibility(View.VISIBLE);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                            emptyText.setText(getActivity().getString(R.string.dashboard_is_not_configured));
                        }
                    }
                }
            }
            else {
                // Any status other than 200 shows the text that APIErrorHandling builds from the
                // reply.
                AlertDialogCustom.dismissDialog(getActivity());
                fl_empty.setVisibility(View.VISIBLE);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                emptyText.setText(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonObject));
            }
        } catch (JSONException e) {

            // Reached on text that is not JSON or lacks status, entry_list or module_list; the
            // same warning view shows a generic error.
            if (getActivity() != null) {
                AlertDialogCustom.dismissDialog(getActivity());
                fl_empty.setVisibility(View.VISIBLE);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0);
                emptyText.setText(R.string.catch_error);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume loads data; after that, refreshes come from a swipe or from the
        // date screen's result.
        if(first){
            refreshItems();
            first = false;
        }

    }
}
