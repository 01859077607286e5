/*
 * Shows the attendance rows that match one query in a list fragment, with a message panel for the
 * loading, empty and error states. onCreate reads the query, name and label from the Intent and
 * then calls requestList, which asks GetEntryList for Attendance entries with a fixed set of
 * fields. onResponse turns each JSON row into a LinkedHashMap of strings and passes the list to
 * setProfileData, which puts a new ListViewFragment into the frame. loadingData switches between
 * the message panel and the content area, and onError writes its message into the same panel.
 * Pull-to-refresh runs the same request again.
 */
package com.valneza.telecaller.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valneza.telecaller.APIServices.GetEntryList
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.text.ParseException
import org.json.JSONException
import org.json.JSONObject

class AttendanceReportDetailView : AppCompatActivity() {
    /**
     * Rebuilt as a new map for each row of a response, so the maps added to linkedHashMapsData are
     * never shared.
     */
    private var newCRMData = LinkedHashMap<String, String>()
    /**
     * Holds the rows from the latest data response. It is replaced before parsing and then handed
     * to the fragment.
     */
    private var linkedHashMapsData = ArrayList<LinkedHashMap<*, *>>()
    /**
     * Set from the "default_count_query" extra. toString() turns a missing extra into the text
     * "null", not a null value.
     */
    private var query = ""
    private var name = ""
    private lateinit var tvEmpty: TextView
    private lateinit var flEmpty: FrameLayout
    /**
     * Despite its name, this is the LinearLayout for the content area, which loadingData hides
     * whenever the message panel shows.
     */
    private lateinit var swipeRefreshLayout: LinearLayout
    private lateinit var getEntryList: GetEntryList

    private lateinit var swipeToRefresh: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the inflated views pick it up; the
        // preference holds a theme resource id.
        setTheme(MySharedPreference.getInstance(this).getDataInt("Theme"))
        setContentView(R.layout.activity_attendance_report_detail_view2)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // The toolbar arrow sends its click to this dispatcher, so the arrow and system back both
        // close any open custom dialog before finishing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AlertDialogCustom.dismissDialog(this@AttendanceReportDetailView)
                finish()
            }
        })
        val profileTopView = findViewById<View>(R.id.Profiletopview)
        val llView = profileTopView.findViewById<View>(R.id.ll1)
        linkedHashMapsData = ArrayList()
        llView.visibility = View.GONE
        getEntryList = GetEntryList().getInstance(this)
        flEmpty = profileTopView.findViewById(R.id.fl_empty1)
        tvEmpty = profileTopView.findViewById(R.id.tv_empty1)

        swipeRefreshLayout = profileTopView.findViewById(R.id.swipe_refresh_layout)
        swipeToRefresh = findViewById(R.id.swipeToRefreash)
        // The message panel shows the loading text until the first response replaces it.
        loadingData(true, resources.getString(R.string.loading_records))
        swipeToRefresh.setOnRefreshListener {
            // Code to refresh the data
            swipeToRefresh.isRefreshing = false
            loadingData(true, resources.getString(R.string.loading_records))
            requestList()
        }
        val intent = intent
        // Must be read before the first requestList call below, which sends this query.
        query = intent.getStringExtra("default_count_query").toString()
        name = intent.getStringExtra("name").toString()
        val label = intent.getStringExtra("label")
        // A missing label still makes a title, for example "null (Ravi)".
        supportActionBar?.title = "$label ($name)"

        requestList()
    }

    private fun requestList() {
        val arrayList = ArrayList<String>()
        arrayList.add("name")
        arrayList.add("assigned_user_id")
        arrayList.add("attendance_status")
        arrayList.add("in_status")
        arrayList.add("in_time")
        arrayList.add("out_status")
        arrayList.add("out_time")
        arrayList.add("working_hours")
        arrayList.add("created_at")

        // Asks for Attendance entries sorted by created_at in descending order, filtered by query
        // and limited to the fields listed above; the other positional values are passed exactly
        // as written.
        getEntryList.getEntryList(
            this@AttendanceReportDetailView, "", "Attendance", "", "DESC", "created_at", query, "", 1, ArrayList(), arrayList,
            31, false, false, ArrayList(), HashMap(), "", ArrayList(), object : GetEntryList.VolleyResponseListener {
                override fun onError(message: String) {
                    // Both callbacks post their view changes with runOnUiThread, so they can
                    // safely update views even when called off the main thread.
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@AttendanceReportDetailView)
                        APIErrorHandling.displayHttpErrorHandling(this@AttendanceReportDetailView, message)
                        tvEmpty.visibility = View.VISIBLE
                        tvEmpty.text = FromHtml.getHtmlBoldUnderLine(message, false, false)
                        tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        flEmpty.visibility = View.VISIBLE
                        // On an auth-failure message the login screen opens with CLEAR_TOP and
                        // NEW_TASK; this activity does not call finish here.
                        if (message == resources.getString(R.string.auth_failed)) { //Session Expired
                            val intent = Intent(this@AttendanceReportDetailView, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    }
                }

                override fun onResponse(response: String) {
                    runOnUiThread {
                        // An empty body or the literal text "null" skips parsing. The panel's
                        // visibility is left as loadingData last set it, and only its text
                        // changes.
                        if (response.isNotEmpty() && response != "null") {
                            try {
                                val responseObject = JSONObject(response)
                                AlertDialogCustom.dismissDialog(this@AttendanceReportDetailView)
                                // get returns Any, so this check passes only when the status was
                                // parsed as the integer 200. Any other status only dismisses the
                                // dialog and leaves the loading text showing.
                                if(responseObject.get("status")==200){
                                    // A 200 response can still carry error_message, and then the
                                    // message panel is shown instead of the list.
                                    if (responseObject.has("error_message")) {
                                        loadingData(true, responseObject.getString("error_message"))
                                        // Two known messages are replaced with local text: a
                                        // missing list layout shows the layout icon, and no data
                                        // shows no icon. Any other message is shown as it is, with
                                        // the warning icon.
                                        if (responseObject.getString("error_message") == getString(R.string.Mobile_listview_is_not_set)) {
                                            loadingData(true, resources.getString(R.string.no_layout_kept))
                                            tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_layout, 0, 0)
                                        } else if (responseObject.getString("error_message") == getString(R.string.No_data_found)) {
                                            loadingData(true, resources.getString(R.string.no_result))
                                            tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                                        } else {
                                            loadingData(true, responseObject.getString("error_message"))
                                            tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
                                        }
                                    } else {
                                        loadingData(false, resources.getString(R.string.loading_records))
                                        linkedHashMapsData = ArrayList()
                                        val dataArray = responseObject.optJSONArray("data")
                                        // A missing "data" array counts as zero rows, so the
                                        // fragment still opens with an empty list.
                                        val length = dataArray?.length() ?: 0
                                        if (length > 0) {
                                            for (x in 0 until length) {
                                                val obj = dataArray!!.getJSONObject(x)
                                                val keys = obj.keys()
                                                newCRMData = LinkedHashMap()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    // getString turns every value into a string, and
                                                    // nested objects become their JSON text. The map
                                                    // keeps keys in the order keys() returns them.
                                                    val `val` = obj.getString(key)
                                                    newCRMData[key] = `val`
                                                }
                                                linkedHashMapsData.add(newCRMData)
                                            }
                                        }
                                        setProfileData(linkedHashMapsData)
                                    }
                                }
                            }  catch (e: JSONException) {
                                AlertDialogCustom.dismissDialog(this@AttendanceReportDetailView)
                                AlertDialogCustom.showDialog(this@AttendanceReportDetailView, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                                e.printStackTrace()
                            } catch (e: ParseException) {
                                AlertDialogCustom.dismissDialog(this@AttendanceReportDetailView)
                                AlertDialogCustom.showDialog(this@AttendanceReportDetailView, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")

                                e.printStackTrace()
                            }
                        } else {
                            tvEmpty.visibility = View.VISIBLE
                            tvEmpty.setText(R.string.empty_response)
                            tvEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    }
                }
            }
        )
    }
    /**
     * With isFailure true the message panel is shown with the given text. With false the content
     * is shown and the panel text is left unchanged.
     */
    private fun loadingData(isFailure: Boolean, message: String) {
        if (isFailure) {
            swipeRefreshLayout.visibility = View.GONE
            flEmpty.visibility = View.VISIBLE
            tvEmpty.text = message
        } else {
            swipeRefreshLayout.visibility = View.VISIBLE
            flEmpty.visibility = View.GONE
        }
    }
    @Throws(ParseException::class)
    private fun setProfileData(dataArr: ArrayList<LinkedHashMap<*, *>>) {
        // A new fragment is built on every call, so each refresh replaces the one in the frame.
        openFragment(ListViewFragment(dataArr, "report"))
    }

    private fun openFragment(fragment: Fragment) {
        // A freshly built fragment is never added yet, so this check passes for every call from
        // setProfileData.
        if (!fragment.isAdded) {
            // The fragment's own arguments (its rows and route) are put back last.
            val bundle = fragment.arguments ?: Bundle()
            val transaction = supportFragmentManager.beginTransaction()
            val routeBundle = Bundle()
            routeBundle.putString("route", "report")
            fragment.arguments = routeBundle
            // replace removes whatever fragment is in the frame. addToBackStack then records one
            // back stack entry per successful load.
            transaction.replace(R.id.frame_profile_calendar_view, fragment)
            fragment.arguments = bundle
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }
}
