/*
 * Runs a text search across a set of selected modules through GlobalSearchAPI and shows the hits
 * as one tab per module, with a side column of first letters that jumps the list to the first
 * matching record. The search box in the options menu feeds onQueryTextSubmit, which normalises
 * the text and calls searchByModule. The JSON reply is parsed into the parallel lists parentItems
 * and childItems plus alphabeticMap, tabs are added, and selecting a tab passes its index to
 * calledMainAdapter to bind the list and letter column. The module set is saved in preferences as
 * numbered keys written by the selection dialog and read back by getModuleArray, and
 * getModuleKeyForAPIRequest turns it into the key list in arrayModules. clearData resets lists,
 * tabs and adapters before a new search or when the box is emptied.
 */
package com.valneza.telecaller.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.valneza.telecaller.APIServices.GlobalSearchAPI
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.GlobalSearchAdapter
import com.valneza.telecaller.calllogs.MovableFloatingActionButton
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.dialer.DialActivity
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Expects myPreference, globalSearchAPI and db from onCreate before onCreateView runs, since view
 * setup reads preferences and the module lists; the search views are bound in onCreateView, so
 * listener, searchByModule and clearData must not run before it.
 */
class GlobalSearchFragment : Fragment() {

    private lateinit var myPreference: MySharedPreference
    private lateinit var globalSearchAPI: GlobalSearchAPI
    /**
     * Record list for the selected tab; its adapter is replaced on each tab selection.
     */
    lateinit var globalList: ListView
    private lateinit var textViewEmptySearch: TextView
    /**
     * Column of first letters for the selected tab, backed by customAdapter.
     */
    private lateinit var alphabeticListView: RecyclerView
    private lateinit var tabLayout: TabLayout
    /**
     * Caller tag from the arguments; handed to every GlobalSearchAdapter, and with the value
     * BWFromCRMNew it makes the menu submit the passed query at once.
     */
    private var from = "MainActivity"
    /**
     * Current query text; updated on every keystroke and on submit, and reused by refresh and by
     * the module dialog to run the search again.
     */
    private var search = ""
    /**
     * Module keys sent with each request; when empty, searchByModule shows a warning instead of
     * calling the API.
     */
    private var arrayModules = ArrayList<String>()
    /**
     * Letter-to-index map of the module being parsed; a new one is made per module so each module
     * keeps its own.
     */
    private lateinit var alphabeticList: LinkedHashMap<String, Int>
    private lateinit var arrayListMap: ArrayList<HashMap<String, String>>
    private lateinit var simpleAdapterMultiSelect: SimpleAdapterMultiSelect
    private lateinit var checkboxAll: CheckBox
    private lateinit var db: DBDynamicForm
    /**
     * Maps each module name from the reply to its letter map; calledMainAdapter looks it up by the
     * tab's module_name.
     */
    private lateinit var alphabeticMap: HashMap<String, LinkedHashMap<String, Int>>
    /**
     * One entry per module in reply order, each holding only module_name; index i matches tab i
     * and childItems[i].
     */
    private var parentItems: ArrayList<HashMap<String, String>> = ArrayList()
    /**
     * Records per module, parallel to parentItems: childItems[i] is the row list shown when tab i
     * is selected.
     */
    private var childItems: ArrayList<ArrayList<HashMap<String, String>>> = ArrayList()
    private var adapter: GlobalSearchAdapter? = null
    private lateinit var customAdapter: CustomAdapter
    /**
     * Scratch list filled by checkAllOrNot, one entry per module row, true where selected is
     * "true".
     */
    private lateinit var booleans: ArrayList<Boolean>
    private lateinit var mViewPager: ViewPager
    private lateinit var swipeContainer : SwipeRefreshLayout
    private lateinit var tvCount: TextView
    private lateinit var mSearchView: SearchView
    private lateinit var tabCard: MaterialCardView

    /**
     * Closes the soft keyboard only when the input method is active and some view holds focus,
     * because the window token is taken from that focused view.
     */
    private fun hideSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive && activity.currentFocus != null) {
            imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Steps run in order inside one try: if a lateinit such as alphabeticMap or customAdapter has
     * not been set yet (no search or tab shown so far), the exception stops the remaining steps
     * and is only printed. Lists are emptied in place, so an adapter still holding them sees empty
     * data.
     */
    fun clearData() {
        try {
            parentItems.clear()
            childItems.clear()
            displayCount(0)
            tvCount.visibility = View.GONE
            tabCard.visibility = View.GONE
            adapter?.clear()
            adapter?.notifyDataSetChanged()
            // Removing tabs here keeps tab indexes aligned with the parentItems list rebuilt by
            // the next search.
            tabLayout.removeAllTabs()
            alphabeticMap.clear()
            customAdapter.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs before onCreateView; applies the stored theme before any view is inflated and reads the
     * optional search and from arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(activity)
        activity?.setTheme(myPreference.getDataInt("Theme"))
        globalSearchAPI = GlobalSearchAPI().getInstance(requireActivity() as Context)
        db = DBDynamicForm.getInstance(activity)

        val bundle = this.arguments
        if (bundle != null) {
            if (!bundle.isEmpty) {
                // A missing key gives the text "null" rather than an empty string, because
                // toString is called on a null String; the module dialog later excludes that text
                // before searching again.
                search = bundle.getString("search").toString()
                from = bundle.getString("from").toString()
            }
        }
    }

    /**
     * Shows the number of records in the selected tab; tvCount must already be bound by
     * onCreateView.
     */
    fun displayCount(count: Int) {
        tvCount.text = count.toString()
    }

    /**
     * Binds views, styles tabs with the stored primary colour, installs the options menu that
     * holds the search box, and wires the tab listener that shows each module's records.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View =inflater.inflate(R.layout.fragment_globalsearch, container, false)
        // FLAG_SECURE keeps the window content out of screenshots and the recent-apps preview
        // while this preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")){
            if (activity != null){
                requireActivity().window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        tvCount = v.findViewById(R.id.tv_count)
        textViewEmptySearch  = v.findViewById(R.id.empty_search_textview)
        globalList = v.findViewById(R.id.global_list)
        alphabeticListView = v.findViewById(R.id.alphabetic_listview)
        mViewPager = v.findViewById(R.id.viewpager) as ViewPager
        tabLayout = v.findViewById(R.id.tab_layout1)
        // Unselected tab text is black; selected text and the indicator take the stored primary
        // colour.
        tabLayout.setTabTextColors(
            ContextCompat.getColor(
                requireActivity(), R.color.black), ContextCompat.getColor(
                requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(requireActivity(),
            myPreference.getDataInt("THEME_COLOR_PRIMARY"))
        )
        tabCard = v.findViewById(R.id.tab_card)
        swipeContainer = v.findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        // Pull-to-refresh starts disabled; the listener below only has effect once the layout is
        // enabled.
        swipeContainer.isRefreshing = false
        swipeContainer.isEnabled = false
        swipeContainer.setOnRefreshListener {
            // Reloads only when the list is at its top: offset = first visible row index × row
            // height minus the first child's top, e.g. row 0 with top 0 gives 0.
            val firstChild = globalList.getChildAt(0)
            val scrollY = -firstChild.top + globalList.firstVisiblePosition * firstChild.height
            if (scrollY == 0) {
                onItemsLoadComplete()
            }
        }

        // Loads the saved module selection (every module selected when nothing or a zero count is
        // saved) and keeps only the keys marked "true" for the first request.
        arrayModules = getModuleKeyForAPIRequest(getModuleArray(""))
        val myFab = v.findViewById<MovableFloatingActionButton>(R.id.fabMoveable)
        myFab.setCoordinatorLayout(myFab.getLayoutParams() as CoordinatorLayout.LayoutParams)
        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
            // Replaces whatever the host menu held with the accounts menu, hides its default
            // search item and shows the module picker and the search box item.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.clear()
                menuInflater.inflate(R.menu.accounts, menu)
                menu.findItem(R.id.action_search).isVisible = false
                val item2: MenuItem = menu.findItem(R.id.module_select).setVisible(true)
                val item: MenuItem = menu.findItem(R.id.apply_basic_search).setVisible(true)
                if (activity != null) {
                    // The search box item's action view drives searching through listener; its
                    // searchable info comes from the host activity's component.
                    mSearchView = item.actionView as SearchView
                    val manager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
                    mSearchView.queryHint = "Search"
                    mSearchView.maxWidth = Integer.MAX_VALUE
                    mSearchView.setSearchableInfo(manager.getSearchableInfo(requireActivity().componentName))
                    mSearchView.setOnQueryTextListener(listener)
                    mSearchView.context.resources.getIdentifier("android:id/search_plate", null, null)
                }
                // When opened with a query and this from value, setQuery with submit true calls
                // onQueryTextSubmit straight away, so the search runs without user input.
                if (search.isNotEmpty() && from == "BWFromCRMNew"){
                    mSearchView.setQuery(search, true)
                    mSearchView.isIconified = false
                }
                // The picker opens the module dialog and then returns false, leaving the click
                // unconsumed by this listener.
                item2.setOnMenuItemClickListener {
                    moduleSelectionPOP()
                    false
                }
            }

            // Returns false so no menu item is handled here; the picker uses its own click
            // listener.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {

                return false
            }
        }, viewLifecycleOwner)
        // The dial button is made visible only when one of these two preferences is true;
        // otherwise it keeps the layout's visibility.
        if (myPreference.getBooleanData("IS_SYNAPSE_CALLING_ENABLED") || myPreference.getBooleanData(
                "tele_crm"
            )
        ) {
            myFab.visibility = View.VISIBLE
        }

        myFab.setOnClickListener {
            val intent = Intent(activity, DialActivity::class.java)
            startActivity(intent)
        }

        try {
            // The empty-state text with its search icon stays visible until a search starts; if
            // styling fails it is still made visible.
            textViewEmptySearch.visibility =View.VISIBLE
            textViewEmptySearch.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, R.drawable.ic_document_search, 0, 0
            )
            textViewEmptySearch.compoundDrawablePadding = 10
        } catch (e: Exception) {
            e.printStackTrace()
            textViewEmptySearch.visibility = View.VISIBLE
        }
        // Tab selection is the only path that binds records to globalList; TabLayout selects the
        // first tab it receives, so adding tabs after a search also shows the first module.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // tab.position indexes both parentItems and childItems, which is why tabs are
                // added in the same order as the parsed modules.
                calledMainAdapter(
                    parentItems,
                    childItems,
                    parentItems[tab.position]["module_name"].toString(),
                    tab.position
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        return v
    }
    /**
     * Search box callbacks: submit starts a new search, while emptying the box resets the screen.
     */
    val listener: SearchView.OnQueryTextListener = object: SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            // Example: "98 7654 3210" is 12 characters and matches Patterns.PHONE, so all spaces
            // are stripped to "9876543210"; shorter input or text that is not a phone number keeps
            // only the trimmed form. The length test uses the untrimmed query.
            search = query.trim()
            if (query.length >= 10){
                if (Patterns.PHONE.matcher(query).matches()){
                    search = query.replace("\\s+".toRegex(), "").trim()
                }
            }
            // Results are cleared only when something is shown, so an empty screen skips
            // clearData.
            if (parentItems.size > 0 || childItems.size > 0){
                clearData()
            }
            textViewEmptySearch.visibility = View.GONE
            // The shortcut flag is reset to false on every submit and whenever the box is emptied.
            myPreference.saveBooleanData("GLOBAL_SEARCH_SHORTCUT", false)
            // A query of only spaces trims to empty and sends no request.
            if (search.isNotEmpty()){
                searchByModule(search)
            }
            // Returning false lets the SearchView also apply its default submit handling.
            return false
        }
        override fun onQueryTextChange(newText: String): Boolean {
            // Every keystroke updates search, but only an empty box triggers work: it clears
            // results and shows the empty-state text again.
            search = newText
            if (search == "") {
                myPreference.saveBooleanData("GLOBAL_SEARCH_SHORTCUT", false)
                if (parentItems.size > 0 ||  childItems.size > 0){
                    clearData()
                }
                textViewEmptySearch.visibility = View.VISIBLE
            }
            return false
        }
    }

    /**
     * Sends one request for query over every key in arrayModules and rebuilds the tabs from the
     * reply; query must be non-null. A progress dialog is shown first, and every reply handled
     * while the fragment is attached dismisses it before any message appears.
     */
    fun searchByModule(query: String?) {
        textViewEmptySearch.visibility = View.GONE
        if (arrayModules.isNotEmpty()){
            AlertDialogCustom.showProgressDialog(activity as Context?, "Loading Records ...")
            if (activity != null) {
                val currentActivity = activity ?: return
                // Both callbacks check activity first, since the reply can arrive after the
                // fragment is detached, and then move their work to the UI thread where views may
                // be changed.
                globalSearchAPI.getGlobalSearch(currentActivity, query!!, arrayModules, object: GlobalSearchAPI.VolleyResponseListener{
                    override fun onResponse(response: String) {
                        if(activity != null) {
                            activity!!.runOnUiThread {
                                // An empty body or the literal text "null" is treated as an empty
                                // response.
                                if (response.isNotEmpty() && response != "null") {
                                    try {
                                        val jsonObject = JSONObject(response)
                                        // The status is compared with the Integer 200, so it must
                                        // parse as a JSON number; any other value, including the
                                        // string "200", takes the error branch below.
                                        if (jsonObject["status"] == 200) {
                                            // A 200 reply can still carry error_message; it is
                                            // shown as a warning and nothing is parsed.
                                            if (jsonObject.has("error_message")) {
                                                tvCount.visibility = View.GONE
                                                AlertDialogCustom.dismissDialog(activity as Context?)
                                                AlertDialogCustom.showDialog(
                                                    activity as Context?, activity!!.resources.getString(R.string.warning),
                                                    jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE"
                                                )
                                                return@runOnUiThread
                                            }
                                            // Fresh lists rather than clear(), so adapters built
                                            // from the previous reply keep their own data until
                                            // replaced.
                                            parentItems = ArrayList()
                                            childItems = ArrayList()
                                            alphabeticMap = HashMap()
                                            val count = jsonObject.getInt("count")
                                            val jsonArray : JSONArray = jsonObject.getJSONArray("result")
                                            if (count > 0) {
                                                textViewEmptySearch.visibility = View.GONE
                                                val size = jsonArray.length()
                                                for (i in 0 until size) {
                                                    val parentHashMap = HashMap<String, String>()
                                                    val jsons = jsonArray.getJSONObject(i)
                                                    // Each result item names a module and carries its
                                                    // records; one parentItems entry and one childItems
                                                    // list are made per item, in reply order.
                                                    val parentKey = jsons.getString("name")
                                                    parentHashMap["module_name"] = parentKey
                                                    // records is read as text and parsed again, so it
                                                    // may arrive either as a JSON array or as a string
                                                    // holding one.
                                                    val child = jsons.getString("records")
                                                    val jsonArr = JSONArray(child)
                                                    val childArrayList = ArrayList<HashMap<String, String>>()
                                                    alphabeticList = LinkedHashMap<String, Int>()
                                                    val sizeData = jsonArr.length()
                                                    for (j in 0 until sizeData) {
                                                        val jsonArr2 = jsonArr.getJSONObject(j)
                                                        val childHashMap = HashMap<String, String>()
                                                        // Each record field is expected to be a JSON object
                                                        // describing the value; a field whose value cannot
                                                        // be parsed as an object throws, and the outer catch
                                                        // skips that field, leaving it out of childHashMap.
                                                        val key = jsonArr2.keys()
                                                        while (key.hasNext()) {
                                                            val keys = key.next()
                                                            try {
                                                                val childKey = jsonArr2.getString(keys)
                                                                val childJson = JSONObject(childKey)
                                                                val objKey = childJson.keys()
                                                                while (objKey.hasNext()) {
                                                                    val objKeys = objKey.next()
                                                                    try {
                                                                        val childKeyJson = childJson.getString(objKeys)
                                                                        // The parse works as a test: inner entries that are
                                                                        // themselves objects are ignored, and only plain
                                                                        // values reach the catch below.
                                                                        JSONObject(childKeyJson)
                                                                    } catch (e: Exception) {
                                                                        // Plain (non-object) values are stored on the record
                                                                        if (keys == "sub_title") {
                                                                            // Example: sub_title holding
                                                                            // {"name":"Phone","value":"123"} is stored as "Phone
                                                                            // 123".
                                                                            val str = (((childJson["name"].toString() + " ") + childJson["value"].toString()))
                                                                            childHashMap[keys] = str
                                                                        } else if (objKeys == "value") {
                                                                            childHashMap[keys] = childJson.getString(objKeys)
                                                                            if (keys == "name") {
                                                                                // The first letter of the upper-cased name feeds the
                                                                                // letter column, keeping only its first occurrence.
                                                                                // Example: names "alpha", "apple", "beta" at records
                                                                                // 0 to 2 give A→0 and B→2, in the order first seen.
                                                                                val data = childJson.getString(objKeys).uppercase(
                                                                                    Locale.getDefault())
                                                                                if (!alphabeticList.containsKey(data[0].toString())) {
                                                                                    alphabeticList[data[0].toString()] = j
                                                                                }
                                                                            }
                                                                        } else {
                                                                            childHashMap[keys] = ""
                                                                        }
                                                                    }
                                                                }
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                            }
                                                        }
                                                        // Every record is added even when no field was
                                                        // stored, so list row j matches record j of the
                                                        // reply and the letter indexes point at the right
                                                        // rows.
                                                        childArrayList.add(childHashMap)
                                                    }
                                                    alphabeticMap[parentKey] = alphabeticList
                                                    childItems.add(childArrayList)
                                                    parentItems.add(parentHashMap)
                                                }
                                                // The tab strip is shown whenever count is positive,
                                                // even if no module was parsed.
                                                tabCard.visibility = View.VISIBLE
                                                if (parentItems.size > 0 && childItems.size > 0 && activity != null) {
                                                    for (i in parentItems.indices) {
                                                        val tab = tabLayout.newTab()
                                                        // Tabs are labelled with the module's plural name
                                                        // from the local database, looked up by the module
                                                        // name from the reply.
                                                        tab.text = db.getModuleName(
                                                            parentItems[i]["module_name"] as String, "module_name", "module_plural")
                                                        tabLayout.addTab(tab)
                                                    }
                                                    if (childItems.size > 0) {
                                                        mViewPager.offscreenPageLimit = childItems.size
                                                    }
                                                    AlertDialogCustom.dismissDialog(activity as Context?)
                                                } else {
                                                    // Reached when count is positive but the result
                                                    // array yields no modules.
                                                    AlertDialogCustom.showDialog(
                                                        activity as Context?,
                                                        "",
                                                        "Sorry! No Results were found for '$search'.",
                                                        "MESSAGE_WARNING_TYPE"
                                                    )
                                                    displayCount(0)
                                                }
                                            } else {
                                                // A count of zero or less: earlier results are
                                                // removed only if any are still shown.
                                                if (tabLayout.tabCount > 0 || parentItems.size > 0 || childItems.size > 0) {
                                                    clearData()
                                                }
                                                AlertDialogCustom.showDialog(
                                                    activity as Context?,
                                                    "Alert!",
                                                    "Sorry! No Results were found for '$search'.",
                                                    "MESSAGE_WARNING_TYPE"
                                                )
                                            }
                                            // Dismisses the progress dialog for every 200 reply
                                            // without error_message; the earlier dismiss in the
                                            // results branch repeats it.
                                            AlertDialogCustom.dismissDialog(activity as Context?)
                                        }else{
                                            AlertDialogCustom.dismissDialog(activity as Context?)
                                            // Any other status is shown as the dialog title with
                                            // the generic error text.
                                            AlertDialogCustom.showDialog(
                                                activity as Context?, jsonObject["status"].toString(),
                                                resources.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
                                            return@runOnUiThread
                                        }
                                    } catch (e: JSONException) {
                                        // A body that is not valid JSON, or lacks status, count or
                                        // result, ends here with the catch-all error message.
                                        e.printStackTrace()
                                        AlertDialogCustom.dismissDialog(activity as Context?)
                                        AlertDialogCustom.showDialog(
                                            activity as Context?, getString(R.string.error),
                                            getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                                        return@runOnUiThread
                                    }
                                } else {
                                    AlertDialogCustom.dismissDialog(activity as Context?)
                                    AlertDialogCustom.showDialog(activity as Context?, resources.getString(
                                        R.string.error), resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                                    return@runOnUiThread
                                }
                            }
                        }
                    }

                    override fun onError(message: String) {
                        if (activity != null){
                            activity!!.runOnUiThread {
                                // Network or server failure: hides the record count and passes the
                                // message to APIErrorHandling for display.
                                tvCount.visibility = View.GONE
                                AlertDialogCustom.dismissDialog(context)
                                APIErrorHandling.displayHttpErrorHandling(activity as Context?, message)
                            }
                        }
                    }
                })
            }
        } else {
            // With no module selected no request is made, only a warning.
            AlertDialogCustom.showDialog(
                activity as Context?,
                "Alert",
                getString(R.string.Select_at_list_one_Module),
                "MESSAGE_ERROR_TYPE"
            )
        }
    }

    /**
     * Binds the records of module index to globalList and rebuilds the letter column from
     * alphabeticMap[module_name]; called from the tab listener with the tab's position, so index
     * must be within childItems. The full parentItems list is passed along with the one child
     * list.
     */
    fun calledMainAdapter(
        parentItems: ArrayList<HashMap<String, String>>,
        childItems: ArrayList<ArrayList<HashMap<String, String>>>,
        module_name: String,
        index: Int
    ) {
        if (activity != null) {
            globalList.isFastScrollEnabled = true
            adapter = GlobalSearchAdapter(
                requireActivity() as Activity,
                parentItems,
                childItems[index],
                from,
                module_name,
                alphabeticMap
            )
            globalList.adapter = adapter
            adapter?.notifyDataSetChanged()
            tvCount.visibility = View.VISIBLE
            // The count covers this tab only, e.g. 14 for a module with 14 hits.
            displayCount(childItems[index].size)

            val alphabeticList = alphabeticMap[module_name]
            // A module without any letter entry gets an empty column.
            var set: ArrayList<String> = ArrayList()
            if (alphabeticList != null) {
                set = ArrayList(alphabeticList.keys)
            }
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            alphabeticListView.layoutManager = layoutManager
            // A new letter adapter per tab; clearData later empties this copied letter list, not
            // the map held in alphabeticMap.
            customAdapter = CustomAdapter(
                requireActivity() as Context,
                set, alphabeticList, object : OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        if (set.isNotEmpty() && alphabeticList!!.isNotEmpty()) {
                            // Tapping a letter jumps the list to that letter's first record.
                            // Example: letters [A, B] with A→0 and B→2; tapping position 1 selects
                            // row 2.
                            globalList.setSelection(alphabeticList[set[position]]!!.toInt())
                        }
                    }
                })
            alphabeticListView.adapter = customAdapter
            customAdapter.notifyDataSetChanged()
        }
    }

    /**-------------------Shows the module selection popup----------------------*/
    private fun moduleSelectionPOP() {
        // Each opening rebuilds rows from the saved selection, so ticks changed in a cancelled
        // dialog are dropped.
        this.arrayListMap = getModuleArray("")

        val inflater = LayoutInflater.from(requireActivity() as Context?)
        val subView = inflater.inflate(R.layout.global_search_module_selection_list, null)
        val v_glist = subView.findViewById<ListView>(R.id.list)
        // checkboxAll must be bound before the adapter is built, because the adapter's init calls
        // setCheckOnSelectAllCheckBox, which writes to it.
        checkboxAll = subView.findViewById(R.id.ch_all)
        val cancel = subView.findViewById<Button>(R.id.btncancel)
        val done = subView.findViewById<Button>(R.id.btnDone)
        val inputSearch = subView.findViewById<EditText>(R.id.inputSearch)
        if (activity != null) {
            val requireActivity = requireActivity() as Context
            cancel.setTextColor(ContextCompat.getColor(requireActivity, myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            val requireActivity1 = requireActivity() as Context
            done.setTextColor(ContextCompat.getColor(requireActivity1, myPreference.getDataInt("THEME_COLOR_PRIMARY")))
        }
        // Requires an attached activity; with none the !! throws.
        simpleAdapterMultiSelect = activity?.let {
            SimpleAdapterMultiSelect(it, arrayListMap)
        }!!
        v_glist.adapter = simpleAdapterMultiSelect

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(requireActivity().resources.getString(R.string.select_arg, "Modules"))
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setView(subView)
        val dialog = builder.create()
        inputSearch.hint = requireActivity().resources.getString(R.string.search_With_arg, "Module")
        // Select-all rebuilds the list from getModuleArrayData with every module set to the same
        // flag, replacing the per-module choices; these rows come in source order rather than
        // sorted by title.
        checkboxAll.setOnClickListener {
            arrayListMap = if (checkboxAll.isChecked) {
                getModuleArrayData("true")
            } else {
                getModuleArrayData("false")
            }
            simpleAdapterMultiSelect = SimpleAdapterMultiSelect(requireActivity() as Context, arrayListMap)
            v_glist.adapter = simpleAdapterMultiSelect
            if (!dialog.isShowing) {
                dialog.show()
            }
            adapter?.notifyDataSetChanged()
        }
        // Filters the module list as the user types
        inputSearch.addTextChangedListener(object : TextWatcher {
            // Typing hides select-all while a filter is active; afterTextChanged shows it again
            // once the box is empty. The filter always runs against the adapter's full list.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    checkboxAll.visibility = View.GONE
                }
                simpleAdapterMultiSelect.getFilter().filter(inputSearch.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    checkboxAll.visibility = View.VISIBLE
                }
            }
        })
        cancel.setOnClickListener { dialog.dismiss() }
        done.setOnClickListener {
            // The full unfiltered list is read, so modules hidden by the current filter keep their
            // flags; the row maps are shared with the filtered view, so ticks made while filtering
            // are included.
            val arrayList_prev = simpleAdapterMultiSelect.getSelectActorList1()
            booleans = checkAllOrNot(arrayList_prev)
            // At least one module must be ticked; otherwise nothing is saved and a warning toast
            // appears.
            if (booleans.contains(true)) {
                arrayModules = getModuleKeyForAPIRequest(arrayList_prev)
                if (arrayModules.size > 0) {
                    val size = arrayList_prev.size
                    // Saved as a count plus three numbered keys per row, in this list's order;
                    // getModuleArray reads them back by index up to the saved count, so entries
                    // left over from a longer earlier save are not read. Example: 3 modules give
                    // count "3" and keys suffixed 0, 1 and 2.
                    myPreference.saveData("global_search_module_selected_Count", size.toString())
                    for (i in 0 until size) {
                        val data = arrayList_prev[i]
                        myPreference.saveData(
                            "global_search_module_title" + i,
                            data["module_title"] as String?
                        )
                        myPreference.saveData(
                            "global_search_module_key" + i,
                            data["module_key"] as String?
                        )
                        myPreference.saveData(
                            "global_search_selected_module" + i,
                            data["selected"] as String?
                        )
                    }
                    dialog.dismiss()
                    // Runs the current query again with the new module set; the text "null" from a
                    // missing argument is excluded.
                    if (search.isNotEmpty() && !search.equals("null")) {
                        clearData()
                        searchByModule(search)
                    }
                }
            } else {
                ToastMsgCustom.ShowWarningMsg(
                    activity as Context?,
                    getString(R.string.Select_at_list_one_Module)
                )
            }
        }
        dialog.show()
    }

    /**-------------------Get All Modules Array----------------------*/
    fun getModuleArray(check: String): ArrayList<HashMap<String, String>> {
        // Merges the saved selection into the current module list: with a saved count above zero
        // every module starts unselected, and each saved key p sets its module's flag to the saved
        // value, so modules unknown to the last save stay unselected. Without a saved count, or
        // with zero, every module gets check, or "true" when check is empty.
        var arrayList: ArrayList<HashMap<String, String>>
        val key = "global_search_module_selected_Count"
        // getData must not return null for this key, or the !! throws.
        val previousModeleArrayListCount = myPreference.getData(key)!!
        if (previousModeleArrayListCount.isNotEmpty()) {
            val count = previousModeleArrayListCount.toInt()
            arrayList = getModuleArrayData("false")
            if (count > 0) {
                for (p in 0 until count) {
                    for (i in arrayList.indices) {
                        // Example: saved count 2 with keys [leads, contacts] and flags [true,
                        // false], over modules accounts, contacts and leads, gives leads true and
                        // the other two false.
                        if (myPreference.getData("global_search_module_key" + p) == arrayList[i]["module_key"]) {
                            if (myPreference.getData("global_search_selected_module" + p) == "true") {
                                arrayList[i]["selected"] = "true"
                            } else {
                                arrayList[i]["selected"] = "false"
                            }
                        }
                    }
                }
            } else {
                var x = check
                if (check.isEmpty()) {
                    x = "true"
                }
                arrayList = getModuleArrayData(x)
            }
        } else {
            var x = check
            if (check.isEmpty()) {
                x = "true"
            }
            arrayList = getModuleArrayData(x)
        }
        // Rows are ordered with Utility.MapComparator on module_title, which also sets the order
        // used by the next save.
        Collections.sort(arrayList, Utility.MapComparator("module_title"))
        return arrayList
    }

    /**
     * Builds one row per known module, each flagged with check. Names come from the JSON array
     * stored under global_search_module_list or, when that is absent or empty, from the database
     * dashboard rows; each is resolved through getModules against db.getModuleNameAll(true), and
     * names that resolve to an empty map are dropped.
     */
    fun getModuleArrayData(check: String): ArrayList<HashMap<String, String>> {
        val arrayList = ArrayList<HashMap<String, String>>()
        val moduleName = myPreference.getData("global_search_module_list")

        val moduleNameAll = db.getModuleNameAll(true)

        if (moduleName != null && moduleName.isNotEmpty()) {
            try {
                val jsonArray = JSONArray(moduleName)
                var i = 0
                val size = jsonArray.length()
                while (i < size) {
                    val modules = getModules(
                        moduleNameAll!!,
                        jsonArray.get(i).toString(),
                        check
                    )
                    if (modules.isNotEmpty()) {
                        arrayList.add(modules)
                    }
                    i++
                }
            } catch (e: Exception) {
                // A stored list that is not valid JSON stops the loop; rows built before the error
                // are still returned.
                e.printStackTrace()
            }
        } else {
            val dashboard = db.dashBoard
            var i = 0
            val size = dashboard.size
            while (i < size) {
                val modules: HashMap<String, String> = getModules(
                    moduleNameAll!!,
                    dashboard[i]["module_name"].toString(),
                    check
                )
                if (modules.isNotEmpty()) {
                    arrayList.add(modules)
                }
                i++
            }
        }
        return arrayList
    }

    /**
     * Returns title, key and flag for module_name when it appears in allModuleList and its plural
     * title from the database is non-empty; otherwise an empty map, which callers treat as not
     * found. The title lookup runs for each matching entry.
     */
    fun getModules(allModuleList: ArrayList<HashMap<String, String>>, module_name: String, check: String): HashMap<String, String> {
        var arrayList = HashMap<String, String>()
        var i = 0
        val size = allModuleList.size
        while (i < size) {
            if (allModuleList[i]["module_name"] == module_name) {
                val moduleTitle = db.getModuleName(module_name, "module_name", "module_plural")
                arrayList = HashMap()
                if (moduleTitle!!.isNotEmpty()) {
                    arrayList["module_title"] = moduleTitle
                    arrayList["module_key"] = module_name
                    arrayList["selected"] = check
                }
            }
            i++
        }
        return arrayList
    }

    /**-------------------Collects the keys of the selected modules for the API request----------------------*/
    fun getModuleKeyForAPIRequest(arrayList_previous: ArrayList<HashMap<String, String>>): java.util.ArrayList<String> {
        // Also replaces the arrayModules field with the new list, so callers that assign the
        // result to arrayModules hold the same object. Only rows whose selected is exactly "true"
        // count, e.g. flags true, false, true give two keys.
        arrayModules = java.util.ArrayList<String>()
        var i = 0
        val sizeInner = arrayList_previous.size
        while (i < sizeInner) {
            if ("true" == arrayList_previous[i]["selected"]) {
                val module_key = arrayList_previous[i]["module_key"]
                arrayModules.add(module_key.toString())
            }
            i++
        }
        return arrayModules
    }

    /**
     * Row adapter for the module dialog. Being inner, it uses the fragment's activity for
     * inflation and its checkboxAll through setCheckOnSelectAllCheckBox. selectActorList is the
     * list on screen and may be a filtered subset; arrayListAll and arrayListAll_final keep the
     * list given at construction.
     */
    inner class SimpleAdapterMultiSelect(
        val context: Context,
        var selectActorList: java.util.ArrayList<HashMap<String, String>>
    ) :
        BaseAdapter(), Filterable {
        private val myFilter: Filter

        init {
            myFilter = object : Filter() {
                // Empty text restores the full list; otherwise matching is a case-insensitive
                // substring test on module_title, e.g. "le" keeps both Leads and Sales.
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val filterResults = FilterResults()
                    if (constraint.isNullOrEmpty()) {
                        filterResults.values = arrayListAll_final
                        filterResults.count = arrayListAll_final.size
                    } else {
                        val text = constraint.toString().lowercase(Locale.getDefault())
                        val filtered = java.util.ArrayList<HashMap<String, String>>()
                        for (item in arrayListAll_final) {
                            if (item["module_title"].toString().lowercase(Locale.getDefault()).contains(text)) {
                                filtered.add(item)
                            }
                        }
                        filterResults.values = filtered
                        filterResults.count = filtered.size
                    }
                    return filterResults
                }

                @Suppress("UNCHECKED_CAST")
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // Falls back to the full list when the results carry no list.
                    selectActorList = results?.values as? java.util.ArrayList<HashMap<String, String>> ?: arrayListAll_final
                    notifyDataSetChanged()
                }
            }
            // Sets select-all from the rows at construction: ticked only when no row is false, so
            // checkboxAll must already be bound.
            setCheckOnSelectAllCheckBox(selectActorList)
        }

        override fun getCount(): Int {
            return selectActorList.size
        }

        override fun getItem(position: Int): HashMap<String, String> {
            return selectActorList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycles rows when convertView is given; listeners are set again on each bind so they
         * act on the current row's map.
         */
        override fun getView(
            position: Int,
            convertView1: View?,
            parent: ViewGroup
        ): View {
            var convertView = convertView1
            if (convertView == null) {
                val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(
                    R.layout.spinner_rows_multi_select_rightside,
                    parent, false
                )
            }
            val data = selectActorList[position]
            val c_name = convertView!!.findViewById<TextView>(R.id.titleView)
            val s_name = convertView.findViewById<TextView>(R.id.subtitleView)
            val checkbox_searchable = convertView
                .findViewById<CheckBox>(R.id.checkbox_select)
            val relative_searchable = convertView
                .findViewById<RelativeLayout>(R.id.relative_module)
            c_name.text = data["module_title"]
            s_name.visibility = View.GONE
            checkbox_searchable.isChecked = "true" == data["selected"]
            // Tapping the row flips the flag, while tapping the box copies its new checked state.
            // Both update the map shared with the full list and then recompute select-all from the
            // rows currently shown.
            relative_searchable.setOnClickListener {
                if (java.lang.Boolean.parseBoolean(data["selected"])) {
                    data["selected"] = "false"
                    checkbox_searchable.isChecked = false
                } else {
                    data["selected"] = "true"
                    checkbox_searchable.isChecked = true
                }
                setCheckOnSelectAllCheckBox(selectActorList)
            }
            checkbox_searchable.setOnClickListener {
                if (checkbox_searchable.isChecked) {
                    data["selected"] = "true"
                } else {
                    data["selected"] = "false"
                }
                setCheckOnSelectAllCheckBox(selectActorList)
            }
            return convertView
        }


        override fun getFilter(): Filter {
            return myFilter
        }

        /**
         * Returns the construction-time list, not the filtered one, so Done sees every module.
         */
        fun getSelectActorList1(): java.util.ArrayList<HashMap<String, String>> {
            return arrayListAll
        }

        private var arrayListAll: java.util.ArrayList<HashMap<String, String>> = selectActorList
        var arrayListAll_final: java.util.ArrayList<HashMap<String, String>> = selectActorList
    }

    /**
     * Ticks select-all only when no row is false, so an empty list ticks it.
     */
    fun setCheckOnSelectAllCheckBox(arrayList: java.util.ArrayList<HashMap<String, String>>) {
        booleans = checkAllOrNot(arrayList)
        if (booleans.contains(false)) {
            checkboxAll.isChecked = false
        } else {
            checkboxAll.isChecked = true
        }
    }

    /**
     * Uses parseBoolean, so only "true" in any letter case counts and a missing flag counts as
     * false; the result is also stored in the booleans field.
     */
    fun checkAllOrNot(arrayList: java.util.ArrayList<HashMap<String, String>>): java.util.ArrayList<Boolean> {
        val size = arrayList.size
        booleans = java.util.ArrayList()
        for (i in 0 until size) {
            val data = arrayList[i]
            val isChecked = java.lang.Boolean.parseBoolean(data["selected"])
            booleans.add(java.lang.Boolean.valueOf(isChecked))
        }
        return booleans
    }

    /** Alphabet index list  */
    class CustomAdapter(
        private val context: Context, private val arrayList: java.util.ArrayList<String>, hashMap: LinkedHashMap<String, Int>?, listener1: OnItemClickListener
    ) : RecyclerView.Adapter<CustomAdapter.MyViewHolder>(), SectionIndexer {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * Section labels are the letter map's keys in insertion order, that is the order letters
         * were first met in the records; assigned only when a map is given.
         */
        private lateinit var sections: Array<String>
        private val hashMap: LinkedHashMap<String, Int>?
        private val listener: OnItemClickListener
        /**
         * Rows use the platform simple_spinner_item layout, whose text view is android.R.id.text1,
         * drawn bold and grey.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txt: TextView

            init {
                txt = itemView.findViewById(android.R.id.text1)
                txt.setTypeface(null, Typeface.BOLD)
                txt.setTextColor(Color.GRAY)
            }
        }

        override fun getSections(): Array<String> {
            return sections
        }

        override fun getSectionForPosition(i: Int): Int {
            return 0
        }

        /**
         * Returns the first record index stored for the letter at section, e.g. section 1 of [A,
         * B] with B→2 gives 2.
         */
        override fun getPositionForSection(section: Int): Int {
            return hashMap!![sections[section]]!!.toInt()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Trims spaces and control characters from both ends of the label before showing it.
            holder.txt.text = arrayList[position].trim { it <= ' ' }
            holder.txt.setPadding(0, 0, 0, 0)
            // Passes the bound position to the listener, which in calledMainAdapter indexes the
            // same letter list.
            holder.txt.setOnClickListener { listener.onItemClick(position) }
        }

        override fun getItemCount(): Int {
            return arrayList.size
        }

        /**
         * Empties the letter list given at construction and redraws; the map and sections are left
         * as they were.
         */
        fun clear() {
            try {
                arrayList.clear()
                notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        init {
            this.hashMap = hashMap
            listener = listener1
            if (hashMap != null) {
                val set = hashMap.keys
                sections = set.toTypedArray()
            }
        }
    }

    /**
     * Hides the keyboard whenever the fragment stops while still attached.
     */
    override fun onStop() {
        super.onStop()
        if (activity != null){
            hideSoftKeyboard(requireActivity() as Activity)
        }
    }

    /**
     * Refresh clears any shown results and tabs, repeats the current query if it is not empty, and
     * then ends the refresh spinner.
     */
    private fun onItemsLoadComplete() {
        if (parentItems.size > 0 || childItems.size > 0){
            clearData()
        }
        tabLayout.removeAllTabs()
        if (search.isNotEmpty()){
            searchByModule(search)
        }
        swipeContainer.isRefreshing = false
    }

    /**
     * Callback from the letter column with the tapped row position.
     */
    interface OnItemClickListener{
        fun onItemClick(position: Int)
    }
}
