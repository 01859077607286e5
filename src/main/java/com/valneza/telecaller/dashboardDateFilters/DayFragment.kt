/*
 * Builds a map from filter group names (DAY, WEEK, MONTH, QUARTER, YEAR, CUSTOM) to lists of date
 * filter keys, then shows the one list picked by the page title. newInstance packs the title and
 * dashboard type into the arguments. onCreate reads them and fills the map, so it runs before
 * onCreateView, which hands the chosen list to DateFilterListAdapter. onResume tells that adapter
 * to refresh when the page returns to the foreground.
 */
package com.valneza.telecaller.dashboardDateFilters

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.DateFilterListAdapter
import com.valneza.telecaller.custom.ExpandableHeightListView
import com.valneza.telecaller.singleton.MySharedPreference

class DayFragment : Fragment() {

    private lateinit var myPreference: MySharedPreference
    private var dateFilterListAdapter :DateFilterListAdapter?=null
    private var title : String? = null
    private var dashboardType : String? = null
    /**
     * Insertion-ordered map from group name to filter keys; onCreate rebuilds it, so each fragment
     * instance fills its own entries.
     */
    private var filterlistHashmap: LinkedHashMap<String, List<String>> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(requireActivity())
        // Arguments are absent when the fragment is created without newInstance; title and
        // dashboardType then stay null.
        if (arguments != null) {
            title = requireArguments().getString("pageTitle")
            dashboardType = requireArguments().getString("dashboardType")
        }

        filterlistHashmap= LinkedHashMap()
        var dateFilterForTheDay: MutableList<String> = ArrayList()
        dateFilterForTheDay.add("DATE_TODAY")
        dateFilterForTheDay.add("DATE_YESTERDAY")

        var dateFilterForTheWeek: MutableList<String> = ArrayList()
        dateFilterForTheWeek.add("DATE_LAST_7_DAYS")
        dateFilterForTheWeek.add("DATE_THIS_WEEK")
        dateFilterForTheWeek.add("DATE_LAST_WEEK")

        var dateFilterForTheMonth: MutableList<String> = ArrayList()
        dateFilterForTheMonth.add("DATE_LAST_30_DAYS")
        dateFilterForTheMonth.add("DATE_THIS_MONTH")
        dateFilterForTheMonth.add("DATE_LAST_MONTH")

        var dateFilterForTheQuarter: MutableList<String> = ArrayList()
        dateFilterForTheQuarter.add("DATE_THIS_QUARTER")
        dateFilterForTheQuarter.add("DATE_LAST_QUARTER")

        var dateFilterForTheYear: MutableList<String> = ArrayList()
        dateFilterForTheYear.add("DATE_THIS_YEAR")
        dateFilterForTheYear.add("DATE_LAST_YEAR")
        dateFilterForTheYear.add("DATE_CURRENT_FINANCIAL_YEAR")
        dateFilterForTheYear.add("DATE_PREVIOUS_FINANCIAL_YEAR")

        // Custom start/end date keys depend on the dashboard type
        var dateFilterForTheCustomDate: MutableList<String> = ArrayList()
        // Only these three types add keys. For any other value, or a null dashboardType, the
        // CUSTOM list stays empty; for example "Result" gives the two keys ending in _RESULT.
        when (dashboardType) {
            "Periodic" -> {
                dateFilterForTheCustomDate.add("DATE_CUSTOM_START_DATE_PERIODIC")
                dateFilterForTheCustomDate.add("DATE_CUSTOM_END_DATE_PERIODIC")
            }
            "Result" -> {
                dateFilterForTheCustomDate.add("DATE_CUSTOM_START_DATE_RESULT")
                dateFilterForTheCustomDate.add("DATE_CUSTOM_END_DATE_RESULT")
            }
            "Report" -> {
                dateFilterForTheCustomDate.add("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT")
                dateFilterForTheCustomDate.add("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT")
            }
        }
        filterlistHashmap["DAY"] = dateFilterForTheDay
        filterlistHashmap["WEEK"] = dateFilterForTheWeek
        filterlistHashmap["MONTH"] = dateFilterForTheMonth
        filterlistHashmap["QUARTER"] = dateFilterForTheQuarter
        filterlistHashmap["YEAR"] = dateFilterForTheYear
        filterlistHashmap["CUSTOM"] = dateFilterForTheCustomDate
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val fragmentRootView = inflater.inflate(R.layout.fragment_day, container, false)

        // FLAG_SECURE is set on the host activity's window, so it covers the whole activity, and
        // nothing here clears it when the preference is false.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED"))
        {
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        val lvFilters: ExpandableHeightListView = fragmentRootView.findViewById(R.id.lvFilters)
        lvFilters.isExpanded = true
        lvFilters.divider = null
        // The title must match a map key exactly. For example, "WEEK" yields its three keys, while
        // any other title looks up null and the adapter is given null.
        dateFilterListAdapter = DateFilterListAdapter(activity, filterlistHashmap[title],dashboardType)
        lvFilters.adapter = dateFilterListAdapter

        return fragmentRootView
    }

    companion object {
        /**
         * The arguments go into a Bundle so they survive when the platform recreates the fragment,
         * which keeps title and dashboardType readable in onCreate.
         */
        fun newInstance(page: Int, title: String?, dashboardType: String?): DayFragment {
            val fragment = DayFragment()

            val args = Bundle()
            args.putInt("pageNumber", page)
            args.putString("pageTitle", title)
            args.putString("dashboardType", dashboardType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter keeps the list it was given in onCreateView; this call only makes the list
        // view rebind its rows after the page is resumed.
        dateFilterListAdapter?.notifyDataSetChanged()

    }
}
