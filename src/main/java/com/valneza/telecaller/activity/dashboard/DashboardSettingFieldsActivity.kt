/*
 * Lets the user turn the dashboard on or off for one module, whose name comes from the intent, and
 * configure it when it is on. At startup the switch is set on when the dashboard table already has
 * a row for this module. Toggling writes or clears that row and four preference keys:
 * DB_MODULE_NAME, DB_DATE_FIELD, DB_DROPDOWN_FIELD and DB_CURRENCY_FIELD. Call and Message get a
 * fixed date field and keep the settings area hidden. Other modules show a ViewPager2 with a group
 * tab, plus an amount tab when amount fields are enabled. Each fragment the adapter creates is
 * stored in a shared field, which the app-tour callbacks use to chain their showcases.
 */
package com.valneza.telecaller.activity.dashboard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.AppTourSingleton
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.github.angads25.toggle.widget.LabeledSwitch
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import java.util.Collections
import java.util.Objects

class DashboardSettingFieldsActivity : AppCompatActivity() {
    private lateinit var myPreference: MySharedPreference
    private lateinit var lvMain: LinearLayout
    private lateinit var switchEnable: LabeledSwitch
    private lateinit var db: DBDynamicForm

    private var moduleName: String? = null
    private var dashboardList: List<HashMap<String, String>>? = null

    private lateinit var mViewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private var adapterViewPager: MyPagerAdapter? = null
    /**
     * Currency fields of this module, filled by getAmountTypeList and handed to the amount
     * fragment created for page 1.
     */
    private var currencyFieldList: MutableList<HashMap<String, String>> = ArrayList()
    /**
     * Holds whichever page fragment the adapter created most recently, not necessarily the visible
     * one. Tour callbacks therefore check its type before calling its showcase.
     */
    private var fragment: Fragment = Fragment()



    companion object{
        // Sorts the given list in place by label_value, ignoring case and surrounding whitespace,
        // so the runtime list must be mutable. A missing key counts as an empty string and sorts
        // first; a null value makes the pair compare as equal. For example, " beta" and "Alpha"
        // compare as "Alpha" against "beta", so "Alpha" comes first.
        fun sortByValue(arrayList: List<HashMap<String, String>>) {
            // sorting array list
            Collections.sort(arrayList, object : Comparator<HashMap<String, String>> {
                override fun compare(
                    lhs: HashMap<String, String>,
                    rhs: HashMap<String, String>
                ): Int {
                    // get String value from the both list item then compare it.
                    val criterion1 = if (lhs.containsKey("label_value")) lhs.get("label_value") else ""
                    val criterion2 = if (rhs.containsKey("label_value")) rhs.get("label_value") else ""
                    // The trim predicate drops every character up to and including space, which
                    // covers control characters as well as blanks.
                    return if (criterion1 != null && criterion2 != null) criterion1.trim { it <= ' ' }
                        .compareTo(criterion2.trim { it <= ' ' }, ignoreCase = true)
                    else 0
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = this
        myPreference = MySharedPreference.getInstance(context)
        db = DBDynamicForm.getInstance(context)
        // The saved theme is applied before setContentView so the inflated layout picks it up.
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(context)
        setContentView(R.layout.activity_dynamic_dashboard_setting_fields)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the
        // preference is set.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
        
            CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("Dashboard Setting")
        setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.white))
        toolbar.navigationIcon = IconicsDrawable(context).icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener {
            // handle back button's click listener
            onBackPressedDispatcher.onBackPressed()
        }

        // Runs on both the system back gesture and the toolbar arrow, because the arrow forwards
        // to the dispatcher.
        onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                   val sGroupName = myPreference.getData("DB_DROPDOWN_FIELD")
                    val sDateName = myPreference.getData("DB_DATE_FIELD")
                    val sModuleName = myPreference.getData("DB_MODULE_NAME")

                    // The stored preferences are cleared only when they belong to this module and
                    // the dashboard was enabled without any date or group field being chosen. This
                    // keeps a half-finished setup from staying saved.
                    if (moduleName == sModuleName) {
                        if (sDateName.isEmpty()) {
                            if (sGroupName.isEmpty()) {
                                if (switchEnable.isOn) {
                                    UniversalSingletons.switchToggle(switchEnable, "OFF")
                                    //clearing shared preference if user fails to select group name from dropdown
                                    myPreference.saveData("DB_MODULE_NAME", "")
                                    myPreference.saveData("DB_DATE_FIELD", "")
                                    myPreference.saveData("DB_DROPDOWN_FIELD", "")
                                    myPreference.saveData("DB_CURRENCY_FIELD", "")
                                    db.deleteRowDashboard(moduleName)

                                }

                            }
                        }
                    }

                finishAfterTransition()
            }
        })

        lvMain = findViewById(R.id.lvMain)
        mViewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tab_layout)
        switchEnable = findViewById(R.id.switchEnable)

        Utils.generalizeFont(switchEnable, context)
        
        val tvModuleName = findViewById<TextView>(R.id.tvModuleName)
        val rlModule = findViewById<RelativeLayout>(R.id.rl_module)
        val iconView = findViewById<IconicsTextView>(R.id.moduleIconView)

        // Can be null when the extra is absent; every later lookup receives that value unchanged.
        moduleName = intent.getStringExtra("module_name")

        tvModuleName.setText(db.getModuleName(moduleName, "module_name", "module_plural"))
        //Currency Field Available in Module
        var tabTypes = arrayOf<String?>("Group Setting")

        // With amount fields enabled there are two tabs; otherwise only the group tab exists and
        // the adapter reports a single page.
        if (Utility.isModuleForAmountFieldEnabled(context, moduleName)) {
            currencyFieldList = getAmountTypeList() as MutableList<HashMap<String, String>>
            tabTypes = arrayOf<String?>("Group Setting", "Amount Setting")


        }

        val fragmentManager = supportFragmentManager
        // The adapter's item count is the length of tabTypes, so the pages always match the tab
        // labels.
        adapterViewPager = MyPagerAdapter(fragmentManager, lifecycle, tabTypes)
        mViewPager.setAdapter(adapterViewPager)

        // The mediator names each tab from tabTypes at the same position.
        TabLayoutMediator(tabLayout, mViewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                tab.setText(
                    tabTypes[position]
                )
            }).attach()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mViewPager.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })


        //set Icon in title
        iconView.setScaleX(1f)
        iconView.setScaleY(1f)
        // CheckList shows a drawable scaled to 0.8 instead of a font icon; the other branch
        // removes any drawable so only the text icon remains.
        if (moduleName == "CheckList") {
            iconView.text = ("")
            val drawable = AppCompatResources.getDrawable(context, R.drawable.ic_tasks_solid)
            iconView.scaleX = 0.8f
            iconView.scaleY = 0.8f
            iconView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            iconView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            iconView.text = Utils.setStringIcons(moduleName)
        }

        // The dashboard rows are read only when the table is non-empty; otherwise an empty list is
        // used.
        dashboardList = if (db.numberOfRows("dashboard") > 0) db.dashBoard as List<HashMap<String, String>>? else ArrayList<HashMap<String, String>>()
        var vModuleName: String? = ""
        if (dashboardList != null) {
            for (i in dashboardList!!.indices) {
                val `val` = dashboardList!![i]

                if (moduleName == `val`.get("module_name")) {
                    vModuleName = `val`.get("module_name")
                }
            }
        }

        // Any row whose module_name equals this module leaves vModuleName non-empty, which starts
        // the switch in the ON state.
        if (vModuleName != null && vModuleName.isNotEmpty()) {
            UniversalSingletons.switchToggle(switchEnable, "ON")
        }

        switchEnable.setOnToggledListener { toggleableView, isOn ->
            if (isOn) {
                UniversalSingletons.switchToggle(switchEnable, "ON")
                // Call and Message need no group choice: their date field is fixed, so the setup
                // is saved right away and the settings area stays hidden.
                if (moduleName == "Call" || moduleName == "Message") {
                    var vDate = ""
                    vDate = if (moduleName == "Call") {
                        "start_date"
                    } else {
                        "message_date"
                    }
                    myPreference.saveData("DB_MODULE_NAME", moduleName)
                    myPreference.saveData("DB_DATE_FIELD", vDate)
                    myPreference.saveData("DB_DROPDOWN_FIELD", "")
                    myPreference.saveData("DB_CURRENCY_FIELD", "")
                    ToastMsgCustom.ShowSuccessMsg(
                        context,
                        "Dashboard for " + db.getModuleName(
                            moduleName,
                            "module_name",
                            "module_plural"
                        ) + " is Enabled..."
                    )
                    db.updateDashBoard(moduleName, vDate, "", "")
                } else {
                    // Other modules reveal the settings area and start the group fragment's
                    // showcase, but only if that fragment is the one stored most recently.
                    if(fragment is DashboardGeneralGrpSettings)
                        (fragment as DashboardGeneralGrpSettings).primarySecondaryShowcase()
                    lvMain.visibility = View.VISIBLE
                }
            } else {
                // Turning the switch off removes this module's dashboard row and blanks all four
                // preference keys, matching the cleanup done on back press.
                UniversalSingletons.switchToggle(switchEnable, "OFF")
                lvMain.visibility = View.GONE
                db.deleteRowDashboard(moduleName)
                myPreference.saveData("DB_MODULE_NAME", "")
                myPreference.saveData("DB_DATE_FIELD", "")
                myPreference.saveData("DB_DROPDOWN_FIELD", "")
                myPreference.saveData("DB_CURRENCY_FIELD", "")
            }
        }

        // Sets the initial layout from the switch state and shows the module tour prompt in both
        // cases. Only the ON branch continues into the group showcase when the prompt is
        // dismissed.
        if (switchEnable.isOn) {
            UniversalSingletons.switchToggle(switchEnable, "ON")
            lvMain.visibility = View.VISIBLE
            AppTourSingleton.showMaterialPromptForRectangle(
                this,
                rlModule,
                getString(R.string.rl_module_Title),
                getString(R.string.rl_module_Message),
                object: AppTourSingleton.Companion.AppTourInterface {
                    override fun onTourDismiss() {
                       if(fragment is DashboardGeneralGrpSettings)
                           (fragment as DashboardGeneralGrpSettings).primarySecondaryShowcase()
                    }

                }
            )
        }else{
            UniversalSingletons.switchToggle(switchEnable, "OFF")
            lvMain.visibility = View.GONE
            AppTourSingleton.showMaterialPromptForRectangle(
                this,
                rlModule,
                getString(R.string.rl_module_Title),
                getString(R.string.rl_module_Message),
                object: AppTourSingleton.Companion.AppTourInterface {
                    override fun onTourDismiss() {

                    }

                }
            )
        }

        // Applied last so Call and Message never show the settings area, even when the switch
        // started ON.
        if ((moduleName == "Call" || moduleName == "Message")) {
            lvMain.visibility = View.GONE
        }
    }

    /**
     * Passed to the group fragment as its tour-completion callback. It moves to page 1, then waits
     * 500 ms so that page's fragment can be created and stored before its showcase starts.
     * Exceptions are printed and do not propagate.
     */
    fun onGeneralGrpTourCompletion(){
        try {
            mViewPager.setCurrentItem(1)
            Handler(Looper.getMainLooper()).postDelayed({
                if(fragment is DashboardAmountSettings)
                    (fragment as DashboardAmountSettings).primarySecondaryShowcase()
            }, 500)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }



    /**
     * Collects the module's currency-type fields from its field definitions into maps with the
     * keys name, label_value, type and dom, where dom takes the options value. Keys missing from a
     * definition become empty strings. The list is rebuilt from scratch, so repeated calls do not
     * duplicate entries. The method also makes the tab strip visible.
     */
    private fun getAmountTypeList(): MutableList<HashMap<String, String>>{
        tabLayout.visibility = View.VISIBLE
        currencyFieldList = ArrayList()
        //getting Field Reference
        val field_def = db.getFieldDef(moduleName)

        for (j in field_def.indices) {
            var fType = ""
            if (field_def[j].containsKey("type")) {
                // requireNonNull throws if the key is present but mapped to null; the same holds
                // for the three lookups below.
                fType = java.lang.String.valueOf(Objects.requireNonNull(field_def[j]["type"]))
            }
            var fOptions = ""
            if (field_def[j].containsKey("options")) {
                fOptions = java.lang.String.valueOf(Objects.requireNonNull(field_def[j]["options"]))
            }
            var fName = ""
            if (field_def[j].containsKey("name")) {
                fName = java.lang.String.valueOf(Objects.requireNonNull(field_def[j]["name"]))
            }

            var fValue = ""
            if (field_def[j].containsKey("display_label")) {
                fValue = java.lang.String.valueOf(Objects.requireNonNull(field_def[j]["display_label"]))
            }

            val tempCRMHashMap: HashMap<String, String> = HashMap()
            // Only fields whose type is exactly "currency" are kept; all other fields are skipped.
            if (fType == "currency") {
                tempCRMHashMap["name"] = fName
                tempCRMHashMap["label_value"] = fValue
                tempCRMHashMap["type"] = fType
                tempCRMHashMap["dom"] = fOptions

                currencyFieldList.add(tempCRMHashMap)
            }
        }
        return currencyFieldList
    }

    /**
     * Supplies one fragment per tab. It writes into the activity's shared fragment field, which is
     * why it is an inner class.
     */
    inner class MyPagerAdapter(
        fm: FragmentManager, lifecycle: Lifecycle,
        private val tabTypes: Array<String?>
    ) : FragmentStateAdapter(fm, lifecycle) {

        override fun createFragment(position: Int): Fragment {
            // A group fragment is built for every position and replaced at position 1, so any
            // position other than 1 yields the group page. The result is stored before being
            // returned.
            fragment = DashboardGeneralGrpSettings.newInstance(moduleName){onGeneralGrpTourCompletion()}
            if(position == 1) {
                try {
                    fragment =   DashboardAmountSettings.newInstance(moduleName, currencyFieldList)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
            return fragment
        }

        override fun getItemCount(): Int {
            return tabTypes.size
        }


    }

}
