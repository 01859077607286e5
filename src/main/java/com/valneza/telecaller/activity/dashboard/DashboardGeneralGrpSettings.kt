/*
 * Reads one module's field definitions from a local database and shows them in two groups: date,
 * datetime and time fields in one list, and select fields in another. A group with no fields is
 * hidden. onCreate takes the module name from the arguments, and onCreateView binds the views
 * before getModuleList builds both adapters. primarySecondaryShowcase runs a guided tour over
 * whichever groups are on screen and then calls clickObj. It reads lateinit views, so it must run
 * only after onCreateView. clickObj lives in the companion object, so every instance shares the
 * function passed to the latest newInstance call.
 */
package com.valneza.telecaller.activity.dashboard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.valneza.telecaller.R
import com.valneza.telecaller.dashboardAdapter.DynamicDashboardFieldSetAdapter
import com.valneza.telecaller.kotlinRoom.AppTourSingleton
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import java.util.Objects

/**
 * A simple [Fragment] subclass.
 * use the [DashboardGeneralGrpSettings.newInstance] factory method to
 * create an instance of this fragment.
 */
class DashboardGeneralGrpSettings : Fragment() {

    /**
     * Selects which field definitions are loaded, and turns the tour off when it is "Call" or
     * "Message".
     */
    private var moduleName: String? = null

    /**
     * Rows of the "dashboard" table, or an empty list when that table has no rows; each adapter is
     * given the same list.
     */
    private var dashboardList: List<HashMap<String, String?>?>? = null
    /**
     * Each entry maps the keys name, label_value, type and dom to the field's values.
     */
    private var allDropDownFieldList: MutableList<HashMap<String, String>> = ArrayList()
    private var allDateFieldList: MutableList<HashMap<String, String>> = ArrayList()

    private lateinit var db: DBDynamicForm
    private lateinit var lvDateFields: ListView
    private lateinit var lvDropdownFields: ListView
    private lateinit var llDate: LinearLayout
    private lateinit var llDropDown: LinearLayout
    private lateinit var llPrimaryGrp: LinearLayout
    private lateinit var llSecondaryGrp: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Reads the same key that newInstance writes.
            moduleName = requireArguments().getString("moduleName")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_dashboard_general_setting, container, false)
        this.db = DBDynamicForm.getInstance(activity)
        this.lvDateFields = view.findViewById(R.id.lv_date_fields)
        this.lvDropdownFields = view.findViewById(R.id.lv_dropdown_fields)
        this.llDate = view.findViewById(R.id.llDate)
        this.llDropDown = view.findViewById(R.id.llDropDown)
        this.llPrimaryGrp = view.findViewById(R.id.ll_primary_grp)
        this.llSecondaryGrp = view.findViewById(R.id.ll_secondary_grp)
        this.allDateFieldList = ArrayList()
        this.allDropDownFieldList = ArrayList()
        // Must come after every findViewById above, because getModuleList sets the visibility of
        // llDate and llDropDown and assigns adapters to both lists.
        getModuleList()
        return view
    }


    /**
     * The prompts are chained through dismiss callbacks. If the date group is shown, the primary
     * prompt comes first, and the secondary prompt follows on dismiss if the dropdown group is
     * shown. Otherwise the tour starts at the secondary prompt. clickObj(true) runs only when the
     * secondary prompt is dismissed, so it never fires when the dropdown group is hidden.
     */
    fun primarySecondaryShowcase() {

        if (!this.moduleName.equals("Call") && !this.moduleName.equals("Message")) {
            // isShown is true only when the view and all of its ancestors are visible and attached
            // to a window.
            if (llDate.isShown) {
                AppTourSingleton.showMaterialPromptForRectangle(requireActivity() as Activity, llPrimaryGrp, resources.getString(R.string.ll_primary_grp_Title),
                    resources.getString(R.string.ll_primary_grp_Message), object :AppTourSingleton.Companion.AppTourInterface{
                        override fun onTourDismiss() {
                            if(llDropDown.isShown){
                                AppTourSingleton.showMaterialPromptForRectangle(
                                    (requireActivity() as Activity),
                                    llSecondaryGrp,
                                    resources.getString(R.string.ll_secondary_grp_Title),
                                    resources.getString(R.string.ll_secondary_grp_Message),
                                    object : AppTourSingleton.Companion.AppTourInterface {
                                        override fun onTourDismiss() {
                                            clickObj(true)
                                        }
                                    }
                                )
                            }
                        }
                    })
            }else{
                if(llDropDown.isShown){
                    AppTourSingleton.showMaterialPromptForRectangle(
                        (requireActivity() as Activity),
                        llSecondaryGrp,
                        resources.getString(R.string.ll_secondary_grp_Title),
                        resources.getString(R.string.ll_secondary_grp_Message),
                        object : AppTourSingleton.Companion.AppTourInterface {
                            override fun onTourDismiss() {
                                clickObj(true)
                            }
                        }
                    )
                }
            }
        }
    }

    private fun getModuleList() {
        // Checks the row count first so that an empty table gives an empty list instead of reading
        // the table.
        this.dashboardList = if (db.numberOfRows("dashboard") > 0) db.dashBoard else ArrayList()
        this.allDateFieldList = ArrayList()
        this.allDropDownFieldList = ArrayList()

        // Each element is null-asserted below, so a null entry in the result throws.
        val fieldsDef = db.getFieldDef(this.moduleName)

        for (i in fieldsDef.indices) {
            // A missing key yields "", but a key that is present with a null value makes
            // requireNonNull throw. The same rule applies to options, name and display_label.
            val type = if (fieldsDef[i]!!.containsKey("type"))
                Objects.requireNonNull(fieldsDef[i]!!["type"]).toString()
            else
                ""

            val dom = if (fieldsDef[i]!!.containsKey("options"))
                Objects.requireNonNull(fieldsDef[i]!!["options"]).toString()
            else
                ""

            val name = if (fieldsDef[i]!!.containsKey("name"))
                Objects.requireNonNull(fieldsDef[i]!!["name"]).toString()
            else
                ""

            val label = if (fieldsDef[i]!!.containsKey("display_label")) {
                Objects.requireNonNull(fieldsDef[i]!!["display_label"]).toString()
            } else {
                ""
            }

            // Each field gets a fresh map and lands in at most one list, because "select" and the
            // date types exclude each other.
            val allDropDownFieldDetails = HashMap<String, String>()

            if (type == "select") {
                allDropDownFieldDetails["name"] = name
                allDropDownFieldDetails["label_value"] = label
                allDropDownFieldDetails["type"] = type
                allDropDownFieldDetails["dom"] = dom
                allDropDownFieldList.add(allDropDownFieldDetails)
            }

            // For example, a field named "due_on" of type "date" is added to the date list. A
            // "datetime" field named "created_at" or "updated_at" is left out of both lists.
            if (type == "datetime" || type == "date" || type == "time") {
                if(!name.equals("created_at") && !name.equals("updated_at")){
                    allDropDownFieldDetails["name"] = name
                    allDropDownFieldDetails["label_value"] = label
                    allDropDownFieldDetails["type"] = type
                    allDropDownFieldDetails["dom"] = dom
                    allDateFieldList.add(allDropDownFieldDetails)
                }
            }
        }

        DashboardSettingFieldsActivity.sortByValue(allDateFieldList)
        DashboardSettingFieldsActivity.sortByValue(allDropDownFieldList)

        if (allDateFieldList.size > 0) {
            llDate.visibility = View.VISIBLE
            // The final argument, "date" here and "dropdown" below, is passed to the adapter
            // together with the group's field list.
            val adapter = DynamicDashboardFieldSetAdapter(
                (activity as Activity?),
                this.moduleName,
                allDateFieldList,
                dashboardList,
                "date"
            )
            lvDateFields.adapter = adapter
            Utils.setListViewHeightBasedOnItems(lvDateFields)
        } else {
            llDate.visibility = View.GONE
        }

        if (allDropDownFieldList.size > 0) {
            llDropDown.visibility = View.VISIBLE
            val adapter = DynamicDashboardFieldSetAdapter(
                (activity as Activity?),
                this.moduleName,
                allDropDownFieldList,
                dashboardList,
                "dropdown"
            )
            lvDropdownFields.adapter = adapter
            Utils.setListViewHeightBasedOnItems(lvDropdownFields)
        } else {
            llDropDown.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Reading this before any newInstance call has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var clickObj: (Status: Boolean) -> Unit

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param moduleName       Module whose fields are shown.
         * @param function         Called when the app tour has been dismissed.
         * @return A new instance of fragment DashboardGeneralGrpSettings.
         */
        @JvmStatic
        fun newInstance(
            moduleName: String?,
            function: (Status: Boolean) -> Unit
        ): DashboardGeneralGrpSettings {
            // The function is stored in the companion and not in the arguments Bundle, so it is
            // not kept with the fragment's saved arguments.
            DashboardGeneralGrpSettings.clickObj = function
            val fragment = DashboardGeneralGrpSettings()
            val args = Bundle()
            args.putString("moduleName", moduleName)
            fragment.arguments = args
            return fragment
        }
    }
}
