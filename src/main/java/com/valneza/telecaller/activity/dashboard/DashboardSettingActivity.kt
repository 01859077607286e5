/*
 * Shows a settings screen that lists the modules a user can choose for the dashboard, read from
 * the local DBDynamicForm database. onCreate sets the theme, the secure-window flag, the toolbar,
 * back handling and a reset button, then calls getModuleList. getModuleList first refreshes the
 * saved dashboard rows through getDashboard, then filters module names into moduleList. The sorted
 * list and the dashboard rows are passed to a new DynamicDashboardModuleSetAdapter on the
 * ListView. Confirming the reset dialog, and each onResume after the first, clear the adapter and
 * run getModuleList again.
 */
package com.valneza.telecaller.activity.dashboard

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.dashboardAdapter.DynamicDashboardModuleSetAdapter
import com.valneza.telecaller.kotlinRoom.AppTourSingleton
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.util.Collections
import java.util.Objects

class DashboardSettingActivity : AppCompatActivity() {

    /**
     * Holds rows from the "dashboard" table, or an empty list when that table has none.
     * getDashboard sets it before each adapter is built.
     */
    private var dashboardList: List<HashMap<String, String>>? = null
    var mAdapter: DynamicDashboardModuleSetAdapter? = null

    private lateinit var db: DBDynamicForm
    private lateinit var listView: ListView
    /**
     * Stays 0 until the first onResume ends, then becomes 1. This lets onResume skip reloading on
     * the first resume, because onCreate has just loaded the list.
     */
    private var start = 0

    /**
     * Collects the modules that pass the filter in getModuleList, each as a map with module_name
     * and module_plural. It is replaced by the unfiltered module list when the dashboard config is
     * empty.
     */
    private var moduleList: ArrayList<HashMap<String, String>> = arrayListOf()

    lateinit var myPreference: MySharedPreference
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        db = DBDynamicForm.getInstance(this)
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_dynamic_dashboard_setting)
        // block screenshots and screen recording when the app screen is secured
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        CheckConfig.applyStatusBarColor(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = "Dashboard Setting"
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)
        // Sends the toolbar arrow through the dispatcher so that it takes the same path as the
        // system back key.
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // The callback is enabled from the start, so back always closes the screen with
        // finishAfterTransition.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        })

        listView = findViewById(R.id.lv_module_list)
        val btnRevert: Button = toolbar.findViewById(R.id.buttonSave)
        val txtSelectModule = findViewById<TextView>(R.id.txt_select_module)
        txtSelectModule.text = getString(R.string.select_arg, "Module")
        moduleList = ArrayList()

        getModuleList()
        btnRevert.setText(R.string.Reset)
        btnRevert.setBackgroundColor(ContextCompat.getColor(this, R.color.TransparentColor))
        btnRevert.setOnClickListener {
            AlertDialogCustom.showQuestionDialog(
                this@DashboardSettingActivity, getString(R.string.yes), "Cancel",
                "Reset Dashboard Configuration",
                "Change the appliances with the default Dashboard configuration?",
                object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {

                        // reset the user dashboard, then reload the adapter data
                        Utility.getUserDashboard(this@DashboardSettingActivity, "", true)

                        // The !! relies on mAdapter having been set by the getModuleList call in
                        // onCreate. getModuleList then creates a new adapter.
                        mAdapter!!.clear()
                        getModuleList()

                        myPreference.saveData("show_default_modules", "true")

                        ToastMsgCustom.ShowSuccessMsg(
                            this@DashboardSettingActivity,
                            "Dashboard is reset with default configuration."
                        )
                        AlertDialogCustom.dismissDialog(this@DashboardSettingActivity)
                    }

                    override fun negativeClickListener() {
                        AlertDialogCustom.dismissDialog(this@DashboardSettingActivity)
                    }

                })
        }

        val btnDefaultTitle = resources.getString(R.string.btn_default_Title)
        val btnDefaultMsg = resources.getString(R.string.btn_default_Message)
        // Points a tap-target tour at the reset button. Dismissing the tour does nothing further.
        AppTourSingleton.showMaterialTapTargetForRound(
            this, btnRevert,
            btnDefaultTitle, btnDefaultMsg, object : AppTourSingleton.Companion.AppTourInterface {
                override fun onTourDismiss() {
                }
            })
    }

    /**
     * Loads the dashboard rows, then reads every module name and the enabled-module config. When
     * the config is not empty, a module is kept only if it meets three conditions: it is in the
     * config, it is not one of the six excluded modules, and at least one of its fields qualifies.
     * A field qualifies if it has options other than FLEX_RELATE_DOM_LIST, or if it is a date,
     * datetime or time field not named created_at or updated_at. When the config is empty, every
     * module is kept. The result is sorted and bound to a new adapter.
     */
    fun getModuleList() {
        getDashboard()
        val moduleList1 = db.getModuleNameAll(true)
        val dashboardEnableModuleList = Utils.Dashboard_EnabledModulesList_config(this)
        if (dashboardEnableModuleList.isNotEmpty()) {
            for (i in 0 until moduleList1.size) {
                val moduleName = moduleList1[i]["module_name"]
                if (moduleName != null) {
                    if (dashboardEnableModuleList.contains(moduleName)) {
                        // ignore User, Team, Email, EmailEvent, EmailRecipient & Note modules
                        if (moduleName == "User" || moduleName == "Team"
                            || moduleName == "Email" || moduleName == "EmailEvent"
                            || moduleName == "EmailRecipient" || moduleName == "Note"
                        ) {
                            continue
                        }
                        var type: String
                        var options: String
                        var name: String
                        // Each module gets one map. The break after each add means the map is
                        // added at most once, even if several fields qualify.
                        val map = HashMap<String, String>()
                        map["module_name"] = moduleName
                        // pass module_name for get plural name of module
                        val modulePlural =
                            db.getModuleName(moduleName, "module_name", "module_plural")
                        map["module_plural"] = modulePlural
                        // pass module_name for get module's field_def list
                        val fieldDefList = db.getFieldDef(moduleName)
                        for (j in fieldDefList.indices) {
                            val fieldDef = fieldDefList[j]
                            // A missing type, options or name key becomes "", which fails both of
                            // the checks below.
                            type = if (fieldDef.containsKey("type")) {
                                Objects.requireNonNull(fieldDef["type"]).toString()
                            } else {
                                ""
                            }
                            options = if (fieldDef.containsKey("options")) {
                                Objects.requireNonNull(fieldDef["options"]).toString()
                            } else {
                                ""
                            }
                            name = if (fieldDef.containsKey("name")) {
                                Objects.requireNonNull(fieldDef["name"]).toString()
                            } else {
                                ""
                            }
                            // here checked  has options & insert in list
                            if (options != "" && options != Constant.FLEX_RELATE_DOM_LIST) {
                                map["module_name"] = moduleName
                                moduleList.add(map)
                                break
                            } else if (type == "datetime" || type == "date" || type == "time") {
                                if (name != "created_at" && name != "updated_at") {
                                    map["module_name"] = moduleName
                                    moduleList.add(map)
                                    break
                                }
                            }
                        }
                    } else {
                        continue
                    }
                }
            }
        } else {
            // Without a config, the rows from getModuleNameAll are used as they come, and
            // moduleList now refers to that same list.
            moduleList = moduleList1
        }

        // Sorts in place using Utility.MapComparator keyed on module_plural. This runs on both the
        // filtered and unfiltered paths before the adapter is built.
        Collections.sort(
            moduleList,
            Utility.MapComparator("module_plural")
        )
        // Each call builds a new adapter over the current moduleList and dashboardList, replacing
        // the one already on the ListView.
        mAdapter = DynamicDashboardModuleSetAdapter(this, moduleList, dashboardList)
        listView.adapter = mAdapter

    }

    /**
     * Reads the dashboard table only when it has rows and otherwise stores an empty list, so
     * dashboardList is non-null after this runs.
     */
    private fun getDashboard() {
        dashboardList = if (db.numberOfRows("dashboard") > 0) {
            db.dashBoard
        } else {
            val countData: List<HashMap<String, String>> = ArrayList()
            countData
        }
    }

    override fun onResume() {
        super.onResume()
        // On later resumes, the adapter is cleared before the list is rebuilt, so changes made on
        // other screens are picked up.
        if (start == 1) {
            mAdapter!!.clear()
            getModuleList()
        }
        start = 1
    }
}
