/*
 * Shows a score card drilled down from a dashboard entry, as grouped counts in a primary/secondary
 * list and a user-wise grid. onCreate reads the launching intent to set the module, query, field
 * type and toolbar title, wires the views, and ends in refreshItems. refreshItems loads the
 * module's date, dropdown and currency fields from the local dashboard table. It then shows any
 * cached response at once, or a progress dialog, and requests fresh counts through
 * SubDashboardCount. Cached and fresh responses both go through setDashboardScoreCard, which
 * caches the response, adjusts getAll and builds the adapters. A toolbar progress item held in the
 * companion object is shown while loading and hidden by stop().
 */
package com.valneza.telecaller.activity.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.GridLayoutAnimationController
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valneza.telecaller.APIServices.SubDashboardCount
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom.dismissDialog
import com.valneza.telecaller.custom.AlertDialogCustom.showDialog
import com.valneza.telecaller.custom.AlertDialogCustom.showProgressDialog
import com.valneza.telecaller.custom.ExpandableHeightGridView
import com.valneza.telecaller.dashboardAdapter.DashboardUserWiseAdapter
import com.valneza.telecaller.dashboardAdapter.PrimaryAdapterRecycleView
import com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.displayHttpErrorHandling
import com.valneza.telecaller.kotlinRoom.APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode
import com.valneza.telecaller.kotlinRoom.CheckConfig.Companion.applyStatusBarColor
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.getSerializable
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.languageSelection
import com.valneza.telecaller.kotlinRoom.UniversalSingletons.Companion.setColorFilterTo
import com.valneza.telecaller.models.Dashboard
import com.valneza.telecaller.models.Dashlet
import com.valneza.telecaller.models.ScoreCard
import com.valneza.telecaller.singleton.Background.deleteCache
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.Constant.KEY_OVERDUE_ACTIVITIES
import com.valneza.telecaller.singleton.Constant.KEY_TODAY_ACTIVITIES
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils.GetDashboardType
import com.valneza.telecaller.util.Utils.GetListOfItemAsStrings
import com.valneza.telecaller.util.Utils.isNetworkAvailable
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap

/**
 * Has no saved-state handling: every field below is rebuilt from the launching intent, the
 * preferences and the local database each time onCreate runs.
 */
class ScoreCardActivity : AppCompatActivity() {

    private var moduleName: String? = null
    private var query: String? = null
    /**
     * Comes from the "dashboardType" extra and is part of the score card cache key. The values
     * "Periodic" and "Result" force getAll to 0 when user-wise grouping is off.
     */
    private var dashboardType: String? = ""
    /**
     * Set only on the score card adapter path. It is compared with "primary" and "secondary" when
     * getAll is adjusted, and it is part of the cache key.
     */
    private var fieldType = ""
    /**
     * Last part of the cache key. It holds the dashlet's module label, or the score card label
     * when the screen is opened from the score card adapter for something other than today's
     * activities.
     */
    private var fieldKey = ""
    private lateinit var myPreference: MySharedPreference
    private lateinit var db: DBDynamicForm
    private lateinit var btnShowPrimary: IconicsImageView
    private lateinit var btnShowSecondary: IconicsImageView
    private lateinit var btnShowUserwise: IconicsImageView
    private lateinit var llSecondaryHeader: LinearLayout
    private lateinit var llPrimaryHeader: LinearLayout
    private lateinit var llUserWiseHeader: LinearLayout
    private var dashlet: Dashlet? = null

    private lateinit var llPrimary: LinearLayout
    private lateinit var llSecondaryMulti: LinearLayout
    private lateinit var llDropDown: LinearLayout
    private lateinit var llUserWise: LinearLayout
    private lateinit var tvPrimary: TextView
    private lateinit var tvSecondary: TextView

    /**
     * Date fields configured for the module in the local dashboard table. They are sent with the
     * request, and an empty list affects getAll. A list holding one empty string (together with
     * the same in arraySecondary) means the dashboard has not been configured.
     */
    private var arrayPrimary = ArrayList<String>()

    private var arraySecondary = ArrayList<String>()
    /**
     * Replaced only when a matching dashboard row is found in refreshItems, so it otherwise keeps
     * the lists from an earlier refresh.
     */
    private var arrayCurrency = ArrayList<String>()

    private lateinit var recyclerView: RecyclerView

    private var primaryAdapterRecycleView: PrimaryAdapterRecycleView? = null

    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var gridViewSecondary: ExpandableHeightGridView
    private lateinit var gridViewPrimary: ExpandableHeightGridView
    private lateinit var gridViewUserWise: ExpandableHeightGridView
    private lateinit var mToolbar: Toolbar
    private lateinit var emptyTextView: TextView
    private var dashColor: String? = null
    private var activityQuery: String? = ""
    private var activityqueryUserId: String? = null
    /**
     * True when the "from_overdue_today" extra names the overdue or today activity key. In that
     * case refreshItems skips the dashboard table lookup and the request is told this source.
     */
    private var isFromOverdueToday = false
    private var isFromScorecardadapter = false
    private var isTodayActivity = false
    /**
     * Count passed in by the caller. A positive value is shown in the toolbar; zero makes the
     * title use the largest per-label total from the response.
     */
    private var count = 0
    private var url: String? = null
    /**
     * Dashboard scope sent to the list adapters. It starts from the GET_ALL preference and is
     * reassigned while a response is rendered. Because it is also part of the cache key, a later
     * refresh looks up the key built from the reassigned value.
     */
    private var getAll = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The preference instance is needed first because the theme id comes from it. setTheme and
        // the language selection run before setContentView so they apply when the layout is
        // inflated.
        myPreference = MySharedPreference.getInstance(this@ScoreCardActivity)
        setTheme(myPreference.getDataInt("Theme"))
        languageSelection(this@ScoreCardActivity)
        setContentView(R.layout.activity_score_card)

        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview while the
        // preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        applyStatusBarColor(this@ScoreCardActivity)

        db = DBDynamicForm.getInstance(this@ScoreCardActivity)
        url = myPreference.getData("LOGIN_URL")

        swipeContainer = findViewById(R.id.swipeRefreshLayout)
        // Swipe-to-refresh runs the same path as the first load; onItemsLoadComplete clears the
        // spinner once the request is sent.
        swipeContainer.setOnRefreshListener { refreshItems() }

        gridViewSecondary = findViewById(R.id.gridViewSecondary)
        gridViewSecondary.setExpanded(true)

        gridViewPrimary = findViewById(R.id.gridViewPrimary)
        gridViewPrimary.setExpanded(true)

        gridViewUserWise = findViewById(R.id.gridViewUserWise)
        gridViewUserWise.setExpanded(true)

        // View
        btnShowPrimary = findViewById(R.id.btn_show_primary)
        btnShowSecondary = findViewById(R.id.btn_show_secondary)
        btnShowUserwise = findViewById(R.id.btn_show_userwise)
        emptyTextView = findViewById(R.id.empty_text_view)

        llSecondaryHeader = findViewById(R.id.llSecondaryHeader)
        llPrimaryHeader = findViewById(R.id.llPrimaryHeader)
        llUserWiseHeader = findViewById(R.id.llUserWiseHeader)
        tvPrimary = findViewById(R.id.date)
        tvSecondary = findViewById(R.id.drop)
        llPrimary = findViewById(R.id.llDate)
        llDropDown = findViewById(R.id.llDropDown)
        llSecondaryMulti = findViewById(R.id.llSecondary)
        llUserWise = findViewById(R.id.llUserWise)
        recyclerView = findViewById(R.id.recycler_view_scorecard)
        // Scrolling is left to the enclosing layout, and the list is laid out vertically.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)

        // Click Listener
        llPrimary.setOnClickListener { btnShowPrimary.performClick() }
        llDropDown.setOnClickListener { btnShowSecondary.performClick() }
        llUserWise.setOnClickListener { btnShowUserwise.performClick() }

        // for expandable listview
        btnShowPrimary.setOnClickListener {
            // isShown also checks the ancestors, so a grid whose section is hidden counts as not
            // shown and gets set to VISIBLE. The chevron points up when the grid is collapsed and
            // down when it is expanded.
            if (gridViewPrimary.isShown) {
                gridViewPrimary.visibility = View.GONE
                btnShowPrimary.setImageBitmap(IconicsDrawable(this@ScoreCardActivity).icon(CommunityMaterial.Icon.cmd_chevron_up).colorRes(R.color.white).sizeDp(18).toBitmap())
            } else {
                gridViewPrimary.visibility = View.VISIBLE
                btnShowPrimary.setImageBitmap(IconicsDrawable(this@ScoreCardActivity).icon(CommunityMaterial.Icon.cmd_chevron_down).colorRes(R.color.white).sizeDp(18).toBitmap())
            }
        }
        // Same toggle as the primary grid, applied to the secondary grid and its chevron.
        btnShowSecondary.setOnClickListener {
            if (gridViewSecondary.isShown) {
                gridViewSecondary.visibility = View.GONE
                btnShowSecondary.setImageBitmap(IconicsDrawable(this@ScoreCardActivity).icon(CommunityMaterial.Icon.cmd_chevron_up).colorRes(R.color.white).sizeDp(18).toBitmap())
            } else {
                gridViewSecondary.visibility = View.VISIBLE
                btnShowSecondary.setImageBitmap(IconicsDrawable(this@ScoreCardActivity).icon(CommunityMaterial.Icon.cmd_chevron_down).colorRes(R.color.white).sizeDp(18).toBitmap())
            }
        }
        // Same toggle again for the user-wise grid.
        btnShowUserwise.setOnClickListener {
            if (gridViewUserWise.isShown) {
                gridViewUserWise.visibility = View.GONE

                btnShowUserwise.setImageBitmap(IconicsDrawable(this@ScoreCardActivity).icon(CommunityMaterial.Icon.cmd_chevron_up).colorRes(R.color.white).sizeDp(18).toBitmap())
            } else {
                gridViewUserWise.visibility = View.VISIBLE
                btnShowUserwise.setImageBitmap(IconicsDrawable(this@ScoreCardActivity).icon(CommunityMaterial.Icon.cmd_chevron_down).colorRes(R.color.white).sizeDp(18).toBitmap())
            }
        }

        mToolbar = findViewById(R.id.toolbar)
        mToolbar.title = ""
        mToolbar.setTitleTextColor(ContextCompat.getColor(this@ScoreCardActivity, R.color.white))
        setSupportActionBar(mToolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }
        // The back-arrow icon is drawn white at 15dp, and tapping it only finishes this screen.
        mToolbar.navigationIcon = IconicsDrawable(this@ScoreCardActivity)
                .icon(FontAwesome.Icon.faw_angle_left)
                .colorRes(R.color.white).sizeDp(15)

        mToolbar.setNavigationOnClickListener { finish() }

        val intent = intent
        // hasExtra is checked before reading each flag, so a missing extra leaves the flag false.
        isTodayActivity = intent.hasExtra("today_activity") && intent.getBooleanExtra("today_activity", false)
        isFromScorecardadapter = intent.hasExtra("is_from_scorecardAdapter") && intent.getBooleanExtra("is_from_scorecardAdapter", false)
        dashboardType = if (intent.hasExtra("dashboardType")) intent.getStringExtra("dashboardType") else ""

        // Falls back to black when no dashboard colour is passed. The colour is handed to both
        // adapters.
        dashColor = if (intent.hasExtra("dash_color")) intent.getStringExtra("dash_color") else "#000000"
        count = if (intent.hasExtra("count")) intent.getIntExtra("count", 0) else 0
        activityQuery = if (intent.hasExtra("activityQuery")) intent.getStringExtra("activityQuery") else ""
        activityqueryUserId = if (intent.hasExtra("user_id")) intent.getStringExtra("user_id") else ""
        // Only used to set isFromOverdueToday below; any other value leaves that flag false.
        val fromOverdueToday: String? = if (intent.hasExtra("from_overdue_today")) {
            intent.getStringExtra("from_overdue_today")
        } else {
            ""
        }
        // The dashlet is the default source of module, query, field key and title. The score card
        // branch below may override each of these.
        dashlet = if (intent.hasExtra("dashlet")) intent.getSerializableExtra("dashlet") as Dashlet? else null

        if (fromOverdueToday == Constant.KEY_OVERDUE_ACTIVITIES || fromOverdueToday == Constant.KEY_TODAY_ACTIVITIES) {
            isFromOverdueToday = true
        }

        if (dashlet != null) {
            fieldKey = dashlet!!.moduleLabel
            // Example: module label "Leads" with count 12 gives "Leads (12)".
            mToolbar.title = dashlet!!.moduleLabel + " (" + dashlet!!.count + ")"
            moduleName = dashlet!!.moduleKey
            query = dashlet!!.countQuery
        }
        // Opened from the score card adapter: the module comes from the "module_name" extra, and
        // the query and field type come from the ScoreCard object.
        if (isFromScorecardadapter) {
            // from scoreCardAdapter
            val scoreCard = getSerializable(intent, "scorecard", ScoreCard::class.java)
            moduleName = intent.getStringExtra("module_name")
            val tilte = scoreCard.count
            val fieldLabel = scoreCard.label
            query = scoreCard.query
            fieldType = scoreCard.fieldType
            // The title shows the module's plural name from the local module table, not the module
            // key.
            val v = db.getModuleName(moduleName, "module_name", "module_plural")

            // Example: label "Won", plural "Leads", count 5 gives "Won Leads (5)". If the label
            // equals the dashlet's module label it gives "Leads (5)". For today's activities the
            // label is left out and fieldKey keeps its earlier value.
            if (!isTodayActivity) {
                val title: String = if (dashlet != null && fieldLabel == dashlet!!.moduleLabel) {
                    "$v ($tilte)"
                } else {
                    "$fieldLabel $v ($tilte)"
                }
                mToolbar.title = title
                fieldKey = fieldLabel
            } else {
                mToolbar.title = "$v ($tilte)"
            }
        }

        // getScoreCard unwraps query and moduleName with !!, so both must be non-null before the
        // first refresh.
        if (query == null) {
            query = ""
        }
        if (moduleName == null) {
            moduleName = ""
        }

        // A GET_ALL preference of 3 is treated as 2; any other value is used unchanged. For
        // example, 3 gives 2 and 1 gives 1.
        getAll = if (myPreference.getDataInt("GET_ALL") == 3) 2 else myPreference.getDataInt("GET_ALL")

        // The first load runs here, so every view and field above must already be set.
        refreshItems()
    }

    /**
     * Uses the passed count only for a dashlet opened directly. From today's activities the title
     * keeps the dashlet's own count and the toolbar progress item is hidden. For the "Call" and
     * "Message" modules the title is left unchanged.
     */
    private fun getToolBarCount(count: Int) {
        if (dashlet != null && isTodayActivity && !isFromScorecardadapter) {
            mToolbar.title = dashlet!!.moduleLabel + " (" + dashlet!!.count + ")"
            if (refresh != null)
                refresh!!.isVisible = false
        } else if (dashlet != null && !isFromScorecardadapter) {
            if (dashlet!!.moduleKey == "Call" || dashlet!!.moduleKey == "Message") {

            } else {
                mToolbar.title = dashlet!!.moduleLabel + " (" + count + ")"
            }
        }
    }

    /**
     * Loads the configured fields and either renders the cached score card or shows a progress
     * dialog. It then always asks the server for fresh counts. Offline, it shows the no-internet
     * state instead and sends no request.
     */
    private fun refreshItems() {
        val animation = AnimationUtils.loadAnimation(this@ScoreCardActivity, R.anim.anim_zoom_in)
        // One controller zooms in grid children with a 0.2 delay fraction per column and per row,
        // and it is shared by all three grids.
        val controller = GridLayoutAnimationController(animation, .2f, .2f)
        gridViewSecondary.layoutAnimation = controller
        gridViewPrimary.layoutAnimation = controller
        gridViewUserWise.layoutAnimation = controller

        if (isNetworkAvailable(this@ScoreCardActivity)) {

            arrayPrimary = ArrayList<String>()
            arraySecondary = ArrayList<String>()

            // Today and overdue activity screens do not use the dashboard table, so their field
            // lists stay empty.
            if (!isTodayActivity && !isFromOverdueToday) {
                val arrayList: ArrayList<HashMap<String, String>>?
                if (db.numberOfRows("dashboard") > 0) {
                    arrayList = db.dashBoard
                } else {
                    arrayList = ArrayList()
                }
                // Only the first row whose module_name equals moduleName is used; with no match
                // the primary and secondary lists stay empty.
                if (arrayList != null) {
                    // A directly opened dashlet looks up its own module key; the score card path
                    // keeps the module from the intent.
                    if (!isFromScorecardadapter && dashlet != null) moduleName = dashlet!!.moduleKey
                    for (i in arrayList.indices) {
                        val item = arrayList[i]
                        if (moduleName == item["module_name"]) {
                            arrayPrimary = ArrayList()
                            arraySecondary = ArrayList()
                            arrayCurrency = ArrayList()
                            arrayPrimary = ArrayList<String>(GetListOfItemAsStrings(item, "date_field"))
                            arraySecondary = ArrayList<String>(GetListOfItemAsStrings(item, "dropdown_field"))
                            arrayCurrency = ArrayList<String>(GetListOfItemAsStrings(item, "currency_field"))
                            break
                        }
                    }
                }

                if (primaryAdapterRecycleView != null) primaryAdapterRecycleView!!.notifyDataSetChanged()
            }
            // A cached score card is shown straight away instead of a progress dialog
            if (Cache.getInstance().lru.get("cache_scorecard_dashboard$moduleName$dashboardType$fieldType$getAll$fieldKey") != null && myPreference.getData(moduleName + dashboardType + fieldType + getAll + fieldKey).isNotEmpty()) {
                // Needs both the cached response and its preference marker under the same key
                // parts. An empty argument tells setDashboardScoreCard to render from the cache,
                // and no progress dialog is shown.
                setDashboardScoreCard("")
            } else if (dashlet != null && dashlet!!.moduleLabel != null && dashlet!!.moduleLabel.isNotEmpty()) {
                // Without a cache hit, the loading message names the dashlet label, else the
                // module's plural name, else nothing.
                showProgressDialog(this@ScoreCardActivity, "Loading " + dashlet!!.moduleLabel + " ...")

            } else if (moduleName != null && moduleName!!.isNotEmpty()) {
                showProgressDialog(this@ScoreCardActivity,
                        "Loading " + db.getModuleName(moduleName, "module_name", "module_plural") + " ...")
            } else {

                showProgressDialog(this@ScoreCardActivity, "Loading  ...")

            }
            // Runs after both the cached and the uncached branch, so a fresh response can replace
            // what the cache showed.
            onItemsLoadComplete()
        } else {
            // The swipe spinner is cleared and every section hidden so only the no-internet
            // message remains.
            if (swipeContainer.isRefreshing) swipeContainer.isRefreshing = false
            llPrimary.visibility = View.GONE
            llDropDown.visibility = View.GONE
            llSecondaryMulti.visibility = View.GONE
            llUserWise.visibility = View.GONE
            emptyTextView.visibility = View.VISIBLE
            emptyTextView.text = getString(R.string.no_internet_desc)
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black, 0, 0)
            showHideRefresh(false)
            // Skipped once the activity is destroyed, since onDestroy already calls stop.
            if (!isDestroyed) stop()
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu item.
     */
    private fun showHideRefresh(showOrHide: Boolean) {
        if (refresh != null) {
            refresh!!.isVisible = showOrHide
        }
    }

    /**
     * The refresh item is made visible before the request starts. The swipe spinner is cleared
     * right after the request is sent, not when the response arrives.
     */
    private fun onItemsLoadComplete() {
        showHideRefresh(true)
        getScoreCard()
        // Stop refresh animation
        if (swipeContainer.isRefreshing)
            swipeContainer.isRefreshing = false
    }

    /**
     * Sends the module, scope, flags, query and the three field lists in one request. Both
     * callbacks switch to the UI thread before touching views.
     */
    private fun getScoreCard() {
        SubDashboardCount().getInstance(this@ScoreCardActivity).getSubDashboardCount(
                this@ScoreCardActivity, moduleName!!, false, "",
                dashboardType!!, fieldType, isTodayActivity,
                isFromOverdueToday, activityQuery, query!!,
                arrayPrimary,
                arraySecondary, arrayCurrency, object : SubDashboardCount.VolleyResponseListener {
            // Closes the loading dialog and shows the error through the shared HTTP error display.
            override fun onError(error: String) {
                runOnUiThread {
                    dismissDialog(this@ScoreCardActivity)
                    displayHttpErrorHandling(this@ScoreCardActivity, error)
                }
            }

            override fun onResponse(response: String) {
                // deleteCache runs on the callback thread before the response is rendered.
                deleteCache(applicationContext)
                runOnUiThread {
                    setDashboardScoreCard(response)
                }
            }
        })
    }

    /**
     * Only the progress item of the shared menu stays in use. It is stored in the companion object
     * so the static stop() can reach it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.duplicate_option_menu, menu)
        menu.findItem(R.id.refresh_record).isVisible = false
        menu.findItem(R.id.action_more).isVisible = false
        menu.findItem(R.id.delete_record1).isVisible = false
        refresh = menu.findItem(R.id.refresh_record_progress)
        refreshList()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        stop()
    }

    /**
     * Replaces the menu item's view with a 60x60 indeterminate progress bar tinted white, with a
     * 50px right margin. Nothing happens if the item is missing.
     */
    private fun refreshList() {
        if (refresh == null) {

        } else {
            refresh!!.isVisible = true
            val progressBar = ProgressBar(this@ScoreCardActivity)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(60, 60)
            params.setMargins(0, 0, 50, 0)
            progressBar.layoutParams = params
            progressBar.setPadding(0, 0, 10, 0)
            refresh!!.actionView = progressBar
            progressBar.isIndeterminate = true
            progressBar.indeterminateDrawable.setColorFilterTo(Color.WHITE)

        }
    }

    // set the dashboard
    private fun setDashboardScoreCard(scorecardResponse: String) {
        // An empty argument means render from the cache; a non-empty one is a fresh server
        // response.
        var scorecardResponse = scorecardResponse
        var scorecardResponseCache = ""
        // A fresh response stops the toolbar progress at once; a cached render keeps it visible
        // while the request is still running.
        if (scorecardResponse.isNotEmpty()) {
            if (!isDestroyed) stop()
        } else {
            showHideRefresh(true)

        }
        // The key must use the same parts, in the same order, as the cache check in refreshItems.
        if (Cache.getInstance().lru.get("cache_scorecard_dashboard$moduleName$dashboardType$fieldType$getAll$fieldKey") != null) {
            scorecardResponseCache = Cache.getInstance().lru.get("cache_scorecard_dashboard$moduleName$dashboardType$fieldType$getAll$fieldKey").toString()
        }
        if (scorecardResponseCache == "" || scorecardResponseCache.isNotEmpty() || scorecardResponse.isNotEmpty()) {

            // When the fresh response equals the cached one, nothing is re-rendered and the views
            // keep their current content.
            if (scorecardResponse != scorecardResponseCache) {
                // A fresh response is cached under the key, and a marker is saved in preferences
                // under the key without its prefix; both are needed for a cache hit in
                // refreshItems. Example: module "Leads", type "Periodic", field type "primary",
                // getAll 2, key "Won" gives the marker key "LeadsPeriodicprimary2Won".
                if (scorecardResponse.isNotEmpty()) {
                    Cache.getInstance().lru.put("cache_scorecard_dashboard$moduleName$dashboardType$fieldType$getAll$fieldKey", scorecardResponse)
                    myPreference.saveData(moduleName + dashboardType + fieldType + getAll + fieldKey, "ScoreCardCache")
                } else {
                    // Cached render: the cached text is parsed below as if it had just arrived.
                    scorecardResponse = scorecardResponseCache
                }

                // Every section starts hidden and is shown again only when its part of the
                // response has entries, so stale sections do not stay visible.
                llPrimary.visibility = View.GONE
                llDropDown.visibility = View.GONE
                llSecondaryMulti.visibility = View.GONE
                llUserWise.visibility = View.GONE

                // The literal text "null" counts as empty and leads to the empty-response dialog.
                if (scorecardResponse.isNotEmpty() && scorecardResponse != "null") {
                    try {
                        val jsonObj = JSONObject(scorecardResponse)
                        // Only a numeric 200 matches. A string status such as "200" goes to the
                        // non-200 handler below.
                        if (jsonObj["status"] == 200) {
                            // A 200 response that still carries an error_message only shows that
                            // message as a warning, and nothing is rendered.
                            if (jsonObj.has("error_message")) {
                                if (!isDestroyed) {
                                    dismissDialog(this@ScoreCardActivity)
                                    showDialog(this@ScoreCardActivity,
                                            resources.getString(R.string.error),
                                            jsonObj.getString("error_message"),
                                            "MESSAGE_WARNING_TYPE")
                                }
                            } else if (jsonObj.get("entry_list") is JSONObject) {

                                // An object entry_list holds the grouped counts; an array
                                // entry_list is handled in the branch further down.
                                emptyTextView.visibility = View.GONE

                                // With user-wise grouping off, getAll is set to 0 in any of these
                                // cases: the field type's opposite list is empty, either list is
                                // empty, the type is Periodic or Result, or getAll is 1. Example:
                                // getAll 2 with both lists filled and another type stays 2.
                                if (myPreference.getData("IS_USER_WISE_ENABLE") != "1") {
                                    if (fieldType == "secondary" && arrayPrimary.size == 0) {
                                        getAll = 0
                                    } else if (fieldType == "primary" && arraySecondary.size == 0) {
                                        getAll = 0
                                    } else if (dashboardType == "Periodic" || dashboardType == "Result") {
                                        getAll = 0
                                    } else if (arrayPrimary.size == 0 || arraySecondary.size == 0) {
                                        getAll = 0
                                    } else if (getAll == 1) {
                                        getAll = 0
                                    }
                                } else {
                                    // With user-wise grouping on, getAll is set to 0 only when the
                                    // opposite field list is empty.
                                    if (fieldType == "secondary" && arrayPrimary.size == 0) getAll = 0 else if (fieldType == "primary" && arraySecondary.size == 0) getAll = 0

                                }
                                val jsonObject = jsonObj.getJSONObject("entry_list")
                                // The primary/secondary list is built only when the entry list has
                                // one of these three groups.
                                if (jsonObject.has("primary-group") || jsonObject.has("secondary-group") || jsonObject.has("module_list")) {
                                    val dashboard = Dashboard()

                                    dashboard.setScoreCardArrayListPrimary(this@ScoreCardActivity, jsonObject, moduleName, dashColor)
                                    val AllArryList = dashboard.scoreCardArrayListPrimary
                                    val sizeofRapotList = AllArryList.size
                                    if (!AllArryList.isEmpty()) {

                                        // An intent count above zero wins. Otherwise the title
                                        // uses the largest per-label total, and if that list is
                                        // empty Collections.max throws and the catch shows the
                                        // generic error.
                                        if (count > 0) {
                                            getToolBarCount(count)
                                        } else {
                                            val maxValue = Collections.max(dashboard.totalCountForLabel)
                                            getToolBarCount(maxValue!!.toInt())
                                        }
                                    }

                                    if (!AllArryList.isEmpty()) {
                                        llSecondaryMulti.visibility = View.VISIBLE

                                        // getAll is adjusted here after the checks above, so these
                                        // overrides win for the list adapter.
                                        if (isFromScorecardadapter) {
                                            getAll = 0
                                        }

                                        // Overdue and today activities use 0 on a "my-dashboard"
                                        // scope and 2 otherwise.
                                        if (moduleName == KEY_OVERDUE_ACTIVITIES || moduleName == KEY_TODAY_ACTIVITIES) {
                                            getAll = if (GetDashboardType(myPreference.getDataInt("GET_ALL")) == "my-dashboard") {
                                                0
                                            } else {
                                                2
                                            }
                                        }

                                        // A new adapter is built for every render instead of
                                        // updating the old one. notifyDataSetChanged in
                                        // refreshItems reaches only this latest instance.
                                        primaryAdapterRecycleView = PrimaryAdapterRecycleView(this@ScoreCardActivity, moduleName, AllArryList, getAll, dashColor, dashboardType)
                                        recyclerView.adapter = primaryAdapterRecycleView
                                        dismissDialog(this@ScoreCardActivity)
                                        primaryAdapterRecycleView!!.notifyDataSetChanged()

                                    }
                                }

                                if (jsonObject.has("userwise-group")) {
                                    val dashboard = Dashboard()
                                    // The activity query is passed so user-wise entries can carry
                                    // it.
                                    dashboard.setUserWiseArrayList(jsonObject.getJSONArray("userwise-group"), activityQuery)
                                    val AllArryList = dashboard.userWiseArrayList
                                    if (!AllArryList.isEmpty()) {
                                        llUserWise.visibility = View.VISIBLE
                                        // These rules reassign getAll again for the user-wise
                                        // grid. Overdue and today modules always get 2 here,
                                        // whatever the dashboard scope.
                                        if (isFromScorecardadapter || isTodayActivity) {
                                            getAll = 0
                                        }
                                        if (moduleName == KEY_OVERDUE_ACTIVITIES || moduleName == KEY_TODAY_ACTIVITIES) {
                                            getAll = 2
                                        }
                                        // The dashlet-taking constructor is used only when the
                                        // screen was opened with a dashlet.
                                        val adapter = if (dashlet != null) DashboardUserWiseAdapter(
                                                this@ScoreCardActivity,
                                                moduleName,
                                                AllArryList,
                                                getAll,
                                                dashColor,
                                                dashlet,
                                                dashboardType
                                        ) else DashboardUserWiseAdapter(
                                                this@ScoreCardActivity,
                                                moduleName,
                                                AllArryList,
                                                getAll,
                                                dashColor,
                                                dashboardType)
                                        dismissDialog(this@ScoreCardActivity)
                                        gridViewUserWise.adapter = adapter
                                    }
                                }
                                // Both sections still hidden means neither group had entries, so
                                // the no-result message is shown instead.
                                if (llSecondaryMulti.visibility == View.GONE && llUserWise.visibility == View.GONE) {
                                    dismissDialog(this@ScoreCardActivity)
                                    emptyTextView.visibility = View.VISIBLE
                                    emptyTextView.text = getString(R.string.no_result)
                                    emptyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
                                }
                            } else if (jsonObj.get("entry_list") is JSONArray) {
                                val jsonArray = jsonObj.getJSONArray("entry_list")
                                dismissDialog(this@ScoreCardActivity)
                                // An empty array with both field lists holding one empty string
                                // means the dashboard was never configured. In that case a
                                // snackbar offers the field settings screen, which replaces this
                                // one. Any other empty array shows no result.
                                if (jsonArray.length() <= 0) {
                                    if (arrayPrimary.size == 1 && "" == arrayPrimary[0] && arraySecondary.size == 1 && "" == arraySecondary[0]) {

                                        if (recyclerView.adapter != null) recyclerView.adapter!!.notifyDataSetChanged()
                                        emptyTextView.visibility = View.VISIBLE
                                        emptyTextView.text = getString(R.string.missing_dashboard_configuration_msg)
                                        emptyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0)
                                        val snackbar = Snackbar.make(findViewById(android.R.id.content), "You want to change the Dashboard configuration", Snackbar.LENGTH_LONG)
                                        snackbar.setAction(R.string.setting) { v ->
                                            val intent = Intent(this@ScoreCardActivity, DashboardSettingFieldsActivity::class.java)
                                            intent.putExtra("module_name", moduleName)
                                            startActivity(intent)
                                            finish()
                                        }
                                        snackbar.show()
                                    } else {
                                        emptyTextView.visibility = View.VISIBLE
                                        emptyTextView.text = getString(R.string.no_result)
                                        emptyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
                                    }

                                }
                            }
                        } else {

                            // Non-200 responses are passed to the shared handler once the dialog
                            // is closed, unless the activity is already destroyed.
                            if (!isDestroyed) {
                                dismissDialog(this@ScoreCardActivity)
                                handleAPIResponseWithout200StatusCode(this@ScoreCardActivity, jsonObj)
                            }
                        }
                    } catch (e: Exception) {
                        // Parse failures and any other exception thrown while rendering end in one
                        // generic error dialog.
                        e.printStackTrace()
                        if (!isDestroyed) {
                            dismissDialog(this@ScoreCardActivity)
                            showDialog(this@ScoreCardActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                        }
                    }
                } else {

                    if (!isDestroyed) {
                        dismissDialog(this@ScoreCardActivity)
                        showDialog(this@ScoreCardActivity, resources.getString(R.string.error), resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                    }
                }
            }
        }
    }

    /**
     * finish() is called again after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Hiding the item and calling stop keeps the progress item from showing while the screen is in
     * the background.
     */
    override fun onPause() {
        super.onPause()
        showHideRefresh(false)
        stop()
    }

    /**
     * State here is shared by every instance of this screen, so refresh holds the item from
     * whichever instance last created its menu.
     */
    companion object {
        /**
         * Bound to the main looper, so posted runnables touch the menu item on the UI thread
         * whatever thread calls stop().
         */
        private var UIHandler: Handler? = Handler(Looper.getMainLooper())
        private var refresh: MenuItem? = null

        private fun runOnUI(runnable: Runnable) {
            UIHandler!!.post(runnable)
        }

        // progress refresh bar
        fun stop() {
            // Posts twice, once directly and once through runOnUI, so the item is hidden only
            // after two passes through the main queue. Nothing is posted when no item is stored.
            if (refresh != null) {
                UIHandler!!.post {
                    runOnUI {
                        refresh!!.isVisible = false
                    }
                }
            }
        }
    }
}
