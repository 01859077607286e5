/*
 * Runs the preferences screen, where the user picks a start screen and a list-view page size,
 * opens list field configuration, restarts the feature tour or opens the store page. All setup
 * happens in onCreate. Theme, language and the secure-window flag are applied before the views are
 * used. The start-screen choices are built from the module table, and the saved choice is restored
 * before the click listeners are attached. The start screen is saved per user through DBHandler.
 * The page size goes to shared preferences and to Constant.MAX_RESULT.
 */
package com.valneza.telecaller.activity.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.dynamicList.ListViewFieldsConfiguration
import com.valneza.telecaller.activity.others.SplashScreenActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.AppTourSingleton
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import java.util.Collections

class GeneralSettingActivity : AppCompatActivity() {

    internal lateinit var myPreference: MySharedPreference
    private lateinit var spinnerStartScreen : EditText
    private lateinit var spinnerMaxResult : EditText
    private lateinit var spinnerMaxResultLayout : LinearLayout
    private lateinit var lvSpinnerMaxResultLabel : LinearLayout

    private lateinit var dbDynamicForm : DBDynamicForm
    private lateinit var dbHandler: DBHandler
    private lateinit var userId : String

    /**
     * Maps module name to its plural display label, with Dashboard added first. LinkedHashMap
     * keeps insertion order, so the popup lists Dashboard followed by modules in sorted order.
     * Values are nullable because a module row may lack module_plural.
     */
    private val startScreenList: LinkedHashMap<String, String?> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this
        myPreference = MySharedPreference.getInstance(context)
        // The stored theme and language must be applied before setContentView, or the layout
        // inflates with the default theme.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(context)
        setContentView(R.layout.settings_general)

        //For FLAG_SECURE(if screen secure set)
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            // While APP_SCREEN_SECURED is true, FLAG_SECURE blocks screenshots and hides the
            // window content in the recent-apps preview.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        CheckConfig.applyStatusBarColor(this)

        dbHandler = DBHandler(this)
        dbDynamicForm = DBDynamicForm.getInstance(context)

        // This id keys the start-screen record read and written through dbHandler below.
        userId = myPreference.getData("LOGIN_USER_ID")

        //Binding Controls
        val toolbar = findViewById<View>(R.id.toolbar_detail) as Toolbar
        toolbar.title = "Preferences"
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white))
        toolbar.navigationIcon = IconicsDrawable(context).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        // Routes the toolbar arrow through the dispatcher, so it ends in the same callback as the
        // system back gesture.
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val rlListItems = findViewById<View>(R.id.rl_ListItems) as RelativeLayout
        val lhRateUs = findViewById<View>(R.id.lh_rate_us) as LinearLayout
        val rlResetShowcase = findViewById<View>(R.id.rl_reset_showcase) as RelativeLayout

        val spinnerStartScreenLayout = findViewById<View>(R.id.spinnerStartScreenlayout) as LinearLayout
        spinnerStartScreen = findViewById(R.id.spinnerStartScreen)
        spinnerMaxResult = findViewById(R.id.spinnerMaxResult)
        spinnerMaxResultLayout = findViewById(R.id.spinnerMaxResultlayout)
        lvSpinnerMaxResultLabel = findViewById(R.id.LvSpinnerMaxResultLabel)


        //setBackButton
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back only finishes this activity. Selections are already saved when they are made,
            // so nothing needs to be written here.
            override fun handleOnBackPressed() {
                finish()
            }
        })

        //Show showcase for StartScrnTitle
        AppTourSingleton.showMaterialPromptForRectangle(
            this,
            spinnerStartScreenLayout,
            resources.getString(R.string.spinnerStartScrn_Title),
            resources.getString(R.string.spinnerStartScrn_Message),
            object : AppTourSingleton.Companion.AppTourInterface {
                // The max-result prompt is started only from the first prompt's dismiss callback,
                // so the two highlights appear one after the other and never together.
                override fun onTourDismiss() {
                    //Show showcase for Max Result Title
                    AppTourSingleton.showMaterialPromptForRectangle(
                        this@GeneralSettingActivity,
                        spinnerMaxResultLayout,
                        resources.getString(R.string.spinnerMaxResult_Title),
                        resources.getString(R.string.spinnerMaxResult_Message),
                        object : AppTourSingleton.Companion.AppTourInterface {
                            override fun onTourDismiss() {
                            }

                        })
                }

            })

        rlResetShowcase.setOnClickListener {
            AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),
                "Confirmation", "Do you want restart application tour for features highlights?", object : AlertDialogCustom.AlertDialogClickListener{
                    override fun positiveClickListener() {
                        // Clears the stored tour keys, confirms with a toast, then restarts the
                        // app through reCall. The dialog is dismissed afterwards.
                        myPreference.ClearAppTourKeys(this@GeneralSettingActivity)
                        ToastMsgCustom.ShowSuccessMsg(
                            this@GeneralSettingActivity,
                            this@GeneralSettingActivity.resources.getString(R.string.snackbar_showcase_reset)
                        )
                        reCall()
                        AlertDialogCustom.dismissDialog(this@GeneralSettingActivity)
                    }

                    override fun negativeClickListener() {
                        AlertDialogCustom.dismissDialog(this@GeneralSettingActivity)
                    }

                })
        }

        //Get Start Screen list
        startScreenList["Dashboard"] = "Dashboard"
        // Each row is a map of module columns. The count is read before sorting, which is safe
        // because sorting in place does not change the size.
        val modulePluralList = dbDynamicForm.getModuleNameAll(true)
        val rowCount = modulePluralList.size
        // Sorts in place by module_plural with Utility.MapComparator, which sets the order entries
        // are added to startScreenList.
        Collections.sort(modulePluralList, Utility.MapComparator("module_plural"))
        for (position in 0 until rowCount) {
            val hashMap = modulePluralList[position]
            var moduleName: String? = ""
            var modulePlural: String? = ""
            if (hashMap.containsKey("module_name")) {
                moduleName = hashMap["module_name"]
            }
            if (hashMap.containsKey("module_plural")) {
                modulePlural = hashMap["module_plural"]
            }
            // Rows without a module_name are skipped, and the listed modules are left out as
            // start-screen choices. A repeated module name overwrites the label but keeps its
            // first position in the map.
            if(moduleName != null) {
                if (moduleName != "User" && moduleName != "EmailEvent" && moduleName != "EmailRecipient"
                    && moduleName != "QuotationLineItem" && moduleName != "OpportunityLineItem" && moduleName != "Call"
                    && moduleName != "Attendance" && moduleName != "Whatsapp"
                ) {
                    startScreenList[moduleName] = modulePlural
                }
            }
        }

        //Restore StartScreen
        val startScreen = dbHandler.getRecordsStartScreen(userId)
        // The stored value is a module name and is shown as its plural via getModuleName(name,
        // "module_name", "module_plural"). When nothing is stored, Dashboard is shown and saved,
        // so later visits take the first branch.
        if (startScreen != null && startScreen != "") {
            val moduleDisplayName = dbDynamicForm.getModuleName(startScreen, "module_name", "module_plural")
            spinnerStartScreen.setText(moduleDisplayName)
        } else {
            spinnerStartScreen.setText("Dashboard")
            val moduleName = dbDynamicForm.getModuleName("Dashboard", "module_plural", "module_name")
            dbHandler.insertRecordStartScreen(userId, moduleName)
        }

        spinnerStartScreen.setOnClickListener {
            // Left empty, so the popup opens with no item preselected.
            val prevSelectedStartScreenList: ArrayList<String> = ArrayList()
            ItemsSelectedListPOP.Items_Selected_List_POP(
                this,
                "single-choice",
                getString(R.string.start_screen),
                Utils.GetListFromMap(startScreenList),
                prevSelectedStartScreenList,
                HashMap()
            ) { selectedItems ->
                spinnerStartScreen.requestFocus()
                // The callback receives a key-to-label map. For the start screen, the label
                // (plural) is displayed, and the key (module name) is looked up by module_name to
                // get the value that is saved.
                if (selectedItems.size > 0) {
                    for ((key, value1) in selectedItems) {
                        val value = value1
                        //Display module plural in Select StartScreen text
                        spinnerStartScreen.setText(value)
                        //Get ModuleName based on the selected module name
                        val moduleName = dbDynamicForm.getModuleName(key,"module_name","module_name")
                        //Store ModuleName in Database for StartScrn
                        dbHandler.insertRecordStartScreen(userId, moduleName)
                    }
                }
            }
        }

        //Set Max result
        val maxResultList : HashMap<String, String> = HashMap()
        // Key and label are the same string, so the key can be parsed as the count. HashMap gives
        // these options no defined order.
        maxResultList["25"] = "25"
        maxResultList["50"] = "50"
        maxResultList["100"] = "100"

        // The "25" fallback is only displayed. It is neither saved nor copied into
        // Constant.MAX_RESULT until the user picks a value.
        val maxResult = myPreference.getData("List View Max Result")
        if (maxResult != null && maxResult.isNotEmpty()) {
            spinnerMaxResult.setText(maxResult)
        } else {
            spinnerMaxResult.setText("25")
        }

        // When the KEY_IS_ELICA_CRM preference is true, both the max-result row and its label are
        // hidden.
        if (myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) {
            spinnerMaxResultLayout.visibility = View.GONE
            lvSpinnerMaxResultLabel.visibility = View.GONE
        }

        spinnerMaxResult.setOnClickListener {
            val prevSelectedMaxResultList: ArrayList<String> = ArrayList()
            ItemsSelectedListPOP.Items_Selected_List_POP(
                this,
                "single-choice",
                getString(R.string.list_view_max_result),
                Utils.GetListFromMap(maxResultList),
                prevSelectedMaxResultList,
                HashMap()
            ) { selectedItems ->
                spinnerMaxResult.requestFocus()
                if (selectedItems.size > 0) {
                    for ((key, value1) in selectedItems) {
                        val keyStr = key
                        val value = value1
                        spinnerMaxResult.setText(value)
                        // The keys are only "25", "50" or "100", so parseInt succeeds. Updating
                        // Constant.MAX_RESULT affects the running session, and the preference
                        // keeps the value for later reads of this key.
                        Constant.MAX_RESULT = Integer.parseInt(keyStr)
                        myPreference.saveData("List View Max Result", keyStr)
                    }
                }
            }
        }


        //Set List Items Labels
        rlListItems.setOnClickListener { startActivity(Intent(this@GeneralSettingActivity, ListViewFieldsConfiguration::class.java)) }

        //Rate the App
        lhRateUs.setOnClickListener {
            // The market: scheme targets an installed store app. If no app handles it,
            // ActivityNotFoundException is caught and the web store page for the same package id
            // is opened instead.
            val uri = Uri.parse("market://details?id=" + this.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store out of the back stack once the user leaves it.
            // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)
                    )
                )
            }
        }
    }

    /**
     * Starts SplashScreenActivity with CLEAR_TOP and NEW_TASK, passing an EXIT extra.
     * finishAffinity then closes this activity and the activities below it with the same affinity,
     * so the app resumes from the splash screen.
     */
    internal fun reCall() {
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("EXIT", true)
        startActivity(intent)     // restart the app from the splash screen
        finishAffinity()
    }

}
