package com.valneza.telecaller.activity.others

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.APIServices.NotificationAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.NotificationListAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.models.Notification
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.gson.Gson
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import org.json.JSONObject

/**
 * The user's notifications from notification-list, a page at a time (the next page loads when the
 * list is scrolled to its end), filtered by all / unread / read. Rows are marked read or unread by
 * NotificationListAdapter; "Mark all as read" marks every one.
 */
class NotificationActivity : AppCompatActivity() {

    private lateinit var myPreference: MySharedPreference
    private lateinit var notificationAPI: NotificationAPI
    private lateinit var listView: ListView
    private lateinit var txtEmpty: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: NotificationListAdapter
    private val notificationList = ArrayList<Notification>()
    /**
     * Index i is the read_at filter sent for spinner position i, so this must keep the same order
     * as R.array.notification_read_filter.
     */
    private val readFilters = arrayOf("", "unread", "read")
    private var readAt = ""
    /**
     * Last page loaded. The scroll listener asks for page + 1 only while this is below lastPage.
     */
    private var page = 1
    private var lastPage = 1
    /**
     * Set for as long as a request is in flight, and cleared in both callbacks. onScroll fires
     * many times while the list sits at its end, and this stops it queueing duplicate page loads.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_notification)
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.notification_list_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        notificationAPI = NotificationAPI().getInstance(this)
        listView = findViewById(R.id.list_notification)
        txtEmpty = findViewById(R.id.txtEmpty)
        progressBar = findViewById(R.id.progress_bar)
        adapter = NotificationListAdapter(this, notificationList)
        listView.adapter = adapter

        val filter = findViewById<Spinner>(R.id.spinner_read_filter)
        filter.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, resources.getStringArray(R.array.notification_read_filter))
        filter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner reports position 0 once when it is first laid out. readAt already
                // equals readFilters[0] then, so nothing is fetched and the only first load is the
                // call at the end of onCreate.
                if (readAt != readFilters[position]) {
                    readAt = readFilters[position]
                    loadPage(1)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // Example: 20 rows, first visible 12, 8 visible gives 12 + 8 >= 20, so the next
                // page loads. totalItemCount > 0 keeps an empty list from triggering loads.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && page < lastPage) {
                    loadPage(page + 1)
                }
            }
        })

        findViewById<TextView>(R.id.txt_mark_all_read).setOnClickListener { markAllRead() }
        loadPage(1)
    }

    private fun loadPage(pageNo: Int) {
        loading = true
        progressBar.visibility = View.VISIBLE
        val fields = listOf("id", "title", "module_name", "record_id", "created_at", "updated_at", "read_at")
        notificationAPI.getNotificationList(this, "Notification", readAt, "", fields, pageNo, object : NotificationAPI.VolleyResponseListener {
            override fun onError(message: String) {
                // The views and notificationList are changed only inside runOnUiThread, whatever
                // thread the listener is called on.
                runOnUiThread {
                    loading = false
                    progressBar.visibility = View.GONE
                    APIErrorHandling.displayHttpErrorHandling(this@NotificationActivity, message)
                }
            }

            override fun onResponse(response: String) {
                runOnUiThread {
                    loading = false
                    progressBar.visibility = View.GONE
                    try {
                        val jsonObject = JSONObject(response)
                        // status must arrive as the number 200. If it is missing, get throws, and
                        // the catch below shows the generic error.
                        if (jsonObject["status"] == 200 && !jsonObject.has("error_message")) {
                            // Page 1 replaces the rows (first load, filter change, mark all read),
                            // while later pages append. The clear happens only on success, so a
                            // failed reload keeps the old rows.
                            if (pageNo == 1) notificationList.clear()
                            val data = jsonObject.optJSONArray("data")
                            // A response without data adds no rows, but page still advances to
                            // pageNo.
                            for (i in 0 until (data?.length() ?: 0)) {
                                val item = data!!.getJSONObject(i)
                                // Nulls become "" so the adapter's string checks hold.
                                for (key in item.keys()) if (item.isNull(key)) item.put(key, "")
                                notificationList.add(Gson().fromJson(item.toString(), Notification::class.java))
                            }
                            page = pageNo
                            // If meta or last_page is missing, lastPage becomes pageNo, so
                            // scrolling asks for no further page.
                            lastPage = jsonObject.optJSONObject("meta")?.optInt("last_page", pageNo) ?: pageNo
                            adapter.notifyDataSetChanged()
                        } else if (jsonObject.has("error_message")) {
                            AlertDialogCustom.showDialog(this@NotificationActivity, getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                        } else {
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this@NotificationActivity, jsonObject)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertDialogCustom.showDialog(this@NotificationActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                    }
                    // Runs after every response, errors included, and reflects whatever the list
                    // holds.
                    txtEmpty.visibility = if (notificationList.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        })
    }

    /** is_read "0" marks read, as NotificationListAdapter sends it for a single row. */
    private fun markAllRead() {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait))
        notificationAPI.notificationMarkAsAllRead(this, "Notification", "all", "0", object : NotificationAPI.VolleyResponseListener {
            override fun onError(message: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@NotificationActivity)
                    APIErrorHandling.displayHttpErrorHandling(this@NotificationActivity, message)
                }
            }

            override fun onResponse(response: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@NotificationActivity)
                    try {
                        val jsonObject = JSONObject(response)
                        if (jsonObject["status"] == 200 && !jsonObject.has("error_message")) {
                            // The stored unread count is zeroed here rather than fetched again.
                            myPreference.saveDataInt(Constant.NOTIFICATION_UNREAD_COUNT, 0)
                            ToastMsgCustom.ShowSuccessMsg(this@NotificationActivity, getString(R.string.notification_all_read))
                            // Reloads from page 1 under the current filter so rows show their new
                            // read state.
                            loadPage(1)
                        } else if (jsonObject.has("error_message")) {
                            AlertDialogCustom.showDialog(this@NotificationActivity, getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                        } else {
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(this@NotificationActivity, jsonObject)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertDialogCustom.showDialog(this@NotificationActivity, getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                    }
                }
            }
        })
    }
}
