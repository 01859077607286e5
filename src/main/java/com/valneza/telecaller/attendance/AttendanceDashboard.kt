/*
 * Shows one day's attendance for the module named in the arguments as a pie chart of status
 * categories, with the matching records in a paged list inside a bottom sheet. Each load starts
 * with requestDashboard, which posts the date and the scope to the dashboard API and keeps the
 * rows it gets back in respHashmap. setSpinnerValueBasedOnDashboardResponse turns those rows into
 * chart slices, a category list and a parallel list of queries, and can then start
 * getAttendanceList. getAttendanceList fetches pages of records through GetEntryList into
 * linkedHashMapsData, the list the adapter draws. The paging fields offset, fromMetaData,
 * nextOffset and resultCount come from each page's meta and are read by the scroll listener. The
 * preferences "ATTEND_DASH" (scope) and "ATTANDNACE_DASHBOARD_DATE" (shown date) carry the user's
 * choices from the menu, the date popup and the user and team dialogs into the next
 * requestDashboard call.
 */
package com.valneza.telecaller.attendance

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.daimajia.swipe.util.Attributes
import com.valneza.telecaller.APIServices.AttendenceDashboardAPI
import com.valneza.telecaller.APIServices.GetEntryList
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.adapter.SelectedTeamExpandableListAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.models.AllTeam
import com.valneza.telecaller.models.AllTeamChildModel
import com.valneza.telecaller.models.AllTeamParentModel
import com.valneza.telecaller.models.Users
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.Config
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * One fragment owns both the dashboard request and the record list, and every callback below reads
 * and writes the fields declared here.
 */
class AttendanceDashboard : Fragment() {

    private lateinit var myPreference: MySharedPreference
    /**
     * Shared helper used for every page request, whether from the first load, scrolling, the
     * category pickers or search.
     */
    private lateinit var getEntryList: GetEntryList
    private lateinit var dbDynamicForm: DBDynamicForm
    private lateinit var moduleListAdapter: AttendanceDashboardListAdapter
    /**
     * Value of "to" from the latest page's meta, which is the position of the last record loaded;
     * shown as the left side of the count.
     */
    private var nextOffset: Int = 0
    /**
     * Value of "total" from the latest page's meta; paging stops once nextOffset reaches it.
     */
    private var resultCount: Int = 0
    /**
     * Page number sent with the next list request; 0 means a first page, which clears the rows
     * before loading.
     */
    private var offset: Int = 0
    /**
     * Value of "from" from the latest page's meta; nextOffset minus this gives the size of the
     * last page.
     */
    private var fromMetaData: Int = 0
    /**
     * Set true by requestDashboard and false after a page is parsed; while true the scroll
     * listener requests no further pages.
     */
    private var loadingMore = false
    /**
     * Tracks whether the bottom sheet is treated as open; the sheet callback and the chevron
     * button both flip it.
     */
    private var isExpanded = false
    /**
     * Set only by the date dialog's OK button, so the date-set listener applies a date only when
     * OK is pressed and ignores other calls.
     */
    private var isOkayClicked = false
    /**
     * When true and no rows are loaded yet, rebuilding the chart also starts the first list load;
     * getAttendanceList sets it false.
     */
    private var flag = false
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0
    private var height = 0
    /**
     * Counts onCreateView calls; the first call fetches from the network and later calls rebuild
     * the chart from respHashmap.
     */
    private var count = 0
    /**
     * Index into the category list and queries of the chosen category; 0 means the "ALL" entry
     * when the total row is present.
     */
    private var selectionPosition = 0
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var pieChart: PieChart
    private lateinit var tvCount: TextView
    private lateinit var userViewModel: UserViewModel
    private lateinit var dateFilter : TextView
    private lateinit var imageSwitcher: IconicsTextView
    private lateinit var menuItemSearch: MenuItem
    private lateinit var mSearchView: SearchView
    private lateinit var mBottomSheet : BottomSheetBehavior<View>
    private lateinit var listView: ListView
    private lateinit var chartCategoryTxt : TextView
    private lateinit var tvEmpty: TextView
    private lateinit var flEmpty: FrameLayout
    /**
     * Maps each team category id to the member ids picked in the team dialog; serialised into
     * preferences when Done is pressed.
     */
    private val hashMap = HashMap<String, Any>()
    /**
     * Rows of the list, one string map per record; the same instance goes to every adapter built
     * here, so it is cleared and filled in place.
     */
    private val linkedHashMapsData  = ArrayList<LinkedHashMap<String, String>>()
    private lateinit var animationUp : Animation
    private  lateinit var animationDown : Animation
    /**
     * Calendar that holds the date chosen in the custom date picker.
     */
    private val c1 = Calendar.getInstance()
    private val allRecordKey = "AllRecord"
    private val specificUserKey = "SpecificUser"
    private val userTeamKey = "UserTeam"
    /**
     * Passed into the adapter's constructor, so a new value takes effect only when a new adapter
     * is built after the next page arrives.
     */
    private var presentStatus : Boolean = false
    /**
     * Used to format the current time before Utility.getDate converts it into the CRM date format.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var  childId = ArrayList<String>()
    private var todayDate = ""
    private var yesterdayDate = ""
    private var refDate = ""
    private var title = "Attendance Dashboard"
    /**
     * Dashboard rows as flat string maps; kept so the chart can be rebuilt when the view is
     * recreated without another request.
     */
    private var respHashmap = ArrayList<HashMap<String,String>>()
    /**
     * Filter queries in the same order as the category labels, so a label's index also picks its
     * query.
     */
    private var queries = ArrayList<String>()
    private var moduleName = "Attendance"
    private var customStartDate = ""
    private var parsedStartDate = ""
    private var moduleSearchFields = ArrayList<String>()
    private var linkedListMeta = LinkedHashMap<String, String>()
    private var selectFields = ArrayList<String>()
    private var newCRMData = LinkedHashMap<String, String>()
    /**
     * One list of relationship entries per loaded record, filled while pages are parsed and reset
     * by requestDashboard.
     */
    private var linkedHashMapRelationship = ArrayList<ArrayList<LinkedHashMap<String, Any>>>()
    /**
     * Holds the meta map of the last parsed page; the scroll listener reads "current_page" from it
     * to pick the next page.
     */
    private var arrayLinkedListLinks = ArrayList<Map<String, Any>>()
    private var subHeader = ""
    private var header = ""
    private var tempSubHeader = ""
    private var dataList = ArrayList<HashMap<String, Any>>()
    private var search = ""
    private var totalCountQuery = ""
    private var selectedQuery = ""
    /**
     * When true, getAttendanceList shows its own progress dialog; a load started by the dashboard
     * response sets it false because that dialog is already open.
     */
    private var notFromDash = true
    private var chartCategory = ""
    private var usersList = ArrayList<Users>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(activity)
        flag = true
        if (arguments != null) {
            // Module name comes from the "module_name" argument and selects which layout and
            // records are used.
            moduleName = requireArguments().getString("module_name").toString()
        }
        selectFields = ArrayList()
        moduleSearchFields = ArrayList()
        linkedHashMapRelationship = ArrayList()
        // Entry-list helper and form database are fetched once here and used by every later
        // request.
        getEntryList = GetEntryList().getInstance(requireActivity() as Context)
        dbDynamicForm = DBDynamicForm.getInstance(activity)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_attendance_dashbord, container, false)

        // Title depends on the saved "ATTEND_DASH" scope: 2 for selected users, 3 for selected
        // teams, otherwise the module name.
        setToolbar()
        pieChart = view.findViewById(R.id.chart)
        imageSwitcher = view.findViewById(R.id.imageSwitcher)
        mBottomSheet = BottomSheetBehavior.from(view.findViewById<View>(R.id.bottomsheet))
        listView = view.findViewById(R.id.attendlv)
        chartCategoryTxt = view.findViewById(R.id.chartcategory)
        dateFilter = view.findViewById(R.id.dateFilte)
        flEmpty = view.findViewById(R.id.fl_empty)
        tvEmpty = view.findViewById(R.id.tv_empty)
        tvCount = view.findViewById(R.id.tv_count)

        // The chart receives the colour resource id directly rather than a resolved colour value.
        pieChart.setNoDataTextColor(R.color.Black)
        setPieChartFontStyle(pieChart)

        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]
        // ViewModel supplies the user list passed to the list adapter and used by the user
        // selection dialog.
        userViewModel.getInstance(requireActivity().application)

        // This layout is replaced by getHeaderSubHeaderParameters further down, which prefers the
        // cached layout.
        dataList = dbDynamicForm.getLayout(moduleName, "list")
        c1.time = Date()


        flEmpty.visibility = View.GONE
        todayDate = sdf.format(Date())

        usersList = ArrayList()
        // The list is cleared and refilled in place, never reassigned, so adapters holding
        // usersList keep the same list object as users change.
        userViewModel.getAllUser().observe(requireActivity()){
            usersList.clear()
            for (i in it.indices)
                usersList.add(Users(it[i].email_address, it[i].user_phone, it[i].user_id,it[i].user_designation))
        }

        // Today's date is the default for refreshes and scope changes until the date popup picks
        // another day.
        refDate = todayDate

        // Caret icon on the date filter and the category label marks them as tappable popups.
        if (activity != null)
            dateFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, IconicsDrawable(activity as Context).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11).color(
                ContextCompat.getColor(requireActivity(), R.color.BlackLight)), null)
        dateFilter.setOnClickListener { showPopup(dateFilter) }

        if (activity != null)
            chartCategoryTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, IconicsDrawable(activity as Context).icon(FontAwesome.Icon.faw_caret_down).sizeDp(11).color(
                ContextCompat.getColor(requireActivity(), R.color.BlackLight)), null)

        animationUp = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        animationDown = AnimationUtils.loadAnimation(context, R.anim.slide_down)

        // First adapter over the empty shared rows; it is replaced after each page arrives so the
        // current presentStatus reaches the list.
        moduleListAdapter = AttendanceDashboardListAdapter(
            requireActivity() as Activity, linkedHashMapsData,animationUp,animationDown,presentStatus,usersList)

        // Starts the counter at "0/0" before any page is loaded.
        displayCount1(nextOffset, resultCount)
        val metrics = DisplayMetrics()

        // On API 30 and above the real metrics come from the activity's display; older levels use
        // the window manager's default display.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 30) (context as Activity).display?.getRealMetrics(metrics)
            else (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        }

        height = metrics.heightPixels
        // Collapsed sheet shows a third of the screen, for example 800 px on a 2400 px tall
        // display.
        mBottomSheet.peekHeight = height / 3
        mBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // When fully open, the toolbar shows the chosen category (or the stored title if
                // the label is empty) and the chevron points down.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    isExpanded = true
                    if (activity != null)
                        if (chartCategoryTxt.text.toString().isNotEmpty()) setToolbarTitle(chartCategoryTxt.text.toString())
                        else setToolbarTitle(title)
                    imageSwitcher.text = resources.getString(R.string.cmd_chevron_down)
                    bottomSheet.bringToFront()
                } else {
                    // Any other state, including collapsed and dragging, restores the scope title
                    // and an upward chevron.
                    isExpanded = false
                    setToolbar()
                    imageSwitcher.text = resources.getString(R.string.cmd_chevron_up)
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        imageSwitcher.setOnClickListener {
            // Closing through the chevron only resets the peek height and does not change the
            // sheet state; opening expands it directly.
            if (isExpanded) {
                isExpanded = false
                mBottomSheet.peekHeight = height / 3
            } else {
                isExpanded = true
                mBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // Must run before any list request, because it fills selectFields and the header and
        // subHeader names that the requests use.
        getHeaderSubHeaderParameters()

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(
                absListView: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // Position just past the last visible row; it equals totalItemCount only when the
                // list is scrolled to the bottom.
                val i = firstVisibleItem + visibleItemCount
                // Load the next page once the end of the list is reached
                if (i == totalItemCount && !loadingMore) {
                    // Size of the last page minus one; for a page covering records 21 to 40 this
                    // is 19.
                    val newOffset = nextOffset - fromMetaData
                    Constant.MAX_RESULT = Utils.getMaxResultCount(activity)
                    // Loads more only after a full first screen, when the last page was at most
                    // one page, meta was valid and not everything is loaded. With a page size of
                    // 20 and 45 records, pages end at 20 and 40, and the page ending at 45 equals
                    // resultCount, so paging stops there.
                    if (i >= Constant.MAX_RESULT && newOffset < Constant.MAX_RESULT && newOffset >= 0 && resultCount > 0 && nextOffset != resultCount) {
                        // getAttendanceList starts a fresh list for each request and adds one meta
                        // map per page, so this usually loops once and asks for the page after the
                        // current one.
                        if (arrayLinkedListLinks.size > 0) {
                            for (i in arrayLinkedListLinks.indices) {
                                offset = arrayLinkedListLinks[i]["current_page"].toString().toInt()
                                offset += 1
                                getAttendanceList(search,selectedQuery)
                            }
                        }
                    }
                }
            }
        })

        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Clears items added by the host so the fragment's menu is not merged with another
                // copy.
                menu.clear()
                menuInflater.inflate(R.menu.dashboard_option_menu, menu)

                // Settings and my-records items from the shared dashboard menu are hidden here;
                // search and refresh are shown.
                menu.findItem(R.id.setting).isVisible = false
                menu.findItem(R.id.my_records).isVisible = false
                menuItemSearch = menu.findItem(R.id.search)
                menuItemSearch.isVisible = true

                if (activity != null) {
                    menu.findItem(R.id.refresh).setVisible(true)
                        .setIcon(IconicsDrawable(activity as Context).icon(CommunityMaterial.Icon.cmd_refresh).colorRes(
                            R.color.white).sizeDp(18))
                        .setOnMenuItemClickListener {
                            // Refresh resets paging and the stored "DELETE_COUNT", then reloads
                            // the whole dashboard for the last chosen date.
                            moduleListAdapter.clear()
                            loadingMore = false
                            myPreference.saveData("DELETE_COUNT", "0")
                            offset = 0
                            fromMetaData = 0
                            requestDashboard(refDate)
                            // Returning false leaves the click unconsumed so normal menu handling
                            // still runs.
                            false
                        }
                }

                menuItemSearch.setOnMenuItemClickListener {
                    // Opening search raises the sheet's peek height to the full screen so results
                    // are visible while typing.
                    mBottomSheet.peekHeight = height
                    false
                }

                mSearchView = menuItemSearch.actionView as SearchView
                if (activity != null) {
                    val searchManager =
                        activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
                    mSearchView.queryHint = "Search"
                    mSearchView.maxWidth = Integer.MAX_VALUE
                    // Tapping the search icon also expands the sheet.
                    mSearchView.setOnSearchClickListener { mBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED}
                    mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))
                    mSearchView.setOnQueryTextListener(listener)
                    // The close button is taken from SearchView's private "mCloseButton" field so
                    // closing can also reset the search and the sheet; any reflection failure is
                    // caught and printed, leaving the default close behaviour.
                    try {
                        // Hook the search view's close button through reflection
                        val mCloseButton = androidx.appcompat.widget.SearchView::class.java.getDeclaredField("mCloseButton")
                        mCloseButton.isAccessible = true
                        val closeButton = mCloseButton[mSearchView] as ImageView
                        closeButton.setOnClickListener {
                            // Closing clears the query, collapses the action view and drops the
                            // sheet back to a third of the screen.
                            mSearchView.setQuery("", false)
                            mSearchView.isIconified = true
                            menuItemSearch.collapseActionView()
                            mBottomSheet.peekHeight = height/3
                            search = ""
                        }
                    } catch (e: Exception) { e.printStackTrace() }
                }

                // The three scope items feed getDashboardCustom, which either reloads at once (all
                // records) or opens a selection dialog first.
                val allRecord = menu.findItem(R.id.all_records)
                allRecord.setOnMenuItemClickListener {
                    getDashboardCustom(allRecordKey)
                    true
                }
                val specificUser = menu.findItem(R.id.specific_user)
                specificUser.setOnMenuItemClickListener {
                    getDashboardCustom(specificUserKey)
                    true
                }
                val userTeam = menu.findItem(R.id.user_team)
                userTeam.setOnMenuItemClickListener {
                    getDashboardCustom(userTeamKey)
                    true
                }
            }

            // Returns true for every item, so the host handles no item of this menu.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return true
            }
        }, viewLifecycleOwner)

        // count starts at 0, so the first view build takes the else branch and fetches today's
        // dashboard; a rebuilt view reuses the rows already in respHashmap.
        if (count++ > 0) setSpinnerValueBasedOnDashboardResponse(respHashmap)
        else {
            todayDate = sdf.format(Date())
            // The stored dashboard date is kept in the CRM date format; requestDashboard converts
            // it back to yyyy-MM-dd for the API.
            todayDate = Utility.getDate(activity, todayDate, "yyyy-MM-dd", "CRM_DATE_FORMAT")
            myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", todayDate)
            requestDashboard(todayDate)
            // The empty view stands in for the list whenever the adapter has no rows.
            listView.emptyView = flEmpty
        }
        return view
    }

    /**
     * No-op when the fragment is detached or the host activity has no support action bar.
     */
    private fun setToolbarTitle(title: String) {
        if (activity != null)
            if ((activity as AppCompatActivity).supportActionBar != null) (activity as AppCompatActivity).supportActionBar!!.title = title
    }

    private fun setPieChartFontStyle(pieChart: PieChart) {
        if (context != null) {
            // Same asset font is used for centre text, slice labels, the no-data text and the
            // legend.
            val typeface =
                Typeface.createFromAsset(requireContext().assets, "fonts/NunitoSans-Regular.ttf")
            pieChart.setCenterTextTypeface(typeface)
            pieChart.setEntryLabelTypeface(typeface)
            pieChart.setNoDataTextTypeface(typeface)
            pieChart.legend.setTypeface(typeface)
        }
    }

    private fun setDateText(dateFilter: TextView) {
        // Today's and yesterday's dates are recomputed in the CRM format so they can be compared
        // with the stored date, which uses that format too.
        todayDate = sdf.format(Date())
        todayDate = Utility.getDate(activity, todayDate, "yyyy-MM-dd", "CRM_DATE_FORMAT")
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        yesterdayDate = sdf.format(calendar.time)
        yesterdayDate = Utility.getDate(activity, yesterdayDate, "yyyy-MM-dd", "CRM_DATE_FORMAT")
        // Label prefix depends on which day is stored; for example, a stored date equal to
        // yesterdayDate shows "Yesterday (date)", and any other date shows "Custom (date)".
        if (myPreference.getData("ATTANDNACE_DASHBOARD_DATE") == todayDate)dateFilter.text = "Today (" + myPreference.getData("ATTANDNACE_DASHBOARD_DATE") + ')'
        else if (myPreference.getData("ATTANDNACE_DASHBOARD_DATE") == yesterdayDate)dateFilter.text = "Yesterday (" + myPreference.getData("ATTANDNACE_DASHBOARD_DATE") + ')'
        else dateFilter.text = "Custom (" + myPreference.getData("ATTANDNACE_DASHBOARD_DATE") + ')'
    }

    private fun setToolbar(){
        if (myPreference.getDataInt("ATTEND_DASH") == 2) setToolbarTitle("Selected Users Dashboard")
        else if (myPreference.getDataInt("ATTEND_DASH") == 3) setToolbarTitle("Selected Teams Dashboard")
        else setToolbarTitle("$moduleName Dashboard")
    }

    /**
     * Loads one page of records for the chosen category's query and search text, appends it to
     * linkedHashMapsData and updates the paging fields from the page's meta. offset must be set by
     * the caller first: 0 starts over, any other value continues.
     */
    private fun getAttendanceList(search: String,query: String?) {

        // Progress is skipped when the dashboard response started this load, because the
        // dashboard's dialog is still showing.
        if (notFromDash) AlertDialogCustom.showProgressDialog(activity, getString(R.string.loading_records),false)
        // Date changes are blocked until this request answers; both callbacks make the filter
        // clickable again.
        dateFilter.isClickable = false
        // Clearing flag stops the next chart rebuild from starting a duplicate list load.
        flag = false
        arrayLinkedListLinks = ArrayList()

        // These record fields are appended on every call and this method never clears the list.
        selectFields.add("id")
        selectFields.add("name")
        selectFields.add("created_at")
        selectFields.add("updated_at")
        selectFields.add("assigned_user_id")
        selectFields.add("attendance_status")
        selectFields.add("in_status")
        selectFields.add("in_time")
        selectFields.add("out_status")
        selectFields.add("out_time")
        selectFields.add("in_address")
        selectFields.add("in_latitude")
        selectFields.add("in_longitude")
        selectFields.add("out_address")
        selectFields.add("out_latitude")
        selectFields.add("out_longitude")
        selectFields.add("working_hours")
        selectFields.add("force_mark")

        // A first page empties the rows and shows a loading message; a later page keeps the rows
        // and only shows a snackbar.
        if (offset == 0) {
            linkedHashMapsData.clear()
            flEmpty.visibility = View.VISIBLE
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = getString(R.string.loading_records)
            moduleListAdapter.notifyDataSetChanged()
            listView.emptyView = flEmpty
        } else {
            tvEmpty.visibility = View.GONE
            if (activity != null && !requireActivity().isDestroyed)
                Snackbar.make(requireActivity().findViewById(android.R.id.content), getString(R.string.New_Record_load_On_background), Snackbar.LENGTH_LONG).show()
        }

        // If no header field was set, the subHeader field becomes the header, and the saved
        // tempSubHeader then fills the subHeader slot.
        if (header == "") header = subHeader
        if (header == subHeader) subHeader = tempSubHeader
        // When the layout asked for team_set_id, team_id is requested as well.
        if (selectFields.contains("team_set_id")) selectFields.add("team_id")

        // A category with no query is stored as the text "null" by the chart code; it is sent as
        // an empty value.
        val teamID = if (query != null && query != "null") query else ""

        selectFields.add(subHeader)
        if (activity != null) {
            // Passes the search text, "ASC" and "name", the category query as teamID, the page
            // offset and Constant.MAX_RESULT; the remaining arguments are empty.
            getEntryList.getEntryList(requireActivity() as Context, "",
                moduleName, search, "ASC", "name", teamID, "",offset,
                moduleSearchFields, selectFields,Constant.MAX_RESULT,
                false,false, ArrayList(), hashMapOf(), "", ArrayList(),
                object : GetEntryList.VolleyResponseListener {
                    override fun onError(message: String) {

                        if (activity != null) {

                            // All view changes in the error path run on the UI thread and are
                            // skipped if the fragment is no longer attached.
                            requireActivity().runOnUiThread {

                                dateFilter.isClickable = true
                                tvCount.visibility = View.GONE
                                // On error the loaded rows are dropped and the message is shown in
                                // the empty view.
                                moduleListAdapter.clear()

                                AlertDialogCustom.dismissDialog(activity)
                                APIErrorHandling.displayHttpErrorHandling(activity,message)

                                tvEmpty.visibility = View.VISIBLE
                                tvEmpty.text = FromHtml.getHtmlBoldUnderLine(message, false, false)
                                tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                flEmpty.visibility = View.VISIBLE
                                listView.emptyView = flEmpty
                                if (activity != null)
                                    // An authentication failure opens the login screen with
                                    // CLEAR_TOP and NEW_TASK set, so it sits on top of the
                                    // existing stack.
                                    if (message == requireActivity().resources.getString(R.string.auth_failed)) {
                                        val loginActivity = Intent(activity, LoginActivity::class.java)
                                        loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        requireActivity().startActivity(loginActivity)
                                    }
                            }
                        }
                    }
                    override fun onResponse(response: String) {

                        if (activity != null) {
                            requireActivity().runOnUiThread {

                                dateFilter.isClickable = true
                                tvCount.visibility = View.GONE

                                // An empty body or the literal text "null" counts as an empty
                                // response and shows the empty-response message.
                                if (response.isNotEmpty() && response != "null") {
                                    try {
                                        // Resetting this makes later scroll and category loads
                                        // show their own progress dialog.
                                        notFromDash = true
                                        val mainObject = JSONObject(response)
                                        AlertDialogCustom.dismissDialog(context)
                                        // JSONObject returns the parsed number, so only a numeric
                                        // status of 200 matches here; a quoted "200" goes to the
                                        // non-200 handler.
                                        if (mainObject["status"] == 200) {
                                            // Even with status 200, an error message is treated as
                                            // a failure. A missing mobile list layout, no data and
                                            // other errors each get their own text and icon, and
                                            // the counter resets to 0/0.
                                            if (mainObject.has("error_message")) {
                                                if (mainObject.getString("error_message") == getString(R.string.Mobile_listview_is_not_set)) {
                                                    tvEmpty.setText(R.string.no_layout_kept)
                                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0)
                                                } else if (mainObject.getString("error_message") == getString(R.string.No_data_found)) {
                                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                                    tvEmpty.setText(R.string.no_result)
                                                } else {
                                                    tvEmpty.text = mainObject.getString("error_message")
                                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
                                                }
                                                displayCount1(0, 0)
                                                moduleListAdapter.notifyDataSetChanged()
                                                return@runOnUiThread
                                            }

                                            // A missing "data" array counts as zero rows, which
                                            // shows the no-record snackbar and returns before meta
                                            // is read.
                                            val dataArrayObj = mainObject.optJSONArray("data")
                                            var linkListArray = JSONArray()
                                            if (mainObject.has("relationship_list")) linkListArray =  mainObject.optJSONArray("relationship_list")
                                            val lenArray = dataArrayObj?.length() ?: 0
                                            if (lenArray > 0) {
                                                for (i in 0 until lenArray) {

                                                    // Each record's fields are copied into a fresh
                                                    // string map; nested values are stored as their JSON
                                                    // text.
                                                    val innerObject = dataArrayObj!!.getJSONObject(i)
                                                    val innerIterator = innerObject.keys()

                                                    newCRMData =  LinkedHashMap()

                                                    while (innerIterator.hasNext()) {
                                                        val key = innerIterator.next()
                                                        val value = innerObject.getString(key)
                                                        newCRMData [key] = value
                                                    }
                                                    linkedHashMapsData.add(newCRMData)
                                                }

                                                var linkListIndex = 0
                                                if (linkListArray.length() > 0) {
                                                    for (i in 0 until linkListArray.length()) {

                                                        // Each relationship_list entry holds a "link_list"
                                                        // array; each item of it becomes one map with the
                                                        // linked module's name, optional table name and its
                                                        // records.
                                                        val obj = linkListArray.getJSONObject(i)
                                                        val moduleNameArray = obj.getJSONArray("link_list")

                                                        for (j in 0 until moduleNameArray.length()) {
                                                            val rObj = moduleNameArray.getJSONObject(j)
                                                            val innerArray = LinkedHashMap<String, Any>()
                                                            innerArray["module_name"] = rObj.getString("name")
                                                            var tableName = ""
                                                            if (rObj.has("table_name")) tableName = rObj.getString("table_name")
                                                            innerArray["table_name"] = tableName
                                                            val recordArray = rObj.getJSONArray("records")

                                                            for (k in 0 until recordArray.length()) {
                                                                // An array entry gives an empty records map; an
                                                                // object whose link_value is an object gives a map
                                                                // from each link key to a text. Each later record
                                                                // replaces the map set by the one before.
                                                                if (recordArray[k] is JSONArray) innerArray["records"] = LinkedHashMap<String, String>()
                                                                else {
                                                                    val record = recordArray.getJSONObject(k)
                                                                    if (record["link_value"] is JSONObject) {
                                                                        val linkValue = record.getJSONObject("link_value")
                                                                        val objIterator = linkValue.keys()
                                                                        val contentMap =  LinkedHashMap<String, String>()
                                                                        while (objIterator.hasNext()) {
                                                                            val key = objIterator.next()
                                                                            val obj2 = JSONObject(linkValue.getString(key))
                                                                            val objIterator2 = obj2.keys()
                                                                            while (objIterator2.hasNext()) {
                                                                                val key2 = objIterator2.next()
                                                                                // Values that parse as JSON objects are skipped; for
                                                                                // other values the "value" field's text is stored,
                                                                                // while any other key stores an empty text. For
                                                                                // {"value":"a","label":"b"}, "label" read after
                                                                                // "value" would leave the entry empty.
                                                                                try {
                                                                                    JSONObject(obj2.getString(key2))
                                                                                } catch (e: Exception) {
                                                                                    if (key2 == "value") contentMap.put(key, obj2.getString(key2))
                                                                                    else contentMap.put(key, "")
                                                                                }
                                                                            }
                                                                        }
                                                                        innerArray["records"] = contentMap

                                                                    } else innerArray["records"] = LinkedHashMap<String, String>()
                                                                }
                                                            }

                                                            // One relationship list per record; extra entries wrap around to the start
                                                            val recordCount = linkedHashMapsData.size
                                                            var records: ArrayList<LinkedHashMap<String, Any>>
                                                            // While there are fewer relationship lists than
                                                            // rows, each entry starts a new list at the end.
                                                            // After that, entries go to lists in turn; with 3
                                                            // rows, index 3 goes back to list 0 and the index
                                                            // then continues from 1.
                                                            if (linkedHashMapRelationship.size < recordCount) {
                                                                records = ArrayList()
                                                                records.add(innerArray)
                                                                linkedHashMapRelationship.add(records)
                                                            } else {
                                                                if (linkListIndex < recordCount) {
                                                                    records = linkedHashMapRelationship[linkListIndex]
                                                                    records.add(innerArray)
                                                                    linkedHashMapRelationship[linkListIndex] = records
                                                                } else {
                                                                    records = linkedHashMapRelationship[0]
                                                                    records.add(innerArray)
                                                                    linkedHashMapRelationship[0] = records
                                                                    linkListIndex = 0
                                                                }
                                                                linkListIndex++
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (activity != null && !requireActivity().isDestroyed)
                                                    Snackbar.make(requireActivity().findViewById(android.R.id.content), requireActivity().resources.getString(R.string.No_record), Snackbar.LENGTH_LONG).show()
                                                return@runOnUiThread
                                            }

                                            // getJSONObject throws when "meta" is absent; the
                                            // JSONException catch below then only closes the
                                            // dialog.
                                            val meta = mainObject.getJSONObject("meta")
                                            val iterator = meta.keys()
                                            // Every meta key is copied into linkedListMeta. The
                                            // when blocks set the paging fields when their key
                                            // comes up, or set them to 0 on every pass if the
                                            // value is null. For meta {current_page:2, from:21,
                                            // to:40, total:45} this gives offset 2, fromMetaData
                                            // 21, nextOffset 40 and resultCount 45.
                                            while (iterator.hasNext()) {

                                                val key = iterator.next()
                                                linkedListMeta[key] = meta.getString(key)
                                                when {

                                                    meta.isNull("current_page")-> offset = 0
                                                    key == "current_page"->offset = meta.getString(key).toInt()
                                                }
                                                when {
                                                    !meta.isNull("from")->if (key == "from") fromMetaData = java.lang.Integer.parseInt(meta.getString(key))
                                                    else -> fromMetaData = 0
                                                }

                                                when {
                                                    !meta.isNull("to")->if (key == "to")nextOffset = java.lang.Integer.parseInt(meta.getString(key))
                                                    else -> nextOffset = 0
                                                }

                                                when {
                                                    !meta.isNull("total")->if (key == "total")resultCount = java.lang.Integer.parseInt(meta.getString(key))
                                                    else -> resultCount = 0
                                                }
                                            }

                                            // Announces how many rows this page added: 40 - 21 + 1
                                            // = 20 for the meta above.
                                            if (resultCount>0 && activity != null && !requireActivity().isDestroyed) {
                                                Snackbar.make(
                                                    requireActivity().findViewById(android.R.id.content),
                                                    (nextOffset - fromMetaData + 1).toString() + " " + getString(R.string.New_record_Loaded_recently), Snackbar.LENGTH_LONG
                                                ).show()
                                            }

                                            // The scroll listener reads this map's "current_page"
                                            // to ask for the following page.
                                            arrayLinkedListLinks.add(linkedListMeta)
                                            displayCount1(nextOffset, resultCount)
                                            // Paging by scroll is allowed again only after a page
                                            // has been fully parsed.
                                            loadingMore = false

                                            AlertDialogCustom.dismissDialog(context)

                                            flEmpty.visibility = View.GONE
                                            AlertDialogCustom.dismissDialog(context)
                                            moduleListAdapter.notifyDataSetChanged()

                                            // A new adapter over the same shared rows picks up the
                                            // current presentStatus, which the constructor
                                            // receives once.
                                            moduleListAdapter = AttendanceDashboardListAdapter(
                                                requireActivity() as Activity,linkedHashMapsData,animationUp,animationDown,presentStatus,usersList)

                                            listView.adapter = moduleListAdapter
                                            moduleListAdapter.notifyDataSetChanged()
                                            // The swipe library's Single mode lets only one row be
                                            // swiped open at a time.
                                            moduleListAdapter.setMode(Attributes.Mode.Single)
                                            // Scrolls to the first row of the new page; "from" 21
                                            // selects position 20.
                                            listView.setSelection(fromMetaData - 1)
                                       } else {

                                            // Status codes other than 200 are passed to the shared
                                            // API error handler.
                                            AlertDialogCustom.dismissDialog(activity)
                                            APIErrorHandling.handleAPIResponseWithout200StatusCode(activity, mainObject)
                                        }

                                    } catch (e: JSONException) {
                                        AlertDialogCustom.dismissDialog(context)
                                        e.printStackTrace()
                                    }
                                } else {
                                    // An empty body also re-enables paging and shows the
                                    // empty-response text without touching the rows.
                                    loadingMore = false
                                    tvEmpty.visibility = View.VISIBLE
                                    tvEmpty.setText(R.string.empty_response)
                                    tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                                }
                            }
                        }

                    }
                })
        }
        // Keeps the soft keyboard hidden after each list request.
        if (activity != null) requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Fetches the dashboard summary for one date in the CRM date format and the saved scope, then
     * rebuilds the chart from the response. It also resets the relationship and meta state so the
     * list starts fresh for the new summary.
     */
    private fun requestDashboard(date1: String) {
        flEmpty.visibility = View.GONE
        // Blocks scroll paging from the moment the dashboard request starts until a list page has
        // been parsed.
        loadingMore = true
        pieChart.clear()
        // The rows are cleared only when a first page is expected; callers reset offset to 0
        // before calling.
        if (offset == 0) moduleListAdapter.clear()

        linkedHashMapRelationship = ArrayList()
        linkedListMeta = LinkedHashMap()
        arrayLinkedListLinks = ArrayList()
        AlertDialogCustom.showProgressDialog(activity, getString(R.string.loading_records), false)

        val params = HashMap<String, Any>()
        // The API receives the date converted from the CRM format to yyyy-MM-dd.
        params["date"] = Utility.getDate(context, date1, "CRM_DATE_FORMAT", "yyyy-MM-dd")
        params["module_name"] = moduleName

        // Scope 2 sends the saved comma-separated user ids as a list, for example "12,15" becomes
        // ["12", "15"]; scope 3 sends the teams stored for "attendance"; any other value asks for
        // the user's own team.
        if (myPreference.getDataInt("ATTEND_DASH") == 2) {
            params["current_selection"] = "selected-user-dashboard"
            val userSId = myPreference.getData("ATTENDANCE_DASHBOARD_USER_LIST")
            val userIDArray = userSId.split(",").toTypedArray()
            params["selected-users"] = ArrayList(listOf(*userIDArray))
        } else if (myPreference.getDataInt("ATTEND_DASH") == 3) {
            params["current_selection"] = "selected-teams-dashboard"
            val selectedTeamList = DBDynamicForm.getInstance(activity)
                .getSelectedTeamList("attendance")
            params["selected-teams"] = selectedTeamList
        } else params["current_selection"] = "my-team-dashboard"

        // Replaced before the request, so a view rebuilt while the request is pending sees no old
        // rows.
        respHashmap = ArrayList()

        if (activity != null) {

            AttendenceDashboardAPI().getInstance(requireActivity() as Context)
                .dashboardAttendanceApi(requireActivity() as Activity, params, object : AttendenceDashboardAPI.VolleyResponseListener {

                    override fun onError(message: String) {

                        if (activity != null) {

                            requireActivity().runOnUiThread {

                                AlertDialogCustom.dismissDialog(activity)
                                APIErrorHandling.displayHttpErrorHandling(activity,message)

                                tvEmpty.visibility = View.VISIBLE
                                tvEmpty.text = FromHtml.getHtmlBoldUnderLine(message, false, false)
                                tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                flEmpty.visibility = View.VISIBLE
                                listView.emptyView = flEmpty
                            }
                        }
                    }

                    override fun onResponse(response: String) {

                        if (activity != null) {

                            requireActivity().runOnUiThread {

                                if (response.isNotEmpty() && response != "null") {

                                    if (activity != null) {

                                        val jsonObj: JSONObject
                                        try {
                                            jsonObj = JSONObject(response)
                                            // Only a numeric status of 200 is parsed; other
                                            // statuses go to the shared error handler.
                                            if (jsonObj["status"] == 200) {

                                                // An error message with status 200 shows a warning
                                                // dialog and leaves the chart empty.
                                                if (jsonObj.has("error_message")) {

                                                    if (activity != null) {
                                                        AlertDialogCustom.dismissDialog(activity)
                                                        AlertDialogCustom.showDialog(activity, requireActivity().resources.getString(R.string.alert), jsonObj.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                                    }

                                                } else {

                                                    try {
                                                        // Each dashboard row is flattened into a string map
                                                        // keyed by its field names, such as "key", "label",
                                                        // "color", "default_count" and
                                                        // "default_count_query".
                                                        val data = jsonObj.getJSONArray("data")
                                                        var poeArrayList: ArrayList<String?>
                                                        poeArrayList = ArrayList()
                                                        for (i in 0 until data.length()) {

                                                            val jsonObject = data.getJSONObject(i)
                                                            val map: HashMap<String, String> = HashMap()
                                                            val iterator = jsonObject.keys()
                                                            while (iterator.hasNext())
                                                                poeArrayList.add(iterator.next())

                                                            for (j in 0 until jsonObject.length()) {
                                                                val u = poeArrayList[j]!!

                                                                map[u] = jsonObject.getString(
                                                                    poeArrayList[j].toString()
                                                                )

                                                            }
                                                            respHashmap.add(map)
                                                        }

                                                        // The list load that the chart may start next should
                                                        // not open a second progress dialog; flag lets that
                                                        // load happen.
                                                        notFromDash = false
                                                        flag = true
                                                        setSpinnerValueBasedOnDashboardResponse(
                                                            respHashmap
                                                        )
                                                    } catch (e: JSONException) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            } else {
                                                AlertDialogCustom.dismissDialog(activity)
                                                APIErrorHandling.handleAPIResponseWithout200StatusCode(activity, jsonObj)
                                            }
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }
                                } else {
                                    // An empty or "null" body closes the progress dialog and shows
                                    // an error dialog.
                                    AlertDialogCustom.dismissDialog(activity)
                                    AlertDialogCustom.showDialog(activity, resources.getString(R.string.error), resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Shows loaded-to over total, for example "20/45" after the first page of 45 records.
     */
    fun displayCount1(nextOffset: Int, resultCount: Int) {
        tvCount.visibility = View.VISIBLE
        tvCount.text = "$nextOffset/$resultCount"
    }

    /**
     * Works out which layout fields the list needs: the first layout entry becomes header, the
     * second subHeader, and both go into selectFields. The layout comes from the LRU cache under
     * moduleName + "list", or else from the database, and is then cached.
     */
    private fun getHeaderSubHeaderParameters() {

        var type: String

        if(Cache.getInstance().lru.get(moduleName+ "list") != null) dataList = Cache.getInstance().lru.get(moduleName+ "list") as ArrayList<HashMap<String, Any>>
        else {

            val arrayList= dbDynamicForm.GetDynamicList(moduleName)
            // The dynamic list layout is preferred; the plain list layout is the fallback when it
            // is missing or empty.
            if (arrayList != null && arrayList.size > 0)  dataList = ArrayList(arrayList)
            else dataList = dbDynamicForm.getLayout(moduleName, "list")
            Cache.getInstance().lru.put(moduleName+ "list",dataList)
        }

        for (i in dataList.indices) {

            val data = dataList[i]
            var name: String = if (data.containsKey("name")) data["name"].toString() else ""
            type = if (data.containsKey("type")) data["type"].toString() else ""

            // Entries after the second add their fields only when "VIEW_TYPE" is "card", as a card
            // shows more fields than a row.
            when (i) {
                0 -> {
                    name = checkRelateFieldForList(name, type)
                    header = name
                }
                1 -> {
                    name = checkRelateFieldForList(name, type)
                    subHeader = name
                    // tempSubHeader keeps the subHeader name so getAttendanceList can restore it
                    // after moving subHeader into an empty header.
                    tempSubHeader = subHeader
                }

                else -> {
                    if (myPreference.getData("VIEW_TYPE") == "card") checkRelateFieldForList(name, type)
                }
            }
        }

        if (subHeader.isNotEmpty()) selectFields.add(subHeader)
        if (header.isNotEmpty()) selectFields.add(header)
    }

    /**
     * Adds a layout field to selectFields and returns the name to use for it. A relate field named
     * team_id becomes team_set_id, so ("team_id", "relate") returns "team_set_id".
     */
    private fun checkRelateFieldForList(name: String, type: String): String {

        var name1 = name
        // A relate-type assigned_user_id misses this branch but is still added by the last branch,
        // because its name is not empty.
        if ((type == "relate" && "assigned_user_id" != name1)) {
            if ("team_id" == name1) name1 = "team_set_id"
            selectFields.add(name1)
        } else if ("text-relationship" == type) selectFields.add(name1)
        else if (name1 != "" && name1 != "undefined") selectFields.add(name1)
        return name1
    }
    /**
     * Rebuilds the pie chart, the category list and the query list from the dashboard rows, then
     * either starts the first list load or restores the saved category highlight. Rows with a
     * count of "0" are left out entirely.
     */
    private fun setSpinnerValueBasedOnDashboardResponse(respHashmap: ArrayList<HashMap<String,String>>) {

        flEmpty.visibility = View.VISIBLE

        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()

        queries = ArrayList()
        var count = "0"
        var totalEmpCount = "0"
        val arraySpinner = ArrayList<String?>()

        // For rows total_employee 10, Present 7, Absent 0 and Late 3, in that order, the labels
        // become [ALL, Present, Late], the queries follow that order, and the slices are 7 and 3.
        for (i in respHashmap.indices) {

            val map = respHashmap[i]
            if ("0" != map["default_count"]) {

                // count ends as the count of the last non-zero row and is only used to tell
                // whether any row had a non-zero count.
                count = map["default_count"] ?: "0"
                // Queries are added for every non-zero row, including total_employee, so indexes
                // match the labels; a missing query is stored as "null".
                queries.add(map["default_count_query"].toString())

                // The total row is shown as "ALL" and as the chart's centre text, not as a slice.
                if ("total_employee" == map["key"]) {
                    totalEmpCount = map["default_count"] ?: "0"
                    totalCountQuery = map["default_count_query"].toString()
                    arraySpinner.add("ALL")
                    chartCategory = "ALL"
                }else {
                    entries.add(PieEntry(count.toFloat(), map["label"]))
                    // Each slice's colour is parsed from the row's "color" text.
                    colors.add(Color.parseColor(map["color"]))
                    arraySpinner.add(map["label"])
                }
            }
        }

        if (activity != null) {

           // This adapter is used only to turn a tapped slice's label back into its index in the
           // category list.
           adapter = ArrayAdapter(requireActivity() as Context,android.R.layout.simple_spinner_item,arraySpinner)
            // Each rebuild resets the filter to the total row's query.
            selectedQuery = totalCountQuery
            chartCategoryTxt.text = chartCategory
            chartCategoryTxt.setOnClickListener { categoryPopup(chartCategoryTxt,arraySpinner) }

            val dataSet = PieDataSet(entries, "")
            dataSet.sliceSpace = 2f
            dataSet.valueTextSize = 12f
            dataSet.valueTextColor = Color.WHITE
            pieChart.setDrawEntryLabels(false)
            dataSet.colors = colors
            val legend = pieChart.legend
            legend.form = Legend.LegendForm.CIRCLE
            legend.isWordWrapEnabled = true
            legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER

            val data = PieData(dataSet)
            data.setValueTypeface(Typeface.createFromAsset(requireContext().assets, "fonts/NunitoSans-Regular.ttf"))
            // Slice values are hidden by returning an empty label; the legend and centre text
            // carry the numbers.
            data.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return ""
                }
            })

            pieChart.data = data
            pieChart.centerText = "Total $totalEmpCount Employees"
            pieChart.setCenterTextSize(14f)
            // The preference "THEME_COLOR_PRIMARY" holds a colour resource id that ContextCompat
            // resolves.
            pieChart.setCenterTextColor(ContextCompat.getColor(requireActivity() as Context, myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            data.setValueTextSize(16f)

            // The list loads automatically only when flag allows it, some row had a non-zero count
            // and no rows are loaded yet; otherwise the saved selection is shown again.
            if (flag && "0" != count && linkedHashMapsData.size == 0) {
                setDateText(dateFilter)
                getAttendanceList(search,selectedQuery)
            } else {
                setDateText(dateFilter)
                if (selectionPosition == 0) {
                    chartCategoryTxt.text = "ALL"
                    pieChart.highlightValue(null)
                } else {
                    // Slice index is one less than the category index because "ALL" has no slice;
                    // category 2 highlights slice 1.
                    val h = Highlight(selectionPosition.toFloat() - 1, 0f, 0)
                    pieChart.highlightValue(h)
                    chartCategoryTxt.text = arraySpinner[selectionPosition]
                }
            }

            // When every row had a count of "0", the sheet opens to show the no-result message and
            // the counter is hidden.
            if ("0" == count) {
                flEmpty.visibility = View.VISIBLE
                tvEmpty.visibility = View.VISIBLE
                tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                tvEmpty.setText(R.string.no_result)
                mBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
                AlertDialogCustom.dismissDialog(context)
                tvCount.visibility = View.GONE
            }

            if (linkedHashMapsData.size > 0) listView.adapter = moduleListAdapter
            pieChart.description.isEnabled = false

            pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                // A tapped slice is mapped to its category index by label and loads the first page
                // of that category's query. For example, Late at index 2 uses queries[2].
                override fun onValueSelected(e: Entry, h: Highlight) {
                    val pe = e as PieEntry
                    selectionPosition = adapter.getPosition(pe.label)
                    // Only the "Present" category switches the list into present mode.
                    presentStatus = pe.label == "Present"
                    offset = 0
                    chartCategoryTxt.text = arraySpinner[selectionPosition]
                    selectedQuery = queries.get(selectionPosition)
                    getAttendanceList(search,selectedQuery)
                    title = pe.label
                }

                // Tapping the highlighted slice again deselects it; unless already on "ALL", the
                // list reloads from page one with queries[0], which is the total query when the
                // total row comes first.
                override fun onNothingSelected() {
                    if (chartCategoryTxt.text != "ALL") {
                        selectedQuery = queries[0]
                        moduleListAdapter.clear()
                        offset = 0
                        presentStatus = false
                        displayCount1(0, 0)
                        getAttendanceList(search,selectedQuery)
                        chartCategoryTxt.text = "ALL"
                        selectionPosition = 0
                        title = "ALL"
                    }
                }
            })

            // Changes to the chart data appear after the animation and invalidate calls.
            pieChart.animateY(800)
            pieChart.invalidate()
        }
    }

    /**
     * Offers Today, Yesterday and Custom dates. Each choice resets paging and the category
     * selection, stores the date and reloads the dashboard; Custom first asks for a date.
     */
    private fun showPopup(view: TextView) {
        if (activity != null) {
            val menu = PopupMenu(requireActivity() as Context, view)
            val MENUS = ArrayList<String>()
            MENUS.add("Today")
            MENUS.add("Yesterday")
            MENUS.add("Custom")

            for (i in MENUS.indices) menu.menu.add(MENUS[i])
            menu.setOnMenuItemClickListener { item ->
                tvCount.visibility = View.GONE
                offset = 0
                selectionPosition = 0
                presentStatus = false
                // todayDate and yesterdayDate are the values last set by setDateText, which runs
                // after each dashboard response.
                if (item.title == "Today") {
                    moduleListAdapter.clear()
                    FromHtml.getHtmlBoldUnderLine(item.title.toString() + "(" + todayDate + ")", false, false)
                    view.text = FromHtml.getHtmlBoldUnderLine(item.title.toString() + "(" + todayDate + ")",false,false)
                    myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", todayDate)
                    requestDashboard(todayDate)
                    // refDate is what refresh and scope changes reload later.
                    refDate = todayDate
                } else if (item.title == "Yesterday") {
                    moduleListAdapter.clear()
                    FromHtml.getHtmlBoldUnderLine(item.title.toString() + "(" + yesterdayDate + ")", false, false)
                    view.text = FromHtml.getHtmlBoldUnderLine(item.title.toString() + "(" + yesterdayDate + ")",false,false)
                    myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", yesterdayDate)
                    requestDashboard(yesterdayDate)
                    refDate = yesterdayDate
                } else {

                    val dateStringInSave = myPreference.getData("ATTANDNACE_DASHBOARD_DATE")
                    val dateString = Utility.getDate(activity, dateStringInSave, "yyyy-MM-dd", "CRM_DATE_FORMAT")
                    // If the stored date cannot be converted, the picker opens on c1's date;
                    // otherwise it opens on the stored date.
                    if (dateString.isEmpty()) {
                        mYear = c1[Calendar.YEAR]
                        mMonth = c1[Calendar.MONTH]
                        mDay = c1[Calendar.DAY_OF_MONTH]
                    }
                    else {
                        val strDate = Utility.getDate(activity,dateString, "CRM_DATE_FORMAT","yyyy-MM-dd")
                        val date = Utils.String_DateConvertInt(activity, strDate, "date")
                        mYear = date.year
                        mMonth = date.month
                        mDay = date.day
                    }

                    // Acts only after OK was pressed, then clears isOkayClicked, so no other call
                    // to this listener changes the date.
                    val mDatePickerDialog =
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            if (isOkayClicked) {
                                moduleListAdapter.clear()
                                customStartDate = (year + monthOfYear + dayOfMonth).toString()
                                mYear = year
                                mMonth = monthOfYear
                                mDay = dayOfMonth
                                // Sets c1 to midnight of the chosen day, with hours, minutes and
                                // seconds all 0.
                                c1[year, monthOfYear, dayOfMonth, 0, 0] = 0
                                myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", Utility.getDate(activity,
                                    sdf.format(
                                        c1.time
                                    ),"CRM_DATE_FORMAT","yyyy-MM-dd"))
                                // The date is formatted with the "DATE_FORMAT" preference, parsed
                                // back, written as yyyy-MM-dd, converted into the CRM format and
                                // stored.
                                val dateFormat = myPreference.getData("DATE_FORMAT")
                                customStartDate =
                                    SimpleDateFormat(dateFormat).format(c1.time)
                                val sdf1 = SimpleDateFormat(
                                    myPreference.getData("DATE_FORMAT")
                                )
                                val sdf2 = SimpleDateFormat("yyyy-MM-dd")
                                try {
                                    val date = sdf1.parse(customStartDate)
                                    if (date != null)
                                        parsedStartDate = sdf2.format(date)
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }

                                customStartDate = Utility.getDate(activity, parsedStartDate, "CRM_DATE_FORMAT","yyyy-MM-dd")
                                myPreference.saveData("ATTANDNACE_DASHBOARD_DATE",customStartDate)

                            }
                            isOkayClicked = false
                        }

                    if (activity != null) {

                        val datePickerDialog = DatePickerDialog(
                            requireActivity() as Context,
                            mDatePickerDialog,
                            mYear,
                            mMonth,
                            mDay
                        )

                        // Future days cannot be picked.
                        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { dialog, which ->
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.cancel()
                                isOkayClicked = false
                            }
                        }

                        // OK sets the flag and calls the date listener with the picker's current
                        // values, then reads the stored date back, shows it and reloads the
                        // dashboard for it.
                        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                isOkayClicked = true
                                val mDate = datePickerDialog.datePicker
                                mDatePickerDialog.onDateSet(mDate,mDate.year,mDate.month,mDate.dayOfMonth)

                                val stringDate = FromHtml.getHtmlBoldUnderLine(Utility.getDate(activity,myPreference.getData("ATTANDNACE_DASHBOARD_DATE"),"yyyy-MM-dd","CRM_DATE_FORMAT"),false,false)
                                myPreference.saveData("ATTANDNACE_DASHBOARD_DATE", stringDate.toString())
                                view.text = "Custom($stringDate)"
                                requestDashboard(stringDate.toString())
                                refDate = stringDate.toString()
                            }
                        }
                        // The dialog can only be closed with its buttons.
                        datePickerDialog.setCancelable(false)
                        datePickerDialog.show()
                    }
                }
                true
            }
            menu.show()
        }
    }

    /**
     * Lets the user pick a category from the current chart's labels. Each item's id is its index,
     * so the same id picks the query and the slice to highlight.
     */
    private fun categoryPopup(textView: TextView, arraySpinner: ArrayList<String?>) {
        if (activity != null) {
            val menu = PopupMenu(requireActivity() as Context, textView)
            offset = 0
            presentStatus = false
            selectionPosition = 0
            if (arraySpinner.isNotEmpty()) {
                for (i in arraySpinner.indices) menu.menu.add(0, i, 0, arraySpinner[i])
            }
            menu.setOnMenuItemClickListener { item ->
                tvCount.visibility = View.GONE
                presentStatus = item.toString() == "Present"
                textView.text = item.toString()
                // Slice index is the item id minus one, since item 0 is "ALL" and has no slice.
                val h = Highlight(item.itemId.toFloat() - 1, 0f, 0)
                title = item.toString()
                selectedQuery = queries[item.itemId]
                // The toolbar title changes at once only while the sheet is open; otherwise the
                // sheet callback sets it on expand.
                if (isExpanded) setToolbarTitle(title)
                offset = 0
                // "ALL" clears the highlight and sets flag only when the view-creation count is 0;
                // any other item sets flag and highlights its slice.
                if (item.itemId == 0) {
                    pieChart.highlightValue(null)
                    if (count == 0) flag = true
                } else {
                    flag = true
                    pieChart.highlightValue(h)
                }
                getAttendanceList(search,selectedQuery)
                true
            }
            menu.show()
        }
    }

    /**
     * "All records" saves scope 1 and reloads at once; the user and team scopes first open a
     * selection dialog, which saves the scope and reloads.
     */
    private fun getDashboardCustom(type: String) {
        if (type == allRecordKey) {
            // requestDashboard treats any scope other than 2 and 3 as the user's own team.
            myPreference.saveDataInt("ATTEND_DASH", 1)
            moduleListAdapter.clear()
            if (activity != null)
                setToolbarTitle("Dashboard")
            requestDashboard(refDate)
        } else if (type == specificUserKey) createSelectedUsersMultiDialog()
        else if (type == userTeamKey) createSelectedTeamsDialog()
    }

    /**
     * Opens a multi-choice list of all users with the saved ids pre-selected and, on a non-empty
     * choice, saves the ids and switches to scope 2.
     */
    private fun createSelectedUsersMultiDialog() {

        if (activity != null) {
            val allUsers = userViewModel.getAllUser()
            allUsers.observe(viewLifecycleOwner) { userList ->
                allUsers.removeObservers(viewLifecycleOwner)
                val dataMap = LinkedHashMap<String, String>()
                var arraylist = ArrayList<String>()
                // Users are keyed by user_id and shown as first and last name.
                for (i in userList.indices) dataMap[userList[i].user_id] = (userList[i].user_first_name + " " + userList[i].user_last_name)

                val userString: String? =
                    myPreference.getData("ATTENDANCE_DASHBOARD_USER_LIST")

                if (userString != null && userString.isNotEmpty()) arraylist = Utils.ConvertStringToList(userString,",") as  ArrayList<String>
                ItemsSelectedListPOP.Items_Selected_List_POP(
                    activity,
                    "multi-choice",
                    "Users",
                    Utils.GetListFromMap(dataMap),
                    arraylist,
                    HashMap()
                ) { dataObj ->
                    if (dataObj.size > 0) {
                        // Chosen ids are stored comma-joined, for example "12,15";
                        // requestDashboard splits this back into a list.
                        val userSId = TextUtils.join(",", dataObj.keys)
                        myPreference.saveDataInt("ATTEND_DASH", 2)
                        myPreference.saveData("ATTENDANCE_DASHBOARD_USER_LIST", userSId)
                        moduleListAdapter.clear()
                        requestDashboard(refDate)
                        if (activity != null)
                            if ((activity as AppCompatActivity).supportActionBar != null) setToolbarTitle("Selected Users Dashboard")
                    }
                }
            }
        }
    }

    /**
     * Opens a dialog of teams and their attendance members, pre-checked from the stored selection,
     * and on Done saves the checked members and switches to scope 3. Team JSON comes from the LRU
     * cache under "cache_attend_team", or from the database, which is then cached.
     */
    private fun createSelectedTeamsDialog() {

        val dbDynamicFormLocal = DBDynamicForm.getInstance(activity)
        val gson = Gson()

        try {

            val  userTeamList = if (Cache.getInstance().lru.get("cache_attend_team")!= null) Cache.getInstance().lru.get("cache_attend_team").toString()
            else {
                val list = dbDynamicFormLocal.userTeamList
                Cache.getInstance().lru.put("cache_attend_team",list)
                list
            }

            // With no team data, a snackbar asks the user to wait unless "IsLoadedCustomTeam" is
            // set. Its action stores "Customteam" under "fromForNotification"; when the data has
            // loaded, a no-team dialog shows instead.
            if (userTeamList.isNullOrEmpty()) {
                if (activity != null){
                    if (!myPreference.getBooleanData("IsLoadedCustomTeam")){
                        val mySnackBarTeam = Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        "Please wait until team data can be updated ",
                        Snackbar.LENGTH_LONG)
                        mySnackBarTeam.setActionTextColor(Color.YELLOW)
                        mySnackBarTeam.setAction("Notify me") {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content),
                                getString(R.string.Notify_completed),
                                Snackbar.LENGTH_LONG).show()
                            myPreference.saveData("fromForNotification","Customteam")
                        }
                        mySnackBarTeam.show()
                    }else if (activity != null){
                        AlertDialogCustom.showDialog(activity, requireActivity().resources.getString(R.string.No_data_found),requireActivity().resources.getString(R.string.no_team_display),"MESSAGE_WARNING_TYPE")
                    } } } else {

               val jsonObjectTeam = JSONObject(userTeamList)
                myPreference = MySharedPreference.getInstance(activity)
                val teamLayout: View = LayoutInflater.from(activity).inflate(R.layout.activity_expandablelistview, null)
                val teamExpandableListView: ExpandableListView = teamLayout.findViewById(R.id.lvCategory)
                val tvEmptyList: TextView = teamLayout.findViewById(R.id.empty_text_view)
                val alertDialogBuilder = AlertDialog.Builder(activity)
                alertDialogBuilder.setTitle("Select Team")
                alertDialogBuilder.setCustomTitle(Utils.getAlertHeaderView("Select Team",context))
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
                alertDialogBuilder.setView(teamLayout)
                var isEmpty = false

                // Only a numeric status of 200 builds the dialog; other statuses go to the shared
                // error handler and the dialog is not shown.
                if (jsonObjectTeam["status"] == 200) {

                    // A non-empty error message is shown in the dialog with only an OK button, and
                    // the team list is skipped.
                    if (jsonObjectTeam.has("error_message") && (jsonObjectTeam.getString("error_message").isNotEmpty())) {
                        tvEmptyList.visibility = View.VISIBLE
                        tvEmptyList.text = jsonObjectTeam.getString("error_message")
                        alertDialogBuilder.setNegativeButton("OK") { _, _ -> }
                        isEmpty = true
                    }

                    if (!isEmpty) {
                        val jsonArray = jsonObjectTeam.getJSONArray("entry_list")
                        if (jsonArray.length() > 0) {

                                tvEmptyList.visibility = View.GONE
                                val allTeam = gson.fromJson(userTeamList, AllTeam::class.java)
                                val categoryModelArrayList: MutableList<AllTeamParentModel> = ArrayList()
                                val parentItems: ArrayList<ArrayList<HashMap<String, String>>> = ArrayList()
                                val childItems: ArrayList<HashMap<String, String>> = ArrayList()

                                for (i in allTeam.entryList.indices) {

                                    val categoryModel = AllTeamParentModel()
                                    val entryList = allTeam.entryList[i]
                                    val subCategory = entryList.teamMembers

                                    // Teams without members are left out; inside a team, members
                                    // with blank names or attendance_allowed other than "1" are
                                    // skipped.
                                    if (subCategory != null && subCategory.isNotEmpty()) {

                                        categoryModel.categoryId = entryList.id
                                        categoryModel.categoryName = entryList.teamName

                                        // Previously saved member ids for this team under
                                        // "attendance" decide each member's starting checkbox.
                                        val checkArraylist = dbDynamicFormLocal.getSelectedUserTeamList(
                                            entryList.id,
                                            "attendance"
                                        )
                                        val arrayList = ArrayList<AllTeamChildModel>()

                                        for (j in subCategory.indices) {

                                            val allTeamChildModel =
                                                AllTeamChildModel()
                                            val name = subCategory[j].teamMemberName
                                            if (name.trim { it <= ' ' } == "") continue
                                            if (subCategory[j].attendance_allowed == "1") {

                                                allTeamChildModel.categoryId = entryList.id
                                                if (checkArraylist.contains(subCategory[j].id)) allTeamChildModel.isChecked = "YES"
                                                else allTeamChildModel.isChecked = "NO"

                                                allTeamChildModel.subId = subCategory[j].id
                                                allTeamChildModel.subCategoryName =
                                                    subCategory[j].teamMemberName
                                                arrayList.add(allTeamChildModel)

                                            }
                                        }

                                        categoryModel.subCategory = arrayList
                                        categoryModelArrayList.add(categoryModel)

                                    }

                                }

                                for (categoryModel in categoryModelArrayList) {
                                    var selectedCount = 0
                                    val childArrayList = ArrayList<HashMap<String, String>>()
                                    val category = HashMap<String, String>()
                                    category["category_id"] = categoryModel.categoryId
                                    category["category_name"] = categoryModel.categoryName
                                    for (childModal in categoryModel.subCategory) {
                                        val childMap = HashMap<String, String>()
                                        childMap["sub_id"] = childModal.subId
                                        childMap["sub_category_name"] = childModal.subCategoryName
                                        childMap["category_id"] = childModal.categoryId
                                        childMap["is_checked"] = childModal.isChecked
                                        if (childModal.subId != "" && childModal.isChecked.equals("YES", ignoreCase = true)) selectedCount++

                                        childArrayList.add(childMap)
                                    }

                                    // A team starts checked only when it has members and every
                                    // member is checked; 3 of 3 gives "YES", 2 of 3 or an empty
                                    // team gives "NO".
                                    if (selectedCount != 0 && selectedCount == categoryModel.subCategory.size) categoryModel.isChecked = "YES"
                                     else categoryModel.isChecked = "NO"

                                    category["is_checked"] = categoryModel.isChecked
                                    parentItems.add(childArrayList)
                                    childItems.add(category)

                                }

                                // Config.parentItems receives the team maps and Config.childItems
                                // the member lists, matching the constructor order of the adapter
                                // below.
                                Config.parentItems = childItems
                                Config.childItems = parentItems

                                if (activity != null) {
                                    val adapter =
                                        SelectedTeamExpandableListAdapter(
                                            activity as Activity,
                                            childItems,
                                            parentItems,
                                            false
                                        )
                                    teamExpandableListView.setAdapter(adapter)
                                }

                                // Done replaces the stored "attendance" selection. It reads the
                                // check state from the adapter's static lists, inserts one row per
                                // checked member and collects the checked ids per team into
                                // hashMap.
                                alertDialogBuilder.setPositiveButton("Done") { _, _ ->
                                    val extra = StringBuilder()
                                    // Old selections are removed first, so only what is checked
                                    // now is kept.
                                    if (dbDynamicFormLocal.numberOfRows("selected_attendance_users_team") > 0) dbDynamicFormLocal.deleteTable("selected_attendance_users_team")
                                    val len = SelectedTeamExpandableListAdapter.parentItems.size
                                    var val1 = ""

                                    for (i in 0 until len) {
                                        val value = childItems[i]["category_id"].toString()
                                        childId = ArrayList()
                                        val lenCA =
                                            SelectedTeamExpandableListAdapter.childItems[i].size
                                        for (j in 0 until lenCA) {

                                            val check =
                                                SelectedTeamExpandableListAdapter.childItems.get(i)
                                                    .get(j)["is_checked"]
                                            if ((check != null) && (check.equals(
                                                    "YES",
                                                    ignoreCase = true
                                                )))
                                            {
                                                // Checked members' ids are joined with commas in
                                                // extra, for example "12,15", alongside a
                                                // comma-joined list of their names.
                                                val lenVal = val1.length
                                                val1 = if (lenVal == 0) {
                                                    val1 =
                                                        SelectedTeamExpandableListAdapter
                                                            .childItems[i].get(j)["sub_category_name"] as String? as String

                                                    extra.append(
                                                        SelectedTeamExpandableListAdapter.childItems.get(i)
                                                            .get(j)["sub_id"]
                                                    )
                                                    val1
                                                } else {
                                                    val1 += "," +
                                                            SelectedTeamExpandableListAdapter.childItems[i]
                                                                .get(j)["sub_category_name"]

                                                    extra.append(",")
                                                        .append(
                                                            SelectedTeamExpandableListAdapter.childItems.get(i)
                                                                .get(j)["sub_id"]
                                                        )
                                                    val1
                                                }

                                                childId.add(
                                                    SelectedTeamExpandableListAdapter.childItems[i]
                                                        .get(j)["sub_id"].toString()
                                                )

                                                dbDynamicFormLocal.insertSelectedUserTeamJSON(
                                            SelectedTeamExpandableListAdapter.parentItems[i]
                                                .get("category_id"),
                                            SelectedTeamExpandableListAdapter.childItems[i]
                                                .get(j)["sub_id"],"attendance")
                                            }
                                        }
                                        // Each team id maps to its checked member ids; a team with
                                        // none checked maps to an empty list.
                                        hashMap[value] = childId
                                    }
                                    // Nothing checked leaves the scope unchanged and shows an
                                    // error toast.
                                    if (extra.toString() != "") {
                                        myPreference.saveDataInt("ATTEND_DASH", 3)
                                        myPreference.saveData("ATTENDANCE_DASHBOARD_TEAM_LIST", extra.toString())
                                        // This second save replaces the comma-joined ids with
                                        // team-to-members pairs, for example [[7, [12, 15]]];
                                        // requestDashboard reads teams from the database, not from
                                        // this preference.
                                        myPreference.saveData("ATTENDANCE_DASHBOARD_TEAM_LIST", hashMap.getStringFromHashmap().contentDeepToString())
                                        ((activity as AppCompatActivity).supportActionBar)?.title = "Selected Team Dashboard"
                                        moduleListAdapter.clear()
                                        requestDashboard(refDate)
                                        } else ToastMsgCustom.ShowErrorMsg(activity, "Please select at least one user")
                                        }
                                // Cancel only closes the dialog; the stored selection stays as it
                                // was.
                                alertDialogBuilder.setNegativeButton("Cancel") { dialog, _ -> }
                        } else {
                            tvEmptyList.visibility = View.VISIBLE
                            tvEmptyList.text = getString(R.string.No_data_found) + ", " + getString(
                                R.string.no_team_display
                            )
                            alertDialogBuilder.setNegativeButton("OK") { dialog, _ -> }
                        }
                    }
                } else {
                    if (activity != null) {
                        AlertDialogCustom.dismissDialog(activity)
                        APIErrorHandling.handleAPIResponseWithout200StatusCode(activity,jsonObjectTeam)
                    }
                    return
                }
                alertDialogBuilder.show()
            }
        } catch (e: Exception) {
            // Any failure while building the dialog, such as JSON that does not parse, shows a
            // generic error dialog.
            e.printStackTrace()
            if (activity != null)
                AlertDialogCustom.showDialog(activity, requireActivity().resources.getString(R.string.error_500), requireActivity().resources.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
            }
    }

    /**
     * Turns the map into [key, value text] pairs in iteration order; {"7" = [12, 15]} becomes
     * [["7", "[12, 15]"]].
     */
    private fun HashMap<String, Any>.getStringFromHashmap(): Array<Array<String>> {
        val mMap = this
        val mArray = Array(mMap.size) { Array(2) { "" } }
        for ((i, entry) in mMap.entries.withIndex()) {
            mArray[i][0] = entry.key
            mArray[i][1] = entry.value.toString()
        }
        return mArray
    }

    /**
     * Search drives the list only: it reloads from page one with the current category query and
     * does not rebuild the chart.
     */
    val listener: SearchView.OnQueryTextListener = object :  SearchView.OnQueryTextListener{

        override fun onQueryTextSubmit(query: String): Boolean {
            // Leading and trailing whitespace and control characters are trimmed; a blank query
            // leaves the list as it is.
            search = query.trim { it <= ' ' }
            if (search.isNotEmpty()){
                moduleListAdapter.clear()
                offset = 0
                getAttendanceList(search,selectedQuery)
            }
            // Returning false lets SearchView run its default submit handling as well.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            // Only clearing the text triggers a reload, which restores the unfiltered list; typing
            // does not search until the query is submitted.
            if (newText == ""){
                search = newText
                moduleListAdapter.clear()
                offset = 0
                getAttendanceList(search,selectedQuery)
            }
            return false
        }

    }
}
