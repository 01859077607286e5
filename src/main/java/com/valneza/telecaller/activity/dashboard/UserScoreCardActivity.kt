/*
 * Shows one user's score card for a single dashlet, loaded from the server and cached in memory.
 * onCreate reads the dashlet, user and filter values from the launching intent and builds the
 * toolbar title, then calls refreshItems. refreshItems loads the dashlet's configured field lists
 * from the local dashboard table, renders any cached response at once, and always starts a fresh
 * request through getScoreCard. setDashboardUserScoreCard is the single render path for both
 * cached and network data. It compares the new response with the cache, stores new data, and then
 * either fills the RecyclerView or shows an empty, error or configuration message.
 */
package com.valneza.telecaller.activity.dashboard

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valneza.telecaller.APIServices.SubDashboardCount
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.dashboardAdapter.PrimaryAdapterRecycleView
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.models.Dashboard
import com.valneza.telecaller.models.Dashlet
import com.valneza.telecaller.models.ScoreCard
import com.valneza.telecaller.singleton.Background
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import org.json.JSONArray
import org.json.JSONObject

class UserScoreCardActivity : AppCompatActivity() {
    private lateinit var myPreference: MySharedPreference
    private var adapterRecycleView: PrimaryAdapterRecycleView? = null
    /**
     * Score card mode taken from the "getall" extra; a value of 3 is folded into 2 in onCreate,
     * and the value is part of the cache key and is passed to the adapter.
     */
    private var getall = 0
    private var url: String? = null
    private lateinit var emptyTextView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private var dashboardType: String? = null
    private var assignedUserId: String? = null
    private var dashlet: Dashlet? = null
    private var dashColor: String? = null
    /**
     * Date, dropdown and currency field names for this dashlet's module, read from the local
     * dashboard table and sent with the request; they stay empty when the screen comes from the
     * overdue or today activity lists.
     */
    private var arrayPrimary = ArrayList<String>()
    private var arraySecondary = ArrayList<String>()
    private var arrayCurrency = ArrayList<String>()
    private lateinit var llSecondaryMulti: LinearLayout
    /**
     * Set when module_name is the overdue or today activities key; it skips the local field lookup
     * and is forwarded to the request.
     */
    private var isFromOverdueToday = false
    private var userWiseQuery: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // The theme must be set before setContentView so that the inflated views use it.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this) // for setting selected language

        setContentView(R.layout.activity_my_dashboard_new)
        // FLAG_SECURE blocks screenshots and hides the screen in the recent-apps preview while the
        // preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        CheckConfig.applyStatusBarColor(this)
        url = myPreference.getData("LOGIN_URL")
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        swipeContainer = findViewById(R.id.swipeRefreshLayout)
        swipeContainer.setOnRefreshListener { refreshItems() }

        llSecondaryMulti = findViewById(R.id.llSecondary)
        recyclerView = findViewById(R.id.recycler_view_scorecard)
        emptyTextView = findViewById(R.id.empty_text_view)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)

        val intent = intent
        var user = if (intent.hasExtra("user_name")) intent.getStringExtra("user_name") else ""
        val userCount = if (intent.hasExtra("user_count")) intent.getStringExtra("user_count") else ""
        // The dashlet extra is required: every later access uses dashlet!!, so a missing extra
        // ends in a NullPointerException.
        dashlet = UniversalSingletons.getSerializable(intent, "dashlet", Dashlet::class.java)
        dashboardType = if (intent.hasExtra("dashboardType")) intent.getStringExtra("dashboardType") else ""
        userWiseQuery = if (intent.hasExtra("user_wise_query")) intent.getStringExtra("user_wise_query") else ""
        assignedUserId = if (intent.hasExtra("assigned_user_id")) intent.getStringExtra("assigned_user_id") else ""

        val module_name = if (intent.hasExtra("module_name")) {
            intent.getStringExtra("module_name")
        } else {
            ""
        }
        if(module_name == Constant.KEY_OVERDUE_ACTIVITIES || module_name == Constant.KEY_TODAY_ACTIVITIES) {
            isFromOverdueToday = true
        }
        // Keeps only the first word of the user name, so "Field Agent" becomes "Field"; an empty
        // or missing name becomes "N/A". A name that starts with a space gives an empty string.
        user = if (user?.isNotEmpty() == true) {
            if (user.contains(" ")) {
                user.substring(0, user.indexOf(" "))
            } else {
                user
            }
        } else {
            "N/A"
        }

        // A non-empty prefix gets a trailing dash. For example, "Field", module label "Leads",
        // user count "5" and dashlet count 40 give the title "Field-Leads (5/40)".
        user = if (user != "") "$user-" else user
        val title: String = if (user == dashlet!!.moduleLabel) {
            dashlet!!.moduleLabel + " (" + userCount + "/" +dashlet!!.count + ")"
        } else {
            user + dashlet!!.moduleLabel + " (" + userCount + "/" + dashlet!!.count + ")"
        }

        toolbar.title = title
        getall = intent.getIntExtra("getall", 0)
        dashColor = if (intent.hasExtra("dash_color"))
            intent.getStringExtra("dash_color")
        else
            "#000000"

        // Mode 3 is handled as mode 2 from here on, including in the cache key and the adapter.
        if (getall == 3) {
            getall = 2
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        // The back arrow is a white FontAwesome angle-left icon, 15dp in size, and it acts like
        // the system back button.
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        refreshItems()
    }

    /**
     * Also used as the swipe-to-refresh handler. The secondary layout is hidden first and shown
     * again only when a non-empty score card is rendered.
     */
    private fun refreshItems() {
        llSecondaryMulti.visibility = View.GONE

        if (Utils.isNetworkAvailable(this)) {
            if(!isFromOverdueToday) {
            // Field lists come from the first dashboard row whose module_name matches the
            // dashlet's module key. If no row matches, the lists keep their earlier values.
            val dbDynamicForms = DBDynamicForm.getInstance(this)
            var dashBoardContents: ArrayList<HashMap<String, String>>? = ArrayList()
            if(dbDynamicForms.numberOfRows("dashboard") > 0) {
                dashBoardContents = dbDynamicForms.getDashBoard()
            }
            if (dashBoardContents != null) {
                for (dashBoardContent in dashBoardContents) {
                    if (dashlet!!.moduleKey == dashBoardContent["module_name"]) {
                        arrayPrimary = ArrayList()
                        arraySecondary = ArrayList()
                        arrayCurrency = ArrayList()
                        arrayPrimary = java.util.ArrayList(Utils.GetListOfItemAsStrings(dashBoardContent, "date_field"))
                        arraySecondary = java.util.ArrayList(Utils.GetListOfItemAsStrings(dashBoardContent, "dropdown_field"))
                        arrayCurrency = java.util.ArrayList(Utils.GetListOfItemAsStrings(dashBoardContent, "currency_field"))
                        break
                    }
                }
                adapterRecycleView?.notifyDataSetChanged()
            }
        }
            val cache = Cache.getInstance()
            val lru = cache.getLru()
            // The cache key joins the module key, dashboard type, "User", getall and the assigned
            // user id. Cached data is shown only when both the LRU entry and the matching
            // preference marker exist; otherwise a progress dialog covers the wait.
            if (lru.get("cache_scorecard_dashboard" + dashlet!!.moduleKey + dashboardType + "User" + getall + assignedUserId) != null && myPreference.getData(dashlet!!.moduleKey + dashboardType + "User" + getall + assignedUserId).isNotEmpty()) {
                // An empty argument tells setDashboardUserScoreCard to render from the cache
                // instead of from a network response.
                setDashboardUserScoreCard("")
            } else {
                AlertDialogCustom.showProgressDialog(this, "Loading " + dashlet!!.moduleLabel + " ...")
            }

            // The request is sent whether or not cached data was shown, so the cache is only a
            // fast first display.
            onItemsLoadComplete()
        } else {
            // When offline, no request is made; the list area shows a no-internet message and the
            // refresh spinner is stopped.
            emptyTextView.visibility = View.VISIBLE
            emptyTextView.text = getString(R.string.no_internet_desc)
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_portable_wifi_off_black, 0, 0)
            swipeContainer.isRefreshing = false
        }
    }

    /**
     * The spinner is stopped right after the request is sent, not when the response arrives; the
     * progress dialog, when shown, is what stays up until the response arrives.
     */
    private fun onItemsLoadComplete() {
        getScoreCard()
        if (swipeContainer.isRefreshing) {
            swipeContainer.isRefreshing = false
        }
    }

    @SuppressLint("LongLogTag")
    private fun getScoreCard() {
        // The trailing object receives the result: onError closes the progress dialog and shows
        // the HTTP error, and onResponse clears the background cache and then renders on the UI
        // thread.
        SubDashboardCount().getInstance(this).getSubDashboardCount(this, dashlet!!.moduleKey,true, assignedUserId!!, dashboardType!!, "",false, isFromOverdueToday, userWiseQuery, "", arrayPrimary, arraySecondary, arrayCurrency, object : SubDashboardCount.VolleyResponseListener {
            override fun onError(message: String) {
                this@UserScoreCardActivity.runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@UserScoreCardActivity)
                    APIErrorHandling.displayHttpErrorHandling(this@UserScoreCardActivity, message)
                }
            }

            override fun onResponse(response: String) {
                Background.deleteCache(applicationContext)
                this@UserScoreCardActivity.runOnUiThread {
                    setDashboardUserScoreCard(response)
                }
            }

        })
    }

    @SuppressLint("CheckResult")
    private fun setDashboardUserScoreCard(userScoreboardResponse: String) {
        var userScoreboardResponse = userScoreboardResponse
        val cache = Cache.getInstance()
        val lru = cache.getLru()
        // Reads the same cache key that refreshItems checks; a missing entry is treated as "".
        val scoreboardResponseCache: String = if (lru.get("cache_scorecard_dashboard" + dashlet!!.moduleKey + dashboardType + "User" + getall + assignedUserId) != null) {
            lru.get("cache_scorecard_dashboard" + dashlet!!.moduleKey + dashboardType + "User" + getall + assignedUserId).toString()
        } else {
            ""
        }

        if (scoreboardResponseCache == "" || scoreboardResponseCache.isNotEmpty() || userScoreboardResponse.isNotEmpty()) {
            // An identical response, or an empty argument with an empty cache, returns here, so an
            // unchanged server reply does not rebuild the adapter.
            if (userScoreboardResponse == scoreboardResponseCache) return
            if (userScoreboardResponse.isNotEmpty()) {
                // A new response replaces the LRU entry, and the preference marker is written so
                // that the next refreshItems will render it at once.
                lru.put("cache_scorecard_dashboard" + dashlet!!.moduleKey + dashboardType + "User" + getall + assignedUserId, userScoreboardResponse)
                myPreference.saveData(dashlet!!.moduleKey + dashboardType + "User" + getall + assignedUserId, "ScoreCardCacheUser")
            } else {
                userScoreboardResponse = scoreboardResponseCache
            }
            // The literal text "null" counts as an empty response.
            if (userScoreboardResponse.isNotEmpty() && userScoreboardResponse != "null") {
                AlertDialogCustom.dismissDialog(this)
                try {
                    val json = JSONObject(userScoreboardResponse)
                    val status = json.get("status")
                    // The status is compared as a number, so a status sent as the string "200"
                    // falls to the non-200 branch.
                    if (status == 200) {
                        if (json.has("error_message")) {
                            // Dialogs are only shown while the activity is alive, since the
                            // response can arrive after it has been destroyed.
                            if (!isDestroyed) {
                                AlertDialogCustom.dismissDialog(this)
                                AlertDialogCustom.showDialog(this, resources.getString(R.string.warning), json.getString("error_message"), "MESSAGE_WARNING_TYPE")
                            }
                        } else if (json.get("entry_list") is JSONObject) {
                            val entryListOBJ = json.getJSONObject("entry_list")
                            if (entryListOBJ.has("primary-group") || entryListOBJ.has("secondary-group") || entryListOBJ.has("module_list")) {
                                var dashboard: Dashboard
                                dashboard = Dashboard()
                                dashboard.setScoreCardArrayListPrimary(this, entryListOBJ, dashlet!!.moduleKey, dashColor)
                                var myScopeCardList: LinkedHashMap<String, ArrayList<ScoreCard>>
                                myScopeCardList = dashboard.scoreCardArrayListPrimary
                                if (!myScopeCardList.isEmpty()) {
                                    llSecondaryMulti.visibility = View.VISIBLE
                                    emptyTextView.visibility = View.GONE
                                    adapterRecycleView = PrimaryAdapterRecycleView(this, dashlet!!.moduleKey, myScopeCardList, getall, dashColor, dashboardType)
                                    recyclerView.adapter = adapterRecycleView
                                   adapterRecycleView!!.notifyDataSetChanged()
                                }
                            }
                        } else if (json.get("entry_list") is JSONArray) {
                            val entryListArray = json.getJSONArray("entry_list")
                            AlertDialogCustom.dismissDialog(this)
                            if (entryListArray.length() <= 0) {
                                // Both lists holding exactly one empty string means no date or
                                // dropdown field is configured for the module, so the user is
                                // pointed to the dashboard settings instead of being shown "no
                                // result".
                                if (arrayPrimary.size == 1 && "" == arrayPrimary[0] && arraySecondary.size == 1 && "" == arraySecondary[0]) {
                                    if (recyclerView.adapter != null) {
                                        recyclerView.adapter!!.notifyDataSetChanged()
                                    }
                                    emptyTextView.visibility = View.VISIBLE
                                    emptyTextView.text = getString(R.string.missing_dashboard_configuration_msg)
                                    emptyTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_emptylist, 0, 0)

                                    val snackbar = Snackbar.make(findViewById(android.R.id.content), "You want to change the Dashboard configuration", Snackbar.LENGTH_LONG)
                                    // The settings action opens the field settings for this module
                                    // and finishes this screen.
                                    snackbar.setAction(R.string.setting) {
                                        val intent = Intent(this@UserScoreCardActivity, DashboardSettingFieldsActivity::class.java)
                                        intent.putExtra("module_name", dashlet!!.moduleKey)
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
                        // Non-200 statuses are passed to the shared API error handler with the
                        // whole JSON body.
                        if (!isDestroyed) {
                            AlertDialogCustom.dismissDialog(this)
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this, json)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    if (!isDestroyed) {
                        AlertDialogCustom.dismissDialog(this)
                        AlertDialogCustom.showDialog(this, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                    }
                }
            } else {
                if (!isDestroyed) {
                    AlertDialogCustom.dismissDialog(this)
                    AlertDialogCustom.showDialog(this, resources.getString(R.string.error), resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }
}
