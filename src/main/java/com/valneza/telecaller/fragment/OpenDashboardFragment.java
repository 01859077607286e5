/*
 * Shows the open dashboard: a grid of per-module dashlets, plus an optional strip of today and
 * overdue activity dashlets. refreshItems builds a per-module settings list from the local
 * dashboard table. It then either paints a cached reply at once or shows a progress dialog, and
 * hands off to getDashboardCustom, which posts the settings and the user or team selection through
 * OPRDashboardCount. A successful reply reaches SetDashboard one second later on the main thread;
 * it caches the text under a key ending in the GET_ALL preference and binds
 * DashboardDashletAdapter instances to the two grids. Request errors, missing network,
 * unconfigured dashboards and malformed JSON each end in the empty view with a message and icon.
 */
package com.valneza.telecaller.fragment;

import android.os.Bundle;
import android.os.Handler;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valneza.telecaller.APIServices.OPRDashboardCount;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ExpandableHeightGridView;
import com.valneza.telecaller.dashboardAdapter.DashboardDashletAdapter;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.models.Dashboard;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDashboardFragment extends Fragment {

    /**
     * Set in onCreate and read by every later method, so onCreateView and the refresh path rely on
     * onCreate having run first.
     */
    private MySharedPreference myPreference;
    /**
     * gridViewModule holds the per-module dashlets; gridview_recycler holds the today and overdue
     * dashlets and stays hidden unless that list has entries.
     */
    private ExpandableHeightGridView gridViewModule, gridview_recycler;
    private RelativeLayout rlToday;
    private FrameLayout fl_empty;
    private TextView emptyText;
    /**
     * Mode passed to both adapters. onCreateView sets it from GET_ALL, turning 3 into 2;
     * SetDashboard may overwrite it with 3 or 0, depending on the reply.
     */
    private int GetAll;
    /**
     * Replaced with new instances on each rendered reply and cleared at the start of every
     * refresh.
     */
    private DashboardDashletAdapter adapter, adapterTodays;
    private SwipeRefreshLayout swipeContainer;
    /**
     * One entry per enabled, known module, rebuilt in refreshItems and sent as dashboard_setting
     * in the request.
     */
    private ArrayList<LinkedHashMap<String, Object>> dashboard_setting_list;
    private OPRDashboardCount opr_dashboard_count;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        myPreference = MySharedPreference.getInstance(getActivity());
        if(getActivity() != null){
            // The stored theme resource id is applied to the host activity here, before
            // onCreateView inflates the layout.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        }

    }

    //Fragment Layout i.e. XML file binding with the Fragment
    //User Interface stuff with Widgets and other functionality
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_mydashboard, container, false);

        // FLAG_SECURE is set on the whole activity window, which keeps its content out of
        // screenshots and non-secure displays; it is not cleared anywhere in this class.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null){
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        gridViewModule =  root.findViewById(R.id.gridview);
        gridview_recycler =  root.findViewById(R.id.gridview_recycler);
        rlToday = root.findViewById(R.id.relative_today);
        emptyText = root.findViewById(R.id.empty);
        fl_empty = root.findViewById(R.id.ll_empty);
        swipeContainer =  root.findViewById(R.id.swipeRefreshLayout);

        if(getActivity() != null){
            opr_dashboard_count = new OPRDashboardCount();
            opr_dashboard_count = opr_dashboard_count.getInstance(getActivity());
        }

        // Through AdapterView's empty-view handling, fl_empty shows in place of the module grid
        // whenever its adapter is missing or has no items.
        gridViewModule.setEmptyView(fl_empty);
        gridViewModule.setExpanded(true);
        gridViewModule.setFocusable(false);
        gridViewModule.setNestedScrollingEnabled(false);

        swipeContainer.setOnRefreshListener(this::refreshItems);

        // Each view creation resets these four keys to empty, so any value stored under them
        // earlier does not carry into this screen.
        myPreference.saveData("db_module_name", "");
        myPreference.saveData("db_date_field", "");
        myPreference.saveData("db_date_label_field", "");
        myPreference.saveData("db_dropdown_field", "");

        // A stored 3 reaches the adapters as 2, while any other value passes through unchanged;
        // for example, GET_ALL 3 gives GetAll 2 and GET_ALL 1 gives 1. The request in
        // getDashboardCustom still reads the raw preference, so team mode still sends
        // selected-teams.
        if(myPreference.getDataInt("GET_ALL") == 3){
            GetAll = 2;
        }else{
            GetAll = myPreference.getDataInt("GET_ALL");
        }

        refreshItems();

        return root;
    }

    public void refreshItems(){
        // Every grid cell zooms in, and each column and each row starts 0.2 of the animation's
        // duration after the one before.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_zoom_in);
        GridLayoutAnimationController gridLayoutAnimationController =
                new GridLayoutAnimationController(animation, .2f, .2f); //column delay, row delay
        gridViewModule.setLayoutAnimation(gridLayoutAnimationController);

        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        // When the dashboard table has no rows, Utility.getUserDashboard is called before the
        // table is read below.
        if(dbDynamicForm.numberOfRows("dashboard") <= 0){
            Utility.getUserDashboard(getActivity(), "", true);
        }
        ArrayList<HashMap<String, String>> dashboardList = dbDynamicForm.getDashBoard();
        // dashboard_setting_list is rebuilt only when getDashBoard returns a list; otherwise the
        // earlier list, or null, stays in place.
        if(dashboardList != null){

            HashMap<String, String> dashboard;
            String module_name;
            List<String> enabledModulesList = Utils.Dashboard_EnabledModulesList_config(getActivity());
            dashboard_setting_list = new ArrayList<>();

            for(int i = 0; i < dashboardList.size(); i++){
                dashboard = dashboardList.get(i);

                module_name = dashboard.getOrDefault("module_name", "");
                String module_singular_name = dbDynamicForm.getModuleName(module_name, "module_name", "module_singular");

                // A module with no singular name in the module table has its dashboard row deleted
                // and is left out of this request.
                if(module_singular_name.equals("")){
                    dbDynamicForm.deleteRowDashboard(module_name);
                }else {
                    // An empty enabled list means no filtering; otherwise only listed modules are
                    // kept. For example, the list [Leads] keeps a Leads row and drops an Accounts
                    // row.
                    if (module_name == null || enabledModulesList.isEmpty() || enabledModulesList.contains(module_name)) {
                        LinkedHashMap<String, Object> dashboard_config = new LinkedHashMap<>();

                        // Date fields become primary-group and dropdown fields secondary-group,
                        // but only the first currency field is sent: currency fields [amount, tax]
                        // give amount-field "amount", and none gives "".
                        ArrayList<String> date_field_list = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard, "date_field"));
                        ArrayList<String> dropdown_field_list = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard, "dropdown_field"));
                        ArrayList<String> amount_field_list = new ArrayList<>(Utils.GetListOfItemAsStrings(dashboard, "currency_field"));

                        dashboard_config.put("module_name", dashboard.get("module_name"));
                        dashboard_config.put("enabled", 1);
                        dashboard_config.put("primary-group", date_field_list);
                        dashboard_config.put("secondary-group", dropdown_field_list);
                        dashboard_config.put("amount-field", (!amount_field_list.isEmpty() ? amount_field_list.get(0) : ""));

                        dashboard_setting_list.add(dashboard_config);
                    }
                }
            }
        }

        // Old dashlets are dropped before the reload; new adapters are only created in
        // SetDashboard.
        if(adapter != null){
            adapter.clear();
        }
        if(adapterTodays != null){
            adapterTodays.clear();
        }

        if(getActivity() != null && Utils.isNetworkAvailable(getActivity())){
            if(dashboard_setting_list != null && !dashboard_setting_list.isEmpty()) {

                // The cache key uses the raw GET_ALL preference rather than GetAll. A cached reply
                // is painted at once through SetDashboard(""), with no dialog; otherwise a
                // progress dialog covers the wait. In both cases the request is then sent.
                if (Cache.getInstance().getLru().get("cache_open_dashboard" + myPreference.getDataInt("GET_ALL")) != null) {
                    SetDashboard("");
                }else {
                    AlertDialogCustom.showProgressDialog(getActivity(), "Loading Dashboard...");
                }

                onItemsLoadComplete();
            }else{
                // With no configured modules, no request is made and only the refresh spinner is
                // stopped.
                if(swipeContainer.isRefreshing()){
                    swipeContainer.setRefreshing(false);
                }
            }
        }else{

            // Offline, no request is made; the empty view shows the no-internet text with the
            // wifi-off icon.
            if(swipeContainer.isRefreshing()){
                swipeContainer.setRefreshing(false);
            }
            emptyText.setText(getActivity().getResources().getString(R.string.no_internet_desc));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black,
                    0, 0);

            rlToday.clearAnimation();
            gridview_recycler.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The spinner stops as soon as the request is sent, not when the reply arrives; the progress
     * dialog or the cached render covers the wait.
     */
    private void onItemsLoadComplete() {
        getDashboardCustom();
        fl_empty.setVisibility(View.GONE);
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * onResume, onDestroy, onDetach and onStop only call the base class, and this class reloads
     * data only from onCreateView and the swipe listener, so coming back to the screen does not
     * fetch again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getDashboardCustom() {

        // LinkedHashMap keeps the request keys in insertion order.
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("type", "open");
        details.put("current_selection", Utils.GetDashboardType(myPreference.getDataInt("GET_ALL")));
        details.put("userwise_enabled", myPreference.getData("IS_USER_WISE_ENABLE"));
        details.put("dashboard_setting", dashboard_setting_list);

        // Mode 2 adds the chosen users and mode 3 adds the chosen teams; other modes send neither.
        if(myPreference.getDataInt("GET_ALL") == 2){
            //when selecting specific user selected user list
            String SelectedUsersList = myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST");
            // A stored "u1,u2" is sent as [u1, u2]; an empty stored string gives one empty entry
            // [""], because String.split returns the lone empty string.
            String[] listArray = SelectedUsersList.split(",");
            List<String> selected_users_list = new ArrayList<>(Arrays.asList(listArray));
            details.put("selected-users", selected_users_list);
        }else if(myPreference.getDataInt("GET_ALL") == 3){
            DBDynamicForm dbLocalDatabase = DBDynamicForm.getInstance(getActivity());
            details.put("selected-teams", dbLocalDatabase.getSelectedTeamList("Dashboard"));
        }

        if(getActivity() != null){
            // Both callbacks switch to the UI thread with runOnUiThread before touching views, and
            // do nothing once getActivity() is null.
            opr_dashboard_count.getOPRDashboardAPI(getActivity(), "Open", details, new OPRDashboardCount.VolleyResponseListener() {
                @Override
                public void onError(String strError) {
                    if(getActivity()!= null){
                        getActivity().runOnUiThread(() -> {
                            AlertDialogCustom.dismissDialog(getActivity());
                            // The error text replaces the grid only when nothing is cached for the
                            // current selection; with a cache, the cached dashboard stays on
                            // screen and the spinner is left as it is.
                            if(Cache.getInstance().getLru().get("cache_open_dashboard"+ myPreference.getDataInt("GET_ALL")) == null ||
                                    Cache.getInstance().getLru().get("cache_open_dashboard"+ myPreference.getDataInt("GET_ALL")) == ""){
                                fl_empty.setVisibility(View.VISIBLE);
                                emptyText.setText(strError);
                                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0,0);
                                if(swipeContainer.isRefreshing()){
                                    // The refresh spinner is turned off here so it does not keep
                                    // spinning after an error.
                                    swipeContainer.setRefreshing(false);
                                }
                            }

                            // callPermissionCode runs after every error, cached or not;
                            // SetDashboard also calls it on success and on a parse failure.
                            if(getActivity() != null && getActivity() instanceof MainActivity){
                                ((MainActivity) getActivity()).callPermissionCode();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(String DashboardResponse) {
                    if(getActivity()!= null) {
                        getActivity().runOnUiThread(() -> {
                            // Background.deleteCache runs first. The Handler is created inside
                            // runOnUiThread, so SetDashboard is posted to the main looper 1000 ms
                            // later.
                            Background.deleteCache(getActivity());
                            Handler handler = new Handler();
                            handler.postDelayed(() -> SetDashboard(DashboardResponse), 1000);
                        });
                    }

                }

            });
        }

    }

    /**
     * An empty argument means "render whatever is cached"; refreshItems relies on this to paint
     * the cached reply before the network answers.
     */
    private void SetDashboard(String DashboardResponse){

        String Response = "";

        if(Cache.getInstance().getLru().get("cache_open_dashboard"+ myPreference.getDataInt("GET_ALL")) != null){
            Response = String.valueOf(Cache.getInstance().getLru().get("cache_open_dashboard"+ myPreference.getDataInt("GET_ALL")));
        }

        if(!Response.equals("") && Response.isEmpty() && DashboardResponse.isEmpty()){ return; }
        // Text equal to the cached reply is not rendered again, so a network reply matching what
        // refreshItems already painted leaves the screen alone. For example, with "X" cached, a
        // reply of "X" returns here while "Y" is rendered and cached. A call with "" and no cache
        // also returns here.
        if(DashboardResponse.equals(Response)) {return;}

        if(DashboardResponse.isEmpty()){
            DashboardResponse = Response;
        }

        try {

            // The today strip is hidden before parsing and is shown again only when the new reply
            // has today dashlets.
            if(rlToday != null){
                rlToday.clearAnimation();
            }

            if(gridview_recycler != null){
                gridview_recycler.setVisibility(View.GONE);
            }

            JSONObject jsonResponse = new JSONObject(DashboardResponse);
            // The status is compared with Integer 200 through equals, so a status sent as the
            // string "200" takes the else branch.
            if (jsonResponse.get("status").equals(200)) {
                JSONArray jsonPlantsObject;

                //stop progress dialog when response is successfully....
                AlertDialogCustom.dismissDialog(getActivity());
                if(getActivity() != null && getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).callPermissionCode();
                }

                if(!jsonResponse.has("error_message")){
                    // Only a reply without an error is cached. The cache key ends in the current
                    // GET_ALL value, so each dashboard selection keeps its own cached response; a
                    // later refresh for the same selection shows this text at once before the
                    // network reply arrives.
                    Cache.getInstance().getLru().put("cache_open_dashboard"+myPreference.getDataInt("GET_ALL"), DashboardResponse);

                    Dashboard Dashboard = new Dashboard();

                    // entry_list must be a JSON object; if it is absent or another type, the
                    // not-configured message is shown. A missing module_list becomes an empty
                    // array, then dashlets are sorted by module_label.
                    if(jsonResponse.has("entry_list") && jsonResponse.get("entry_list") instanceof JSONObject) {
                        JSONObject entryList = jsonResponse.getJSONObject("entry_list");
                        JSONArray moduleList = entryList.has("module_list") ? entryList.getJSONArray("module_list") : new JSONArray();
                        jsonPlantsObject = Utils.sortJsonArray(moduleList,"module_label");

                        if (entryList.has(Constant.KEY_TODAY_ACTIVITIES) || entryList.has(Constant.KEY_OVERDUE_ACTIVITIES)) {

                            // GetAll becomes 3 when today or overdue sections exist, and 0 when
                            // either carries only_one_module. The field keeps this value until
                            // onCreateView runs again, so a later reply without these sections
                            // reuses it.
                            GetAll = 3; //I am handling dashboard as it was Open Dashboard

                            JSONObject todayObjList = entryList.has(Constant.KEY_TODAY_ACTIVITIES) ? entryList.getJSONObject(Constant.KEY_TODAY_ACTIVITIES) : new JSONObject();
                            if (todayObjList.has("only_one_module")) {
                                GetAll = 0; //I am handling dashboard as it was Only Today module Dashboard
                            }

                            JSONObject todayActivityObjList = entryList.has(Constant.KEY_OVERDUE_ACTIVITIES) ? entryList.getJSONObject(Constant.KEY_OVERDUE_ACTIVITIES) : new JSONObject();
                            if (todayActivityObjList.has("only_one_module")) {
                                GetAll = 0; //I am handling dashboard as it was only overdue activities module Dashboard
                            }

                            Dashboard.setDashletArrayList(getActivity(), todayObjList, jsonPlantsObject, todayActivityObjList);

                        } else {
                            Dashboard.setDashletArrayList(getActivity(), null, jsonPlantsObject, null);
                        }

                        ArrayList<Dashlet> dashletList = Dashboard.getDashletArrayList();
                        ArrayList<Dashlet> dashletListToday = Dashboard.getDashletArrayListToday();
                        // When the module list is empty, nothing is bound, including the today
                        // strip, even if today dashlets exist.
                        if (!dashletList.isEmpty()) {

                            //Now its time to bind dashboard today list with the Adapter with Array List Data
                            if (!dashletListToday.isEmpty()){
                                rlToday.setVisibility(View.VISIBLE);
                                gridview_recycler.setVisibility(View.VISIBLE);
                            }else{
                                rlToday.setVisibility(View.GONE);
                                gridview_recycler.setVisibility(View.GONE);
                            }

                            //Today List show Dashboard
                            if(!dashletListToday.isEmpty() & gridview_recycler != null){
                                // A single today dashlet gets one column; otherwise -1 is
                                // GridView.AUTO_FIT, which fits as many columns as the width
                                // allows.
                                if (dashletListToday.size() == 1) {
                                    gridview_recycler.setNumColumns(1);
                                }else{
                                    gridview_recycler.setNumColumns(-1);
                                }
                                adapterTodays = new DashboardDashletAdapter(getActivity(), dashletListToday, GetAll, "Open");
                                gridview_recycler.setAdapter(adapterTodays);
                            }

                            //Now its time to bind dashboard List with the Adapter with Array List Data
                            adapter = new DashboardDashletAdapter(getActivity(), dashletList, GetAll, "Open");
                            gridViewModule.setAdapter(adapter);
                            // Scrolls the module grid back to its first dashlet after each rebind.
                            if(adapter.getCount() > 0){
                                gridViewModule.setSelection(0);
                            }

                        }
                    }else{

                        AlertDialogCustom.dismissDialog(getActivity());
                        if(getActivity()!= null){
                            fl_empty.setVisibility(View.VISIBLE);
                            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0,0);
                            emptyText.setText(getActivity().getString(R.string.dashboard_is_not_configured));
                        }
                    }

                }else{
                    if(getActivity()!= null){
                        // A reply with error_message is not cached, and the grids are left as they
                        // were; the message is shown in a warning dialog.
                        AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), jsonResponse.getString("error_message"), "MESSAGE_WARNING_TYPE");
                    }
                }


            } else {
                //stop progress dialog when response is send error to solve....
                AlertDialogCustom.dismissDialog(getActivity());
                // Any non-200 status shows the text produced by APIErrorHandling in the empty
                // view.
                fl_empty.setVisibility(View.VISIBLE);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0,0);
                emptyText.setText(APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonResponse));
            }
        }catch (JSONException e){
            //stop progress dialog when response is send error to solve....
            AlertDialogCustom.dismissDialog(getActivity());
            // Malformed JSON, from the network or from the cache, ends here with the generic
            // catch_error text.
            if(getActivity() != null && getActivity() instanceof MainActivity){
                ((MainActivity) getActivity()).callPermissionCode();
            }
            if(getActivity()!= null) {
                fl_empty.setVisibility(View.VISIBLE);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0,0);
                emptyText.setText(R.string.catch_error);
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStop(){
        super.onStop();
    }
}
