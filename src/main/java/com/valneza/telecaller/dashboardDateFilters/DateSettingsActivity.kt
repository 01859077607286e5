/*
 * Lets the user choose a dashboard date filter from six tabs (day, week, month, quarter, year,
 * custom) in a pager, for the dashboard kind given by the "dashboardType" extra. onCreate opens on
 * the tab that matches the filter stored for that kind, and each tab holds a DayFragment built
 * from its position and key. Every exit goes through the back callback, which runs
 * startEndDateCustom, returns RESULT_OK with a refresh flag and finishes. The save item first
 * checks the stored custom dates and stays open with a dialog or snackbar when they are missing or
 * reversed.
 */
package com.valneza.telecaller.dashboardDateFilters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateSettingsActivity : AppCompatActivity() {
    private lateinit var myPreference: MySharedPreference
    private lateinit var tabLayout: TabLayout
    private lateinit var dashboardType: String
    /**
     * Set only by the tab listener, which is added after the mediator is attached, so it stays 0
     * until the user taps a tab, even when the pager opened on another tab.
     */
    var selectedTab: Int = 0
    /**
     * Parsed custom dates; they stay null until startEndDateCustom parses them, and keep their
     * earlier values when a parse fails.
     */
    private var formattedDateStart: Date? = null
    private var formattedDateEnd: Date? = null
    /**
     * Tab keys in pager order; index 5 is CUSTOM, and startEndDateCustom relies on that index.
     */
    private var strings: Array<String> = arrayOf()
    private var startDate: String = ""
    private var endDate: String = ""
    private var customType: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        // The theme is set before setContentView so the layout inflates with the stored theme.
        setTheme(myPreference.getDataInt("Theme"))
        setContentView(R.layout.activity_date_settings)
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Date Settings"
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon =
            IconicsDrawable(this, FontAwesome.Icon.faw_angle_left).colorRes(R.color.white)
                .sizeDp(15)
        toolbar.setNavigationOnClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }
        val viewPager: ViewPager2 = findViewById(R.id.viewpager)
        tabLayout = findViewById<View>(R.id.tabs) as TabLayout
        val intent = intent
        // A missing extra gives "", which falls into the result branches below and in
        // startEndDateCustom.
        dashboardType = if (intent.hasExtra("dashboardType")) {
            intent.getStringExtra("dashboardType").toString()
        } else {
            ""
        }
        strings = arrayOf("DAY", "WEEK", "MONTH", "QUARTER", "YEAR", "CUSTOM")
        var selecteddate = "DAY"
        // The adapter must be set before currentItem is assigned below, because ViewPager2 ignores
        // the index while it has no adapter.
        viewPager.adapter = MyPagerAdapter(supportFragmentManager, lifecycle, dashboardType)
        // "Report" maps to the attendance report key, "Periodic" to the periodic key, and any
        // other kind to the result key.
        val preferencename = when (dashboardType) {
            "Report" -> {
                "SELECTED_DATE_FILTER_ATTENDANCE_REPORT"
            }

            "Periodic" -> {
                "SELECTED_DATE_FILTER_PERIODIC"
            }

            else -> {
                "SELECTED_DATE_FILTER_RESULT"
            }
        }
        // A value not listed below, such as a day filter or an empty one, leaves the pager on DAY,
        // index 0.
        val preferenceSelected = myPreference.getData(preferencename)
        // Pick the tab that holds the stored filter
        when (preferenceSelected) {
            "DATE_LAST_WEEK", "DATE_THIS_WEEK", "DATE_LAST_7_DAYS" -> {
                selecteddate = "WEEK"
            }

            "DATE_THIS_MONTH", "DATE_LAST_MONTH", "DATE_LAST_30_DAYS" -> {
                selecteddate = "MONTH"
            }

            "DATE_THIS_QUARTER", "DATE_LAST_QUARTER" -> {
                selecteddate = "QUARTER"
            }

            "DATE_THIS_YEAR", "DATE_LAST_YEAR", "DATE_CURRENT_FINANCIAL_YEAR", "DATE_PREVIOUS_FINANCIAL_YEAR" -> {
                selecteddate = "YEAR"
            }

            "DATE_CUSTOM" -> {
                selecteddate = "CUSTOM"
            }

            else -> {

            }
        }
        // Maps the key to its index; for example, "QUARTER" gives 3.
        for (i in strings.indices) {
            if (strings[i] == selecteddate) {
                viewPager.currentItem = i
            }
        }
        // Tab titles come from CurrentFilterPeriod.keyBasedTitleTabBar, using each tab's key.
        TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = CurrentFilterPeriod.keyBasedTitleTabBar(
                this, strings[position]
            )
        }).attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                selectedTab = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Handles system back, the toolbar arrow, onSupportNavigateUp and the final dispatch in
        // callonBackPressed. Each of these writes the possibly promoted filter, sets saveClick to
        // false and returns refresh=true.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                startEndDateCustom()
                myPreference.saveBooleanData("saveClick", false)
                // The Intent is passed to setResult inside apply, so the caller gets RESULT_OK
                // with the "refresh" extra before finish.
                Intent().apply {
                    putExtra("refresh", true)
                    setResult(Activity.RESULT_OK, this)
                }
                finish()

            }
        })
    }

    /**
     * Inner so that it reads the activity's strings; it creates one DayFragment per key, given its
     * position and the dashboard kind.
     */
    inner class MyPagerAdapter(
        fragmentManager: FragmentManager, lifecycle: Lifecycle, val dashboardType: String
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        override fun createFragment(position: Int): Fragment {
            return DayFragment.newInstance(position, strings[position], dashboardType)
        }

        override fun getItemCount(): Int {
            return strings.size
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.filter_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // callonBackPressed may dispatch back, and the callback then writes saveClick false. The
        // true written here comes afterwards, so it wins. It is also written when validation fails
        // and the screen stays open.
        if (item.itemId == R.id.save) {
            callonBackPressed()
            myPreference.saveBooleanData("saveClick", true)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dispatches to the back callback, then writes saveClick false again.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        myPreference.saveBooleanData("saveClick", false)
        return true
    }

    /**
     * Reads the custom start and end dates and the selected filter stored for the dashboard kind.
     * It writes the filter back, promoted to DATE_CUSTOM when needed, and parses both dates into
     * the fields. It runs twice on the save path, once in callonBackPressed and again in the back
     * callback.
     */
    private fun startEndDateCustom() {
        if (dashboardType == "Periodic") {
            startDate = myPreference.getData("DATE_CUSTOM_START_DATE_PERIODIC")
            endDate = myPreference.getData("DATE_CUSTOM_END_DATE_PERIODIC")
            customType = myPreference.getData("SELECTED_DATE_FILTER_PERIODIC")
        } else if (dashboardType == "Report") {
            startDate =
                myPreference.getData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT")
            endDate =
                myPreference.getData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT")
            customType =
                myPreference.getData("SELECTED_DATE_FILTER_ATTENDANCE_REPORT")
        } else {
            startDate = myPreference.getData("DATE_CUSTOM_START_DATE_RESULT")
            endDate = myPreference.getData("DATE_CUSTOM_END_DATE_RESULT")
            customType = myPreference.getData("SELECTED_DATE_FILTER_RESULT")
        }
        // Example: the stored filter is DATE_THIS_WEEK and the user last tapped the CUSTOM tab
        // (index 5), so DATE_CUSTOM is saved. Leaving from any other tab rewrites the stored value
        // unchanged.
        if (selectedTab == 5 && customType != "DATE_CUSTOM") {
            customType = "DATE_CUSTOM"
        }
        if (dashboardType == "Periodic") {
            myPreference.saveData("SELECTED_DATE_FILTER_PERIODIC", customType)
        } else if (dashboardType == "Report") {
            myPreference.saveData(
                "SELECTED_DATE_FILTER_ATTENDANCE_REPORT",
                customType
            )
        } else {
            myPreference.saveData("SELECTED_DATE_FILTER_RESULT", customType)
        }
        // An empty or malformed string throws ParseException, which is caught. If the start parse
        // fails, the end is not parsed, so both fields keep their previous values.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        try {
            formattedDateStart = formatter.parse(startDate)
            formattedDateEnd = formatter.parse(endDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Save-path validation: custom dates must be present and in order before the back dispatch
     * closes the screen. Other filters skip both checks.
     */
    private fun callonBackPressed() {
        startEndDateCustom()
        if (customType == "DATE_CUSTOM") {
            // Blocks the save when either parsed date is null or either stored string is empty.
            if (formattedDateStart == null || formattedDateEnd == null || startDate.isEmpty() || endDate.isEmpty()) {
                // If both fields hold dates and at least one string is non-empty, an empty end
                // string picks the end-date alert and any other case picks the start-date alert.
                // Otherwise the general date alert is shown.
                val message: String = if (formattedDateStart != null && formattedDateEnd != null && (startDate != "" || endDate != "")) {
                    if (endDate == "") {
                        resources.getString(R.string.periodic_result_end_date_alert)
                    } else {
                        resources.getString(R.string.periodic_result_start_date_alert)
                    }
                } else {
                    resources.getString(R.string.periodic_result_date_alert)
                }

                val okButtonTitle = "OK"
                // The empty cancel title is passed as is to showWarningDialog; both buttons only
                // dismiss the dialog.
                val cancelButtonTitle = ""
                val title = resources.getString(R.string.warning)
                val alertType = true

                AlertDialogCustom.showWarningDialog(
                    this,
                    okButtonTitle,
                    cancelButtonTitle,
                    title,
                    message,
                    alertType,
                    object : AlertDialogCustom.AlertDialogClickListener {
                        override fun positiveClickListener() {
                            AlertDialogCustom.dismissDialog(this@DateSettingsActivity) //yes click
                        }

                        override fun negativeClickListener() {
                            AlertDialogCustom.dismissDialog(this@DateSettingsActivity) //No click
                        }
                    })
                // Returning here keeps the activity open so the user can fix the dates.
                return
            }
        }
        if (customType == "DATE_CUSTOM") {
            // This line is reached only when both fields are non-null, because the block above
            // returned otherwise. Dates are compared with Date.compareTo, so equal start and end
            // dates pass.
            if (formattedDateStart!! > formattedDateEnd) {
                Snackbar.make(
                    findViewById(android.R.id.content), resources
                        .getString(R.string.CustomDate_Grater_StartEnd_Date), Snackbar.LENGTH_LONG
                ).show()
                return
            }
        }
        // Goes to the callback registered in onCreate, which saves the filter again, sets the
        // result and finishes.
        this@DateSettingsActivity.onBackPressedDispatcher.onBackPressed()
    }


}
