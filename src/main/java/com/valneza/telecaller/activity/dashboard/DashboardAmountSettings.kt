/*
 * A fragment that lists a module's currency fields, or shows a warning placeholder when there are
 * none. newInstance puts the module name in the fragment arguments but keeps the field list in a
 * companion property shared by every instance. onCreate reads the name back, and onCreateView
 * sorts the shared list and binds it to the list view. newInstance must therefore run before the
 * view is created, and primarySecondaryShowcase only after it.
 */
package com.valneza.telecaller.activity.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valneza.telecaller.R
import com.valneza.telecaller.dashboardAdapter.DashbaordAmountFieldAdapter
import com.valneza.telecaller.kotlinRoom.AppTourSingleton
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import java.util.ArrayList
import java.util.HashMap

open class DashboardAmountSettings : Fragment() {
    private lateinit var lvCurrencyFields: ListView
    private lateinit var db: DBDynamicForm
    private lateinit var frameEmpty: FrameLayout
    private lateinit var tvEmpty: TextView
    private var moduleName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // moduleName stays null when there are no arguments or no "moduleName" key.
            moduleName = requireArguments().getString("moduleName")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_dashboard_amount_settings, container, false)
        db = DBDynamicForm.getInstance(activity)
        lvCurrencyFields = rootView.findViewById(R.id.lv_currency_fields)
        frameEmpty = rootView.findViewById(R.id.frameEmpty)
        tvEmpty = rootView.findViewById(R.id.tv_empty)
        // With an empty list the warning placeholder is shown and the list view gets no adapter.
        if (allCurrencyFieldList.size <= 0) {
            frameEmpty.visibility = View.VISIBLE
            tvEmpty.setText("No Currency fields configured on Mobile Layout.")
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_warning, 0, 0)
        }
        DashboardSettingFieldsActivity.sortByValue(allCurrencyFieldList)
        if (allCurrencyFieldList.size > 0) {
            val adapter = DashbaordAmountFieldAdapter(
                activity,
                moduleName,
                allCurrencyFieldList
            )
            lvCurrencyFields.adapter = adapter
            // Runs after the adapter is set, since the height comes from the list's items.
            Utils.setListViewHeightBasedOnItems(lvCurrencyFields)
        }
        return rootView
    }

    fun primarySecondaryShowcase() {
        // Needs onCreateView to have run first, or reading the lateinit lvCurrencyFields throws.
        // Dismissing the prompt does nothing.
        AppTourSingleton.showMaterialPromptForRectangle(requireActivity(), lvCurrencyFields, resources.getString(R.string.ll_currency_grp_Title), resources.getString(R.string.ll_currency_grp_Message), object : AppTourSingleton.Companion.AppTourInterface {
            override fun onTourDismiss() {
            }

        })
    }

    companion object {
        /**
         * A single list for the whole class, so each newInstance call replaces the list seen by
         * every instance, including ones already created.
         */
        private var allCurrencyFieldList: List<HashMap<String, String>> = ArrayList()

        @JvmStatic
        fun newInstance(moduleName: String?,
                        allCurrencyFieldListData: @JvmSuppressWildcards List<HashMap<String, String>>): DashboardAmountSettings {
            // The list is held by reference and is not put in the Bundle.
            allCurrencyFieldList = allCurrencyFieldListData
            val fragment = DashboardAmountSettings()
            val args = Bundle()
            args.putString("moduleName", moduleName)
            fragment.setArguments(args)
            return fragment
        }
    }
}
