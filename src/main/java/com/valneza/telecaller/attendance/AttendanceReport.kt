/*
 * Shows an attendance report for a date period and a scope, which is the user's team, chosen users
 * or chosen teams, and lets the list be searched. The period is kept as a filter key in
 * MySharedPreference, and placeDate resolves it through CurrentFilterPeriod into start and end
 * dates and a label. requestReport then sends the dates and scope to AttendanceReportAPI, flattens
 * each returned row into a string map held in respHashmap, and hands the rows to setDataToView,
 * which builds the list adapter. The scope popup writes KEY_ATTEND_REPORT (1, 2 or 3) and the
 * chosen ids to preferences before it asks for the report again. onCreate must set a default
 * filter key before onCreateView reads it, and respHashmap outlives the view so a recreated view
 * can redraw without a request.
 */
package com.valneza.telecaller.attendance

import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valneza.telecaller.R
import com.valneza.telecaller.APIServices.AttendanceReportAPI
import com.valneza.telecaller.adapter.SelectedTeamExpandableListAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.dashboardDateFilters.CurrentFilterPeriod
import com.valneza.telecaller.dashboardDateFilters.DateSettingsActivity
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.models.AllTeam
import com.valneza.telecaller.models.AllTeamChildModel
import com.valneza.telecaller.models.AllTeamParentModel
import com.valneza.telecaller.singleton.Config
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.lang.reflect.Field
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Objects
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the view references, the current period fields and the cached response rows, which are
 * shared by the request, display, search and picker methods below.
 */
class AttendanceReport : Fragment(){

    private lateinit var dateView : TextView
    private lateinit var attendanceReportListAdapter : AttendanceReportListAdapter
    /**
     * Maps each team id to the list of checked member ids, filled by the team picker's Done button
     * and saved as text under ATTENDANCE_REPORT_TEAM_LIST.
     */
    private val hashMap: HashMap<String, Any>  = HashMap<String, Any>()
    private lateinit var userViewModel: UserViewModel
    private lateinit var tvEmpty1: TextView
    private lateinit var tvCount: TextView
    private lateinit var flEmpty1: FrameLayout
    /**
     * Passed to CurrentFilterPeriod.getDate and Utils.GetPreviousDate so they work on this
     * report's set of period settings.
     */
    private val dashboardType: String = "Report"
    /**
     * endDate and startDate are converted between formats several times: getDateUpdated and
     * placeDate convert them with the format arguments in one order, and requestReport converts
     * them back with the order reversed before sending.
     */
    private var endDate: String = ""
    private var startDate: String = ""
    private var title: String = ""
    private var dateFilter: String = ""
    /**
     * Filled by CurrentFilterPeriod.getDate; the code reads only its "start_date", "end_date" and
     * "title" keys, and treats a missing key as an empty string.
     */
    private var storeFilterValues: HashMap<String, String> = HashMap()
    private var search: String = ""
    /**
     * One map per report row, from column name to text value; it is replaced with a new list at
     * the start of each request and stays on the fragment across view recreation.
     */
    private var respHashmap: ArrayList<HashMap<String, String>> = ArrayList()
    private lateinit var mainListView: ListView
    private lateinit var daysCountText: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var myPreference: MySharedPreference
    /**
     * mSearchView and menuItemSearch are set only when the menu is created, so code that can run
     * before that, such as requestReport, wraps their use in a try block.
     */
    private lateinit var mSearchView: SearchView
    private lateinit var menuItemSearch: MenuItem
    /**
     * Reassigned to a new list for each team in the team picker's Done handler, so each team id in
     * hashMap gets its own list.
     */
    private lateinit var childId: ArrayList<String?>

    companion object{
        // Takes no arguments; all state comes from shared preferences and the API.
        fun newInstance() = AttendanceReport()
    }


    /**
     * Runs before onCreateView, so the filter key read there always has a value, with
     * DATE_THIS_MONTH used when none has been stored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(context)
        if (myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT") == null ||myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT") == "" ){
            myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT", "DATE_THIS_MONTH")
        }
    }

    /**
     * Binds the views, wires the date screen, the search menu and the scope popup, and then either
     * redraws cached rows or starts a fresh request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_attendance_report,container,false)
        dateView = rootView.findViewById(R.id.dateview)
        val teamwise: TextView = rootView.findViewById(R.id.teamwise)
        daysCountText = rootView.findViewById(R.id.dayscounttext)
        val rowCount: TextView = rootView.findViewById(R.id.counttextview)
        mainListView = rootView.findViewById(R.id.mainListView)
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
        // A pull re-resolves the period and requests again; the spinner is hidden at once because
        // requestReport shows its own progress dialog.
        swipeRefreshLayout.setOnRefreshListener {
            placeDate()
            swipeRefreshLayout.isRefreshing = false
        }

        if (activity != null) {
            if ((activity as AppCompatActivity).supportActionBar != null) {
                ((activity as AppCompatActivity).supportActionBar)!!.title = "Attendance Report"
            }
        }
        // The ViewModel is scoped to this fragment and then given the application so it can reach
        // the user list.
        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        userViewModel.getInstance(requireActivity().application)

        // Each label gets a FontAwesome icon drawn by IconicsDrawable: dots for the two counts, a
        // caret on the scope label and a calendar on the date label.
        rowCount.setCompoundDrawablesWithIntrinsicBounds(
                IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_circle).sizeDp(9).color(ContextCompat.getColor(requireContext(), R.color.BlackLight)), null, null, null
        )
        daysCountText.setCompoundDrawablesWithIntrinsicBounds(
                IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_circle).sizeDp(9).color(ContextCompat.getColor(requireContext(), R.color.white)), null, null, null
        )

        teamwise.setCompoundDrawablesWithIntrinsicBounds(
                null, null, IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11).color(ContextCompat.getColor(requireContext(), R.color.BlackLight)), null
        )
        dateView.setCompoundDrawablesWithIntrinsicBounds(
                IconicsDrawable(requireActivity()).icon(FontAwesome.Icon.faw_calendar).sizeDp(18).color(ContextCompat.getColor(requireContext(), R.color.BlackLight)), null, null, null
        )

        flEmpty1 = rootView.findViewById(R.id.fl_empty1)
        tvEmpty1 = rootView.findViewById(R.id.tv_empty1)
        tvCount = rootView.findViewById(R.id.tv_count)
        CurrentFilterPeriod.getDate(requireActivity(), myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT"),dashboardType)

        // Registered here, while the fragment is being created, as the Activity Result API
        // requires; a result other than RESULT_OK, or one with no data, leaves the report as it
        // is.
        val intentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data

                if (data != null) {
                    // The current label is stored before any reload, so the saved label matches
                    // what is shown if the user only backed out.
                    myPreference.saveData("tvDate_attendance", dateView.text.toString())
                    // A reload needs both the "refresh" extra from the date screen and the
                    // saveClick flag in preferences; if either is false, the stored filter is
                    // written back from storeFilterValues instead.
                    if(data.getBooleanExtra("refresh", false) && myPreference.getBooleanData("saveClick")){
                        placeDate()
                    }else {
                        // called to check if date is empty or value of back press
                        checkEmptyDateOrBack()
                    }
                }
            }
        }

        // The date screen gets the same "Report" type that this fragment passes to
        // CurrentFilterPeriod, so both use the same period settings.
        dateView.setOnClickListener {
            val intent = Intent(activity, DateSettingsActivity::class.java)
            intent.putExtra("dashboardType", "Report")
            intentLauncher.launch(intent)
        }

        //Passing to the Options Menu
        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Add menu items here
                menu.clear()
                // menu.clear() first drops items added to the host menu by others, leaving only
                // the global search item.
                menuInflater.inflate(R.menu.global_search, menu)
                menuItemSearch = menu.findItem(R.id.action_search)
                mSearchView = menuItemSearch.actionView as SearchView
                if(activity != null) {
                    // context and activity are non-null inside this check, so the !! operators
                    // hold here.
                    val searchManager = context!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
                    mSearchView.queryHint = "Search"
                    // Lets the expanded search field take the full width of the toolbar.
                    mSearchView.maxWidth = Integer.MAX_VALUE
                    mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))
                    mSearchView.setOnQueryTextListener(listener)

                    try {
                        // The close button is private in SearchView, so it is reached by reflection
                        val searchClose: Field = SearchView::class.java.getDeclaredField("mCloseButton")
                        searchClose.isAccessible = true
                        val closeBtn = searchClose.get(mSearchView) as ImageView
                        // Clearing the search rebuilds the adapter over the full cached rows
                        // instead of clearing the filter, and resets the stored query.
                        closeBtn.setOnClickListener {
                            mSearchView.setQuery("",false)
                            mSearchView.isIconified = true
                            menuItemSearch.collapseActionView()
                            setDataToView(respHashmap)
                            search = ""
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Reports every menu item as handled, so selections are not passed on to other
            // handlers.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return true
            }
        }, viewLifecycleOwner)

        //Passing Users list View Text
        setUserViewText(teamwise)
        teamwise.setOnClickListener {
            showPopup(teamwise)
        }

        // The period is resolved again here and this result is kept, so the later date and label
        // steps read it.
        storeFilterValues = CurrentFilterPeriod.getDate(requireActivity(), myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT"), dashboardType)
        // A recreated view reuses the rows already fetched; an empty cache, including one left
        // empty by a failed request, triggers a new request.
        if (respHashmap.size > 0){
            setDataToView(respHashmap)
        }else {
            placeDate()
        }
        return rootView
    }

    //Passing the Users view Text
    private fun setUserViewText(teamwise: TextView) {
        if (myPreference.getDataInt("KEY_ATTEND_REPORT") == 2) {
            teamwise.text = getString(R.string.specific_user_records)
        }else if (myPreference.getDataInt("KEY_ATTEND_REPORT") == 3) {
            teamwise.text = getString(R.string.specific_teams_records)
        }else{
            teamwise.text = getString(R.string.myTeamDashboard)
        }
    }

    //Requests the attendance report for the given date range and the current user/team selection
    private fun requestReport(startDate: String, endDate: String) {
        // The day count is shown before the request so it matches the period even if the request
        // fails.
        countNoOfDays(startDate, endDate)
        try {
            // Collapsing the search view clears any query, so new rows are not shown against an
            // old filter.
            mSearchView.setQuery("",false)
            mSearchView.isIconified = true
            menuItemSearch.collapseActionView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each branch of the listener below dismisses this dialog, provided the activity is still
        // attached when the callback runs.
        AlertDialogCustom.showProgressDialog(activity,getString(R.string.loading_records),false)
        val params = java.util.HashMap<String, Any>()
        if (myPreference.getDataInt("KEY_ATTEND_REPORT") == 2) {
            params["current_selection"] = "selected-user-dashboard"
            // The saved ids are comma-joined, so splitting "12,40" sends the list ["12", "40"]
            // under "selected-users".
            params["selected-users"] = java.util.ArrayList(listOf(*myPreference.getData("ATTENDANCE_REPORT_USER_LIST").split(",".toRegex()).toTypedArray()))
        } else if (myPreference.getDataInt("KEY_ATTEND_REPORT") == 3) {
            params["current_selection"] = "selected-teams-dashboard"
            val dbDynamic = DBDynamicForm.getInstance(activity)
            // The team selection comes from the local table filled by the team picker for
            // "Report", not from preferences.
            val teamJSON = dbDynamic.getSelectedTeamList("Report")
            params["selected-teams"] = teamJSON!!
        } else {
            params["current_selection"] = "my-team-dashboard"
        }
        // Dates are converted with ("CRM_DATE_FORMAT", "yyyy-MM-dd") as the format arguments, the
        // reverse of the conversion done in placeDate.
        val mStartDate = Utility.getDate(context,startDate, "CRM_DATE_FORMAT", "yyyy-MM-dd")
        val mEndDate = Utility.getDate(context,endDate, "CRM_DATE_FORMAT", "yyyy-MM-dd")
        params["module_name"] = "Attendance"
        params["start_date"] = mStartDate
        params["end_date"] = mEndDate

        // The cache is emptied before the call, so after an error or an empty result respHashmap
        // holds no rows.
        respHashmap = ArrayList()
        if (activity != null) {
            val request = AttendanceReportAPI()
            // Each callback checks activity first and then switches to the UI thread, since the
            // fragment may be detached and the callback may arrive on another thread.
            request.getInstance(requireActivity()).reportAttendanceAPI(requireActivity(),params,object : AttendanceReportAPI.VolleyResponseListener {
                override fun onError(message: String) {
                    if (activity != null) {
                        requireActivity().runOnUiThread {
                            flEmpty1.visibility = View.VISIBLE
                            tvEmpty1.text = message
                            swipeRefreshLayout.visibility = View.GONE
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.displayHttpErrorHandling(activity, message)
                        }
                    }
                }

                override fun onResponse(response: String) {
                    if(activity != null){
                        requireActivity().runOnUiThread {
                            // An empty body and the literal text "null" are both handled as an
                            // empty response.
                            if(response.isNotEmpty() && response != "null"){
                                try {
                                    val getForm = JSONObject(response)
                                    // status is read as Any, so it equals 200 only when the JSON
                                    // holds the number 200; a string "200" goes to the non-200
                                    // branch.
                                    val status = getForm["status"]
                                    if(status == 200){
                                        // A 200 response that carries error_message shows a
                                        // warning and leaves the list and empty view as they were.
                                        if (getForm.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(activity)
                                            AlertDialogCustom.showDialog(activity,activity!!.getString(R.string.alert),getForm.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                        }else{
                                            AlertDialogCustom.dismissDialog(activity)
                                            flEmpty1.visibility = View.GONE
                                            swipeRefreshLayout.visibility = View.VISIBLE

                                            // A missing or non-array "data" field throws
                                            // JSONException and is handled by the catch below.
                                            val dataArray = getForm.getJSONArray("data")
                                            if(dataArray.length() > 0) {
                                                val listKey = ArrayList<String>()
                                                // Each row object becomes a map of its keys to
                                                // getString values, so {"name":"A","days":3} becomes
                                                // {"name"="A", "days"="3"}.
                                                for (i in 0 until dataArray.length()) {
                                                    val jsonElement = dataArray.getJSONObject(i)
                                                    val map = HashMap<String, String>()
                                                    // The key list is rebuilt for each row, so the index j
                                                    // reads this row's own key names.
                                                    listKey.clear()
                                                    for (k in jsonElement.keys()) {
                                                        listKey.add(k)
                                                    }
                                                    // Reads exactly jsonElement.length() keys from
                                                    // listKey, which holds this row's keys.
                                                    for (j in 0 until jsonElement.length()){
                                                        map[listKey[j]] = jsonElement.getString(listKey[j])
                                                    }
                                                    respHashmap.add(map)
                                                }
                                                setDataToView(respHashmap)
                                            }else{
                                                // An empty data array shows the no-result text in
                                                // place of the list.
                                                flEmpty1.visibility = View.VISIBLE
                                                tvEmpty1.text = getString(R.string.no_result_found)
                                                swipeRefreshLayout.visibility = View.GONE
                                            }
                                        }
                                    }else if(status != 200){
                                        AlertDialogCustom.dismissDialog(context)
                                        flEmpty1.visibility = View.VISIBLE
                                        tvEmpty1.text = getForm["status"].toString()
                                        swipeRefreshLayout.visibility = View.GONE
                                        AlertDialogCustom.showDialog(context,getForm["status"].toString(), resources.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    AlertDialogCustom.dismissDialog(context)
                                    flEmpty1.visibility = View.VISIBLE
                                    tvEmpty1.text = getString(R.string.catch_error)
                                    swipeRefreshLayout.visibility = View.GONE
                                    AlertDialogCustom.showDialog(context,getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                                }
                            }else {
                                AlertDialogCustom.dismissDialog(activity)
                                AlertDialogCustom.showDialog(activity,resources.getString(R.string.error),resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Created with the fragment and attached to the search view in onCreateMenu; both methods
     * return false so the search view also runs its default handling.
     */
    val listener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            // Searches made before the first rows arrive are ignored, since the adapter does not
            // exist yet.
            if (!this@AttendanceReport::attendanceReportListAdapter.isInitialized) return false
            // A blank query after trimming still clears the stored search text but leaves the
            // current filter in place.
            val model = query.trim { it <= ' ' }
            search = model
            if (model.isNotEmpty()) {
                attendanceReportListAdapter.filter.filter(search)
                attendanceReportListAdapter.notifyDataSetChanged()
            }
            tvCount.text = attendanceReportListAdapter.count.toString()
            return false
        }
        // Typing filters nothing; only clearing the text to "" resets the adapter's filter and the
        // count.
        override fun onQueryTextChange(newText: String): Boolean {
            if (!this@AttendanceReport::attendanceReportListAdapter.isInitialized) return false
            attendanceReportListAdapter.notifyDataSetChanged()
            if (newText == "") {
                search = newText
                attendanceReportListAdapter.filter.filter(newText)
                tvCount.text = attendanceReportListAdapter.count.toString()
            }
            tvCount.text = attendanceReportListAdapter.count.toString()
            return false
        }
    }

    //This function will count the days between the given dates
    private fun countNoOfDays(startDate: String?, endDate: String?) {
        if(startDate.isNullOrEmpty() || endDate.isNullOrEmpty()){
            daysCountText.text = ""
        }else {
            val dateFormat = myPreference.getData("DATE_FORMAT")
            // Both dates are parsed with the pattern stored under DATE_FORMAT, so they must
            // already be in that format when passed in.
            val sdf = SimpleDateFormat(dateFormat)
            try {
                val start: Date? = sdf.parse(startDate)
                val end: Date? = sdf.parse(endDate)
                if (start != null && end != null) {
                    val noOfDays = daysBetween(start, end) + 1
                    daysCountText.text = noOfDays.toString()
                }else{
                    daysCountText.text = ""
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    private fun daysBetween(d1: Date, d2: Date): Int {
        // The millisecond gap is divided by 86,400,000 and truncated, so 172,800,000 ms gives 2,
        // and 36 hours gives 1.
        return ((d2.time - d1.time) / (1000 * 60 * 60 * 24)).toInt()
    }

    //This function called after getting the response from API and the stored list values are passed through adapter
    private fun setDataToView(respHashmap: ArrayList<HashMap<String, String>>) {
        // Uses the period fields, not parameters, so the day count follows the last resolved
        // period.
        countNoOfDays(startDate,endDate)
        if (respHashmap.size > 0) {
            tvCount.text = respHashmap.size.toString()
        }

        attendanceReportListAdapter = AttendanceReportListAdapter(requireContext(), respHashmap)
        mainListView.adapter = attendanceReportListAdapter
    }

    //This function will display the popup to select the teams or users for reports
    private fun showPopup(v: TextView) {
        val popup = PopupMenu(activity, v)
        val menuItemName = ArrayList<String>()
        menuItemName.add(getString(R.string.myTeamDashboard))
        menuItemName.add(getString(R.string.specific_user_records))
        menuItemName.add(getString(R.string.specific_teams_records))
        for (i in menuItemName.indices) {
            popup.menu.add(menuItemName[i])
        }
        // Each branch hands over to getDashboardCustom; the listener returns true so the popup
        // treats the click as consumed.
        popup.setOnMenuItemClickListener { item: MenuItem ->
            val chartTitle = item.title
            if (chartTitle == getString(R.string.myTeamDashboard)) {
                getDashboardCustom("AllRecord", v)
            }else if (chartTitle == getString(R.string.specific_user_records)) {
                getDashboardCustom("SpecificUser", v)
            }else if (chartTitle == getString(R.string.specific_teams_records)) {
                getDashboardCustom("UserTeam", v)
            }
            true
        }
        popup.show()
    }

    //This function handles the selected record type: all records, specific users or specific teams
    private fun getDashboardCustom(type: String, view: TextView) {
        when (type) {
            "AllRecord" -> {                                                    //1 value = MyTeam
                myPreference.saveDataInt("KEY_ATTEND_REPORT", 1)
                view.text = getString(R.string.myTeamDashboard)
                if (activity != null) {
                    if ((activity as AppCompatActivity).supportActionBar != null) {
                        ((activity as AppCompatActivity).supportActionBar)!!.title = "Attendance Report"
                    }
                }
                requestReport(startDate, endDate)
            }
            "SpecificUser" -> {                                                 //2 value = Users
                createSelectedUsersMultiDialog(view)
            }
            "UserTeam" -> {                                                     //3 value = Teams
                createSelectedTeamsDialog(view)
            }
        }
    }

    //This function will call the AlertDialog, which will have the list of users in multi choice
    private fun createSelectedUsersMultiDialog(view: TextView) {
        // The observer is bound to the view's lifecycle and removes itself at the first emission,
        // so later emissions do not open the picker again.
        val allowedUsers = userViewModel.getAttendanceAllowedUserArray()
        allowedUsers.observe(viewLifecycleOwner) { teams ->
            allowedUsers.removeObservers(viewLifecycleOwner)
            var selectedUsersList: ArrayList<String?>
            // Keyed by user id with names built as first and last name; LinkedHashMap keeps the
            // list order, and a repeated id keeps the last name.
            val usersList = java.util.LinkedHashMap<String, String>()
            for (i in teams.indices) {
                val id = teams[i].user_id
                val name = teams[i].user_first_name+ " " + teams[i].user_last_name
                usersList[id] = name
            }
            selectedUsersList = java.util.ArrayList()
            // Users listed under SPECIFIC_DASHBOARD_USER_LIST are shown as already checked when
            // the picker opens.
            if (myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST") != null && myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST").isNotEmpty()) {
                selectedUsersList = Utils.ConvertStringToList(myPreference.getData("SPECIFIC_DASHBOARD_USER_LIST"), ",") as ArrayList<String?>
            }
            ItemsSelectedListPOP.Items_Selected_List_POP(activity, "multi-choice", "Users", Utils.GetListFromMap(usersList), selectedUsersList, HashMap<String, String>()) { items ->
                if (items.size > 0) {
                    // The callback map's keys are user ids, joined as "12,40", the form that
                    // requestReport splits again.
                    val userList = TextUtils.join(",", items.keys)
                    myPreference.removeSharedPreference("ATTENDANCE_REPORT_USER_LIST")
                    myPreference.saveDataInt("KEY_ATTEND_REPORT", 2)
                    myPreference.saveData("ATTENDANCE_REPORT_USER_LIST", userList)
                    requestReport(startDate, endDate)
                    view.text = getString(R.string.specific_user_records)
                    if (activity != null) {
                        if ((activity as AppCompatActivity?)!!.supportActionBar != null) {
                            ((activity as AppCompatActivity?)!!.supportActionBar)!!.title = "Selected Users Dashboard"
                        }
                    }

                }
            }
        }
    }

    //This function will create AlertDialog, which will have the list of teams in multi choice
    private fun createSelectedTeamsDialog(txtView: TextView) {
        val dbDynamicForm = DBDynamicForm.getInstance(activity)
        // Use GSON to deserialize JSON
        val gson = Gson()

        val categoryList: MutableList<AllTeamParentModel> = java.util.ArrayList()
        val hashMapParent: ArrayList<HashMap<String, String>> = java.util.ArrayList()
        // These locals are set in the first try block, and every path there that leaves them unset
        // returns, so the later blocks see them assigned.
        lateinit var alertDialog: AlertDialog.Builder
        lateinit var expListView: ExpandableListView
        val strExpListView: TextView
        var count = 0
        lateinit var teams: AllTeam
        try {
            // get teams List form Local Db
            val jsonResponse = dbDynamicForm.getUserTeamList()
            // With no stored team data, the user sees a warning if team data has already been
            // loaded, or otherwise a snackbar whose action records that a notification is wanted.
            if (jsonResponse == null || jsonResponse.isEmpty()) {
                if (myPreference.getBooleanData("IsLoadedCustomTeam")) {
                    AlertDialogCustom.showDialog(activity,getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE")
                    return
                } else {
                    val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Please wait until team data can be updated ", Snackbar.LENGTH_LONG)
                    snackbar.setActionTextColor(Color.YELLOW)
                    snackbar.setAction("Notify me") {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), getString(R.string.Notify_completed), Snackbar.LENGTH_LONG).show()
                        myPreference.saveData("fromForNotification", "Customteam")
                    }
                    snackbar.show()
                    return
                }
            }
            val jsonObject = JSONObject(jsonResponse)
            // The preference instance is fetched again from the activity before the dialog is
            // built.
            myPreference = MySharedPreference.getInstance(activity)
            val view1: View = LayoutInflater.from(activity).inflate(R.layout.activity_expandablelistview, null)
            expListView = view1.findViewById<View>(R.id.lvCategory) as ExpandableListView
            strExpListView = view1.findViewById<View>(R.id.empty_text_view) as TextView
            alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Select Team")
            alertDialog.setCustomTitle(Utils.getAlertHeaderView("Select Team", context))
            alertDialog.setIcon(R.mipmap.ic_launcher)
            alertDialog.setView(view1)
            // As in requestReport, only a numeric 200 status passes this check.
            if (jsonObject["status"] == 200) {
                if (jsonObject.has("error_message")) {
                    if (jsonObject.getString("error_message").isNotEmpty()) {
                        strExpListView.visibility = View.VISIBLE
                        strExpListView.text = jsonObject.getString("error_message")
                        alertDialog.setNegativeButton("OK") { dialog, which -> }
                        alertDialog.show()
                        return
                    }
                }
                // An empty entry_list opens the dialog with a message instead of a list.
                if (jsonObject.getJSONArray("entry_list").length() <= 0) {
                    strExpListView.visibility = View.VISIBLE
                    strExpListView.text = resources.getString(R.string.attendance_report_msg, getString(R.string.No_data_found), getString(R.string.no_team_display))
                    alertDialog.setNegativeButton("OK") { dialog, which -> }
                    alertDialog.show()
                    return
                }
                strExpListView.visibility = View.GONE
                // The same JSON text is parsed a second time with Gson into typed models for
                // building the tree.
                teams = gson.fromJson(jsonResponse, AllTeam::class.java)
                count = teams.entryList.size
            } else {
                AlertDialogCustom.showDialog(activity,getString(R.string.No_data_found), getString(R.string.no_team_display), "MESSAGE_WARNING_TYPE")
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AlertDialogCustom.showDialog(activity,getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
            return
        }

        try {
            // Teams whose member list is null are skipped, so categoryList can hold fewer teams
            // than entryList.
            for (i in 0 until count) {
                val p = AllTeamParentModel()
                if (teams.entryList[i].teamMembers != null) {
                    p.categoryId = teams.entryList[i].id
                    p.categoryName = teams.entryList[i].teamName
                    val subCategoryList: ArrayList<String> = dbDynamicForm.getSelectedUserTeamList(teams.entryList[i].id, "Report")
                    val childList: MutableList<AllTeamChildModel> = java.util.ArrayList()
                    val cCount = teams.entryList[i].teamMembers.size
                    for (j in 0 until cCount) {
                        val c = AllTeamChildModel()
                        // A member is listed only with a non-blank name and attendance_allowed
                        // equal to "1".
                        if (teams.entryList[i].teamMembers[j].teamMemberName.trim { it <= ' ' } != "") {
                            if (teams.entryList[i].teamMembers[j].attendance_allowed == "1") {
                                c.categoryId = teams.entryList[i].id
                                // A member starts checked when its id is among the ids saved for
                                // this team under "Report".
                                if (subCategoryList.contains(teams.entryList[i].teamMembers[j].id)) {
                                    c.isChecked = "YES"
                                } else {
                                    c.isChecked = "NO"
                                }
                                c.subId = teams.entryList[i].teamMembers[j].id
                                c.subCategoryName = teams.entryList[i].teamMembers[j].teamMemberName
                                childList.add(c)
                            }
                        }
                    }
                    p.subCategory = childList
                    categoryList.add(p)
                }
            }
            // Flattens the models into the string maps that SelectedTeamExpandableListAdapter
            // takes, one child list per parent.
            val hashMapChild = java.util.ArrayList<ArrayList<HashMap<String, String>>>()
            for (parentItem in categoryList) {
                val item = HashMap<String, String>()
                val hashMapTempChild: ArrayList<HashMap<String, String>> = java.util.ArrayList()
                item["category_id"] = parentItem.categoryId
                item["category_name"] = parentItem.categoryName
                var check_count = 0
                for (child in parentItem.subCategory) {
                    val child_item = HashMap<String, String>()
                    child_item["sub_id"] = child.subId
                    child_item["sub_category_name"] = child.subCategoryName
                    child_item["category_id"] = child.categoryId
                    child_item["is_checked"] = child.isChecked
                    if (child.subId != "") {
                        if (child.isChecked.equals("YES", ignoreCase = true)) {
                            check_count++
                        }
                    }
                    hashMapTempChild.add(child_item)
                }
                // A team is checked only when all of its members are checked: 3 of 3 gives YES, 2
                // of 3 gives NO, and a team with no listed members gives NO.
                if (check_count == 0 || check_count != parentItem.subCategory.size) {
                    parentItem.isChecked = "NO"
                } else {
                    parentItem.isChecked = "YES"
                }
                item["is_checked"] = parentItem.isChecked
                hashMapChild.add(hashMapTempChild)
                hashMapParent.add(item)
            }
            // Config receives the same lists that the adapter below is built with.
            Config.parentItems = hashMapParent
            Config.childItems = hashMapChild
            expListView.setAdapter(SelectedTeamExpandableListAdapter(activity, hashMapParent, hashMapChild, false))
            // Done reads the selection from the adapter's static parentItems and childItems, not
            // from the local lists, and rewrites the saved table from them.
            alertDialog.setPositiveButton("Done") { dialog, which ->
                val selectedValue = StringBuilder()
                // The saved table is emptied before the checked members are inserted, so it ends
                // up holding only this selection.
                val listSubCategory = dbDynamicForm.numberOfRows("selected_attendance_report_user_team")
                if (listSubCategory > 0) {
                    dbDynamicForm.deleteTable("selected_attendance_report_user_team")
                }
                val listParent = SelectedTeamExpandableListAdapter.parentItems.size
                var selectedList: String? = ""

                for (i in 0 until listParent) {
                    val category_id = hashMapParent[i]["category_id"].toString()
                    childId = ArrayList()
                    val listChild = SelectedTeamExpandableListAdapter.childItems[i].size

                    for (j in 0 until listChild) {
                        var ischecked: String? = ""
                        val appData = SelectedTeamExpandableListAdapter.childItems[i][j]["is_checked"]
                        if (null != appData) ischecked = appData
                        if (appData != null) {
                            if (ischecked.equals("YES", ignoreCase = true)) {
                                if (Objects.requireNonNull(selectedList) == "") {
                                    selectedList = SelectedTeamExpandableListAdapter.childItems[i][j]["sub_category_name"]
                                    selectedValue.append(SelectedTeamExpandableListAdapter.childItems[i][j]["sub_id"])
                                } else {
                                    selectedList = selectedList + "," + SelectedTeamExpandableListAdapter.childItems[i][j]["sub_category_name"]
                                    selectedValue.append(",").append(SelectedTeamExpandableListAdapter.childItems[i][j]["sub_id"])
                                }
                                // Each checked member id goes into the current team's list and
                                // into the table for "Report", which requestReport reads for scope
                                // 3.
                                childId.add(SelectedTeamExpandableListAdapter.childItems[i][j]["sub_id"])
                                dbDynamicForm.insertSelectedUserTeamJSON(SelectedTeamExpandableListAdapter.parentItems[i]["category_id"], SelectedTeamExpandableListAdapter.childItems[i][j]["sub_id"], "Report")
                            }
                        }
                    }
                    // Teams with no checked members are stored with an empty list.
                    hashMap[category_id] = childId
                }
                // With nothing checked, only a toast is shown; the scope stays as it was, though
                // the saved table was already emptied above.
                if (selectedValue.toString() != "") {
                    myPreference.saveDataInt("KEY_ATTEND_REPORT", 3)
                    myPreference.saveData("ATTENDANCE_REPORT_TEAM_LIST", selectedValue.toString())
                    // This second save replaces the first, so the stored text is the team map as
                    // pairs, e.g. {"7"=["31","32"]} becomes "[[7, [31, 32]]]".
                    myPreference.saveData("ATTENDANCE_REPORT_TEAM_LIST", getStringFromHashmap(hashMap).contentDeepToString())
                    txtView.text = getString(R.string.specific_teams_records)
                    if (activity != null) {
                        (activity as AppCompatActivity?)!!.supportActionBar!!.title = "Selected Team Dashboard"
                    }
                    requestReport(startDate,endDate)
                } else {
                    ToastMsgCustom.ShowErrorMsg(activity,"Please select at least one user")
                }
            }.setNegativeButton("Cancel") { dialog, which -> }

        } catch (exp: Exception) {
            exp.printStackTrace()
            AlertDialogCustom.showDialog(activity,getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
            return
        }

        // Showing the dialog can fail if the activity is gone, so the failure is caught and
        // reported with a dialog.
        try {
            alertDialog.show()
        }catch (exception: Exception){
            exception.printStackTrace()
            AlertDialogCustom.showDialog(activity,getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
        }
    }

    //This function will initially place the date when activity loaded, if not to current date's value will display
    private fun placeDate() {
        if(myPreference.getBooleanData("saveClick") || dateView.text.toString() == getString(R.string.date_to_date)){
            dateFilter = myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT")
            storeFilterValues = CurrentFilterPeriod.getDate(requireActivity(), dateFilter, dashboardType)
        }else{
            // called to check if date is empty or back press
            checkEmptyDateOrBack()
        }
        // getDateUpdated converts the dates of a non-custom period, and the two lines below then
        // convert every period, so custom dates go through only the second conversion.
        getDateUpdated()
        endDate = Utility.getDate(requireActivity(), endDate, "yyyy-MM-dd", "CRM_DATE_FORMAT")
        startDate = Utility.getDate(requireActivity(), startDate, "yyyy-MM-dd", "CRM_DATE_FORMAT")
        var tv = ""
        // A custom period shows its range in the label, as "<title> (start - end )"; other periods
        // show only their title.
        tv = if ("Custom" == storeFilterValues["title"])
            "${Utils.GetTitleBasedConstant_DateFilter(storeFilterValues["title"])} ($startDate - $endDate )"
        else
            Utils.GetTitleBasedConstant_DateFilter(storeFilterValues["title"])

        dateView.text = tv
        requestReport(startDate, endDate)
        // The label is saved after the request starts, for the result handler and later visits to
        // reuse.
        myPreference.saveData("tvDate_attendance", dateView.text.toString())
    }

    //This function will update date, which are passed in TextView
    private fun getDateUpdated() {
        // Missing keys become empty strings, which countNoOfDays shows as a blank day count.
        endDate = if (storeFilterValues.containsKey("end_date")) storeFilterValues["end_date"].toString() else ""
        startDate = if (storeFilterValues.containsKey("start_date")) storeFilterValues["start_date"].toString() else ""
        title = if (storeFilterValues.containsKey("title")) storeFilterValues["title"].toString() else ""
        dateView.text = Utils.GetTitleBasedConstant_DateFilter(title)
        // dateFilter is derived from the title through Utils.GetPreviousDate for this report's
        // type.
        dateFilter = Utils.GetPreviousDate(title, dashboardType)
        if (title != "Custom") {
            endDate = Utility.getDate(requireActivity(), endDate, "CRM_DATE_FORMAT", "yyyy-MM-dd")
            startDate = Utility.getDate(requireActivity(), startDate, "CRM_DATE_FORMAT", "yyyy-MM-dd")
        }
    }

    // Converts the map into an array of key/value string pairs
    private fun getStringFromHashmap(hashMap: HashMap<String, Any>): Array<Array<String?>> {
        val mapAsString = Array(hashMap.size) { arrayOfNulls<String>(2) }
        var i = 0
        val entries = hashMap.entries.iterator()
        while (entries.hasNext()) {
            val entry = entries.next()
            mapAsString[i][0] = entry.key
            mapAsString[i][1] = entry.value.toString()
            i++
        }
        return mapAsString
    }

    //This function is called when the user returns from the date screen without saving; it stores the current filter values
    private fun checkEmptyDateOrBack() {
        endDate = if(storeFilterValues.containsKey("end_date")) storeFilterValues["end_date"].toString() else ""
        startDate = if(storeFilterValues.containsKey("start_date")) storeFilterValues["start_date"].toString() else ""
        title = if(storeFilterValues.containsKey("title")) storeFilterValues["title"].toString() else ""
        dateFilter = Utils.GetPreviousDate(title, dashboardType)
        if("Custom" == title) {
            myPreference.saveData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT",startDate)
            myPreference.saveData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT",endDate)
        }
        myPreference.saveData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT",dateFilter)
    }

}
