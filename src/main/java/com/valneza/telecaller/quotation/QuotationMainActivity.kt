/*
 * Drives the screen for creating, editing, duplicating, revising or creating a related quotation
 * record. onCreate builds a tab pager from the stored edit layout, reads the launch extras, sets
 * the toolbar title and, for edits, duplicates and revisions, fetches the record through GetEntry
 * and passes it to the listeners held in the companion object. The save button collects the form
 * through BasicDetailsFragment, requires at least one line item, then sends the data through
 * SetRelationship for related creates or through SetEntry otherwise. A successful save either
 * leaves the result in shared preferences for a calling list or opens the details screen for the
 * saved id.
 */
package com.valneza.telecaller.quotation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.APIServices.SetRelationship
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.details.DynamicDetailsActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The launch extras read in onCreate set createType, fromDuplicate, fromRevise and isListCreate,
 * and these four fields pick the title, whether a record is fetched, and which save request is
 * sent.
 */
class QuotationMainActivity : AppCompatActivity() {
    private lateinit var setEntry: SetEntry
    private lateinit var setRelationShip: SetRelationship
    /**
     * This list and the map below are passed by reference to the adapter and on to every
     * BasicDetailsFragment it builds, so all tabs add to and read from the same objects.
     */
    private val expandableViews = ArrayList<RelativeLayout>()
    private val allViewsHashMap = HashMap<String, List<View>>()
    private lateinit var viewPager: ViewPager2
    private lateinit var tabs: TabLayout
    private lateinit var dbDynamicForm: DBDynamicForm
    private lateinit var getEntry: GetEntry

    /**
     * Holds the non-line-item fragment that the pager adapter made most recently;
     * validateQuotationForm reads form data only through it and returns early until it has been
     * set.
     */
    private lateinit var basicDetailsFragment: BasicDetailsFragment
    /**
     * Filled by createFormLayout from the stored layout map: tabsListData has one map per tab, and
     * finalArray holds objects that map a tab id to that tab's field array.
     */
    private lateinit var tabsListData: ArrayList<HashMap<String, Any>>
    private lateinit var finalArray: JSONArray
    private lateinit var tvEmpty: TextView
    private lateinit var flEmpty: FrameLayout
    private lateinit var myPreference:MySharedPreference

    /**
     * Rebuilt on every getRecordDetails call, and after a successful fetch it holds exactly one
     * map of field name to value.
     */
    private var arrayListRecords: ArrayList<HashMap<String, Any>> = arrayListOf()
    /**
     * Defaults to CREATE_RECORD when the intent has no CREATE_TYPE extra; only RELATE_RECORD and
     * EDIT_RECORD are compared anywhere, so every other value is treated as a plain create.
     */
    private var createType:String? = "CREATE_RECORD"
    private var fromDuplicate:Boolean = false
    /**
     * A revision is sent as a create that refers back to quotationRecordID and quotationParentID.
     */
    private var fromRevise:Boolean = false
    /**
     * When true, a successful save stores its result in preferences and closes, instead of opening
     * the details screen.
     */
    private var isListCreate:Boolean = false
    private var intentObj: Intent? = null
    private var quoteModuleName:String? = "Quotation"
    private var parentModule:String = ""
    private var tableName:String? = ""
    private var parentRecordID:String? = ""
    private var parentRelatedField:String? = ""
    private var quotationRecordID:String? = ""
    private var quotationParentID:String? = ""

    /**
     * The listeners are static, so they outlive any single activity instance. They must be set
     * before getRecordDetails receives a successful reply, because that reply calls both with !!,
     * and a missing listener throws inside the try, which ends in the catch_error dialog.
     */
    companion object{
        private var getRecordData: GetRecordData? = null
        private var getRecordItemData: GetRecordItemData? = null

        /**
         * A null argument throws NullPointerException at the !! rather than clearing the stored
         * listener.
         */
        fun getDataOfRecordOnEdit(recordData:GetRecordData?){
            getRecordData = recordData!!
        }

        /**
         * Follows the same rule as getDataOfRecordOnEdit, and this listener receives the same
         * record list.
         */
        fun getLineItemsOfRecordOnEdit(getRecordItemDataObj: GetRecordItemData?){
            getRecordItemData = getRecordItemDataObj!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme id stored under Theme is applied before setContentView so that the inflated
        // views pick it up.
        myPreference = MySharedPreference.getInstance(this)
        val theme = myPreference.getDataInt("Theme")
        setTheme(theme)
        setContentView(R.layout.quotation_main_activity)
        CheckConfig.applyStatusBarColor(this)
        dbDynamicForm = DBDynamicForm.getInstance(this)
        getEntry = GetEntry().getInstance(this)
        setEntry = SetEntry().getInstance(this)
        setRelationShip = SetRelationship().getInstance(this)
        // These empty defaults keep the lateinit fields set even when createFormLayout finds no
        // stored layout.
        finalArray = JSONArray()
        tabsListData = ArrayList()
        viewPager = findViewById(R.id.viewpager)
        tabs = findViewById(R.id.quote_tab_layout)
        tvEmpty = findViewById(R.id.tv_empty)
        flEmpty = findViewById(R.id.fl_empty)
        // Runs before the extras are read below, so both the layout lookup and the singular-name
        // lookup just after it use the default quoteModuleName of Quotation.
        createFormLayout()
        val toolbar: Toolbar = findViewById(R.id.toolbar_detail)

        val moduleName = dbDynamicForm.getModuleName(quoteModuleName,"module_name", "module_singular")
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))

        toolbar.setNavigationIcon(
            IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(
                R.color.white
            ).sizeDp(15)
        )
        // The toolbar arrow goes through the dispatcher, so it reaches the same callback as the
        // system back action.
        toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // This enabled callback replaces the default back handling with finishAfterTransition,
        // which lets any activity transition that was set up play in reverse.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        })
        val intent = intent
        // Kept so that the pager adapter can pass the launch intent to each fragment it creates.
        intentObj = intent
        if (intent != null) {
            if (intent.hasExtra("module_name")) {
                quoteModuleName = intent.getStringExtra("module_name")
            }
            if (intent.hasExtra("record_id")) {
                quotationRecordID = intent.getStringExtra("record_id")
            }
            if (intent.hasExtra("CREATE_TYPE")) {
                createType = intent.getStringExtra("CREATE_TYPE")
            }
            if (intent.hasExtra("create_duplicate")) {
                fromDuplicate = intent.getBooleanExtra("create_duplicate", false)
            }
            // The parent id is read only together with create_revise, and a revise save sends it
            // as quotation_parent_id.
            if (intent.hasExtra("create_revise")) {
                fromRevise = intent.getBooleanExtra("create_revise", false)
                quotationParentID = intent.getStringExtra("quotation_parent_id")
            }
            if (intent.hasExtra("isListCreate")) {
                isListCreate = intent.getBooleanExtra("isListCreate", false)
            }
            if (intent.hasExtra("parent_module")) {
                parentModule = intent.getStringExtra("parent_module")?: ""
            }
            if (intent.hasExtra("parent_id")) {
                parentRecordID = intent.getStringExtra("parent_id")
            }
            if (intent.hasExtra("table_name")) {
                tableName = intent.getStringExtra("table_name")
            }
            if (intent.hasExtra("parent_name")) {
                intent.getStringExtra("parent_name")
            }
            if (intent.hasExtra("parent_related_field")) {
                parentRelatedField = intent.getStringExtra("parent_related_field")
            }
        }
        // The title depends on the type. For example, EDIT_RECORD with create_duplicate true gives
        // Create Duplicate plus the singular module name, while a missing or unknown type gives
        // Create plus the name.
        if (createType == "RELATE_RECORD") {
            toolbar?.setTitle("Create Related " + moduleName)
        } else if (createType == "EDIT_RECORD") {
            if (fromDuplicate) toolbar?.setTitle("Create Duplicate " + moduleName)
            else if (fromRevise) toolbar?.setTitle("Create Revise " + moduleName)
            else toolbar?.setTitle("Edit " + moduleName)
        } else {
            toolbar?.setTitle("Create " + moduleName)
        }
        // If no quotation configuration is stored, the screen cannot be used: the error dialog's
        // action dismisses it and finishes the activity.
        val qt_config = myPreference.getData("quotation_configuration")

        if(qt_config != "" && qt_config != null){
            // Plain creates and related creates start from an empty form. The other cases need the
            // existing record, which is loaded behind a progress dialog that every reply handler
            // in getRecordDetails dismisses.
            if (createType == "EDIT_RECORD" || fromDuplicate || fromRevise) {
                AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false)
                getRecordDetails(quotationRecordID)
            }
        }else{
            AlertDialogCustom.showDialogWithInterfaceMethods(
                this,
                getString(R.string.quotation_config_title),
                getString(R.string.quotation_config_desc),
                "MESSAGE_ERROR_TYPE"
            ) {
                AlertDialogCustom.dismissDialog(this)
                finish()
            }
        }

        // The save button sits inside the toolbar layout; each tap runs the full validation again
        // and may start a new request.
        toolbar.findViewById<View>(R.id.buttonSave).setOnClickListener {
            validateQuotationForm()
        }
    }


    /**
     * GetDataFromFragments calls back with the collected data and a flag telling whether the
     * required fields passed. A save is sent only when the data holds line_item with a non-empty
     * items list. When the flag is true but the data is null or empty, or line_item has no items
     * key, nothing is shown and nothing is sent.
     */
    private fun validateQuotationForm() {
        if (!::basicDetailsFragment.isInitialized) return
        basicDetailsFragment.GetDataFromFragments(this) { lineItems, status ->
            if (status) {
                if (lineItems != null && !lineItems.isEmpty()) {
                    if (lineItems.containsKey("line_item")) {
                        val lineItemHashMap =lineItems["line_item"] as LinkedHashMap<String, Any>?
                        if (lineItemHashMap != null && lineItemHashMap.containsKey("items")) {
                            val items = lineItemHashMap["items"] as ArrayList<*>?
                            if (items != null && !items.isEmpty()) {
                                createQuotationRequest(lineItems)
                            }else{
                                AlertDialogCustom.showDialog(
                                    this,
                                    "Line Items Not Found",
                                    "Add at least one product to proceed.",
                                    "MESSAGE_ERROR_TYPE"
                                )
                            }
                        }
                    }else{
                        AlertDialogCustom.showDialog(
                            this,
                            "Line Items Not Found",
                            "Add at least one product to proceed.",
                            "MESSAGE_ERROR_TYPE"
                        )
                    }
                }
            } else {
                AlertDialogCustom.showDialog(
                    this,
                    "",
                    "Please fill all the required fields to proceed.",
                    "MESSAGE_ERROR_TYPE"
                )
            }
        }
    }

    /**
     * Builds the tab pager from the layout stored for quoteModuleName in edit mode, or shows the
     * empty placeholder when no layout is stored.
     */
    private fun createFormLayout() {
        val getFields = dbDynamicForm.getQuotationLayout(quoteModuleName, "edit")

        if(getFields != null && !getFields.isEmpty()) {
            flEmpty.visibility = View.GONE
            // Only the last entry survives this loop. With a single entry, its JSONArray key
            // becomes finalArray and its list becomes tabsListData.
            for ((key, value) in getFields) {
                finalArray = key
                tabsListData = value
            }
            // The group count is always passed as 0, and the activity's shared view collections go
            // in by reference.
            val pagerAdapter = QuotationPagerAdapter(
                supportFragmentManager,
                lifecycle,
                tabsListData,
                finalArray,
                0,
                expandableViews,
                allViewsHashMap
            )
            viewPager.adapter = pagerAdapter
            // The limit equals the number of tabs, so every page is created and kept alive. This
            // keeps basicDetailsFragment and the shared view collections filled while the user
            // switches tabs.
            viewPager.offscreenPageLimit = tabsListData.size
            // Each tab's title is the trimmed value of the first entry the loop meets in its map.
            // For a one-entry map of id to label, the label is shown here while getTabID returns
            // the id.
            TabLayoutMediator(
                tabs,
                viewPager,
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    val tabsHashMap = tabsListData[position]
                    for ((key) in tabsHashMap) {
                        tab.text = tabsHashMap[key].toString().trim()
                        break
                    }
                }).attach()
            // Selecting a tab sets the pager's current page to that tab's index.
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager.currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        else{
            // With no layout, the pager stays without an adapter and only the placeholder text and
            // icon are shown.
            flEmpty.visibility = View.VISIBLE
            tvEmpty.setText(R.string.no_layout_kept)
            tvEmpty.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_layout,
                0,
                0
            )
        }
    }

    /**
     * Loads the record that is being edited, duplicated or revised and hands it to both static
     * listeners. The requested fields are the edit layout's field names, extended with companion
     * fields. Each reply branch dismisses the progress dialog that onCreate showed.
     */
    private fun getRecordDetails(record_id: String?) {
        arrayListRecords = ArrayList()
        val array = dbDynamicForm.GetQuotationLayoutFields(quoteModuleName, "edit")
        // For example, a field list of name and phone becomes name, phone and phone_json; team_id
        // and email add their companion fields in the same way.
        if (array.contains("team_id")) {
            array.add("team_set_id")
        }
        if (array.contains("phone")) {
            array.add("phone_json")
        }
        if (array.contains("email")) {
            array.add("email_json")
        }
        // The !! operators throw when the module name or record id is null. Each callback switches
        // to the UI thread before it touches dialogs or listeners.
        getEntry.getEntry(
            this,
            quoteModuleName!!,
            record_id!!,
            array,
            ArrayList(),
            object : GetEntry.VolleyResponseListener {
                override fun onError(message: String) {
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                        APIErrorHandling.displayHttpErrorHandling(
                            this@QuotationMainActivity,
                            message
                        )
                    }
                }

                override fun onResponse(response: String) {
                    runOnUiThread {
                        // An empty body or the literal text null skips parsing and shows the
                        // empty_response dialog.
                        if (response.length > 0 && response != "null") {
                            try {
                                val hashMap = HashMap<String, Any>()
                                val responseObj = JSONObject(response)

                                // The status must parse as the number 200. A status sent as the
                                // string 200 fails this equality and falls through to the generic
                                // error dialog.
                                if (responseObj["status"] == 200) {
                                    // A 200 reply that carries error_message still counts as a
                                    // failure: the server text is shown as a warning, and the
                                    // listeners are not called.
                                    if (responseObj.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                        AlertDialogCustom.showDialog(
                                            this@QuotationMainActivity,
                                            getResources().getString(R.string.alert),
                                            responseObj.getString("error_message"), "MESSAGE_WARNING_TYPE"
                                        )
                                        return@runOnUiThread
                                    } else {
                                        // Without entry_list, the progress dialog is dismissed
                                        // further down and neither listener is called.
                                        if (responseObj.has("entry_list")) {
                                            val entryObj = responseObj.getJSONObject("entry_list")
                                            hashMap["id"] = entryObj.getString("id")
                                            hashMap["module_name"] = entryObj.getString("module_name")
                                            // name_value_list arrives as text that holds an object
                                            // per field. Each field object is walked key by key,
                                            // and the last inner key visited decides what is
                                            // stored under the field name.
                                            val nameValueListObj = JSONObject(
                                                entryObj.getString("name_value_list")
                                            )
                                            val iterator2 =
                                                nameValueListObj.keys()
                                            while (iterator2.hasNext()) {
                                                val key = iterator2.next()
                                                try {
                                                    // A field whose value is not itself an object throws
                                                    // here; the exception is logged and the field is
                                                    // left out of the map.
                                                    val valueObj = JSONObject(nameValueListObj.getString(key))
                                                    val i: Iterator<String> = valueObj.keys()
                                                    while (i.hasNext()) {
                                                        val keyLi = i.next()
                                                        try {
                                                            // A nested object is stored as its raw JSON text
                                                            JSONObject(valueObj.getString(keyLi))
                                                            hashMap[key] = valueObj.getString(keyLi)
                                                        } catch (e: Exception) {
                                                            // For inner values that are not objects, the value
                                                            // key supplies the text and any other key stores an
                                                            // empty string. For example, a value of Acme under
                                                            // the value key stores Acme. line_item is skipped
                                                            // here, so only its object form reaches the map.
                                                            if (key != "line_item") {
                                                                if (keyLi == "value") {
                                                                    hashMap[key] = valueObj.getString(
                                                                        keyLi
                                                                    )
                                                                } else {
                                                                    hashMap[key] = ""
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (e: java.lang.Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                            // The list always holds just this one map, and both
                                            // listeners receive the same list instance.
                                            arrayListRecords.add(hashMap)
                                            getRecordData!!.sendDataOfRecordOnEdit(arrayListRecords)
                                            getRecordItemData!!.sendLineItemsOfRecordOnEdit(arrayListRecords)
                                        }
                                    }
                                } else {
                                    // Any status other than the number 200 shows that status as
                                    // the dialog title with the generic error text.
                                    AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                    AlertDialogCustom.showDialog(
                                        this@QuotationMainActivity,
                                        responseObj["status"].toString(),
                                        getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE"
                                    )
                                    return@runOnUiThread
                                }
                                // Reached only after a parsed 200 reply without error_message,
                                // whether or not entry_list was present.
                                AlertDialogCustom.dismissDialog(this@QuotationMainActivity)

                            } catch (e: Exception) {
                                // Any exception from parsing or from the listener calls, including
                                // a listener that was never registered, ends here with the
                                // catch_error dialog.
                                e.printStackTrace()
                                AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                AlertDialogCustom.showDialog(
                                    this@QuotationMainActivity,
                                    getString(R.string.error),
                                    getString(R.string.catch_error), "MESSAGE_ERROR_TYPE"
                                )
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                            AlertDialogCustom.showDialog(
                                this@QuotationMainActivity,
                                getResources().getString(R.string.error),
                                getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"
                            )
                        }
                    }
                }
            })
    }

    /**
     * Creates one page per tab map. Every BasicDetailsFragment it builds receives the same email,
     * phone and address lists, team layout, team collection, and radio-button and text-layout
     * lists, so what one details tab adds to them is seen by the others.
     */
    inner class QuotationPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        tabsList: ArrayList<HashMap<String, Any>>,
        jsonArray: JSONArray?,
        grpc: Int,
        ExpandableViews: List<RelativeLayout>,
        allViewsHashMap: HashMap<String, List<View>>
    ) :
        FragmentStateAdapter(fragmentManager, lifecycle) {
        private val tabsList: ArrayList<HashMap<String, Any>>
        private val ExpandableViews: List<RelativeLayout>
        private val allViewsHashMap: HashMap<String, List<View>>
        private val jsonFinalArray: JSONArray?
        private val GroupCounts: Int
        /**
         * Created once per adapter with the activity as its context, then handed to every details
         * fragment.
         */
        private val linearTeamLayout = LinearLayout(this@QuotationMainActivity)
        private val mTeamCollection = ArrayList<String>()
        private val btnPrimaryVisibleTo = ArrayList<RadioButton>()
        private val generatedVisibleTo = ArrayList<TextInputLayout>()
        private val arrayHashMapEmail = ArrayList<HashMap<String, Any>>()
        private val arrayHashMapPhone = ArrayList<HashMap<String, Any>>()
        private val arrayHashMapAddress = ArrayList<HashMap<String, Any>>()

        override fun getItemCount(): Int {
            return tabsList.size
        }


        /**
         * The line-item tab is recognised by its trimmed id TP_LineItemPanelEdit. Every other tab
         * gets a BasicDetailsFragment built from the field array stored under its own id.
         * createType and intentObj are read at the moment the page is created.
         */
        override fun createFragment(position: Int): Fragment {
            val tabsHashMap = tabsList[position]
            val layoutTabID = getTabID(tabsHashMap)
            if (layoutTabID.trim { it <= ' ' } == "TP_LineItemPanelEdit") {
                return LineItemsFragment.newInstance(
                    createType,
                    intentObj
                )
            } else {
                // Reassigned on every call, so once all pages exist it points to the last
                // non-line-item tab that was created.
                basicDetailsFragment = BasicDetailsFragment.newInstance(
                    getTabLayout(layoutTabID.trim { it <= ' ' }), arrayHashMapEmail,
                    arrayHashMapPhone, arrayHashMapAddress, createType,
                    GroupCounts, intentObj, ExpandableViews, allViewsHashMap, linearTeamLayout,
                    mTeamCollection, btnPrimaryVisibleTo, generatedVisibleTo
                )
                return basicDetailsFragment
            }

        }

        // Last key of the tab map; a trailing "null" key gives an empty id
        private fun getTabID(tabsHashMap: HashMap<String, Any>): String {
            var key = ""
            for ((key1) in tabsHashMap) {
                key = key1
                if (key == "null") {
                    key = ""
                }
            }
            return key
        }

        /**
         * Searches finalArray's objects for the tab id. If several objects hold that id, the last
         * one wins, and an empty JSONArray is returned when none does. A JSONException on one
         * entry is logged and the scan moves on.
         */
        private fun getTabLayout(layoutTabID: String): JSONArray {
            var getJSONObject: JSONArray = JSONArray()

            for (i in 0 until jsonFinalArray!!.length()) {
                try {
                    val jsonObject = jsonFinalArray.getJSONObject(i)

                    if (jsonObject.has(layoutTabID.trim { it <= ' ' })) {
                        val isJSONArray =
                            jsonObject.has(layoutTabID.trim { it <= ' ' })
                        getJSONObject = if (isJSONArray) {
                            jsonObject.getJSONArray(layoutTabID.trim { it <= ' ' })
                        } else {
                            JSONArray()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return getJSONObject
        }

        /**
         * Runs after the property initializers above, so linearTeamLayout and the shared lists
         * already exist when the constructor values are stored.
         */
        init {
            this.tabsList = tabsList
            jsonFinalArray = jsonArray
            GroupCounts = grpc
            this.ExpandableViews = ExpandableViews
            this.allViewsHashMap = allViewsHashMap
        }
    }

    /**
     * Sends the collected form data. The four flags start as is_new 0, revised 0 and empty ids,
     * and each branch overrides them: a related create sends is_new 1 through SetRelationship; a
     * revise creates with is_new 1, revised 1 and duplicate_id set to the edited id; a plain edit
     * updates the edited id with is_new 0; a duplicate creates with is_new 1 and an empty table
     * id; any other type creates with is_new 1.
     */
    private fun createQuotationRequest(quotationDataHashMap: MutableMap<String, Any>) {
        AlertDialogCustom.showProgressDialog(this, " Saving..")
        quotationDataHashMap["is_new"] = "0"
        quotationDataHashMap["revised"] = "0"
        quotationDataHashMap["duplicate_id"] = ""
        quotationDataHashMap["quotation_parent_id"] = ""
        var tableID:String? = ""
        var remoteMethod:String = ""
        if (createType == "RELATE_RECORD") {
            quotationDataHashMap["is_new"] = "1"

            if (createType == "RELATE_RECORD" ) {
                // The parent link is added only when the related field, parent id and parent
                // module are all present; otherwise the data is sent without any link.
                if(!parentRelatedField.isNullOrEmpty() && !parentRecordID.isNullOrEmpty() && parentModule.isNotEmpty()){

                    // For related field F, parent id P in module M, the link entry is F mapped to
                    // id P, module_name M, table_name and current_module, taken from the extras
                    // and from quoteModuleName.
                    val related_module: LinkedHashMap<String, Any?> = LinkedHashMap()
                    related_module["id"] = parentRecordID
                    related_module["module_name"] = parentModule
                    related_module["table_name"] = tableName
                    related_module["current_module"] = quoteModuleName

                    val relObj = HashMap<String, Any>()
                    relObj[parentRelatedField!!] = related_module
                    var flag = false

                    val relObjArray : ArrayList<HashMap<String, Any>> = ArrayList()

                    // A related_modules entry that already holds parentRelatedField is not added a
                    // second time. If the existing list is null, no link is added.
                    if(quotationDataHashMap.containsKey("related_modules")){
                        val related_modules: ArrayList<HashMap<String, Any>>? = quotationDataHashMap["related_modules"] as ArrayList<HashMap<String, Any>>?

                        if (related_modules != null) {
                            for (nameValues in related_modules) {
                                if (nameValues.containsKey(parentRelatedField)) {
                                    flag = true
                                    break
                                }
                            }

                            if (!flag) {
                                related_modules.add(relObj)
                                quotationDataHashMap["related_modules"] = related_modules
                            }
                        }
                    }else{
                        relObjArray.add(relObj)
                        quotationDataHashMap["related_modules"] = relObjArray
                    }
                }
            }
            // Related creates go through SetRelationship with the parent module. The reply is
            // handled like the SetEntry reply below, except that dialogs are touched only while
            // the activity is not destroyed, and a non-200 status also closes the screen.
            setRelationShip.setRelationship(
                this, parentModule, quoteModuleName!!, "", 0, quotationDataHashMap,
                object : SetRelationship.VolleyResponseListener {
                    override fun onError(message: String) {
                        runOnUiThread {
                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                            APIErrorHandling.displayHttpErrorHandling(
                                this@QuotationMainActivity,
                                message
                            )
                        }
                    }

                    override fun onResponse(response: String) {
                        runOnUiThread {
                            if (response.length > 0 && response != "null") {
                                try {
                                    val responseObj = JSONObject(response)
                                    //getting the whole json object from the response
                                    if (responseObj["status"] == 200) {
                                        if (responseObj.has("error_message")) {
                                            if (!this@QuotationMainActivity.isDestroyed) {
                                                AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                                AlertDialogCustom.showDialog(
                                                    this@QuotationMainActivity,
                                                    getResources().getString(R.string.error),
                                                    responseObj.getString("error_message"), "MESSAGE_WARNING_TYPE"
                                                )
                                            }
                                        } else {
                                            // createdRecordId stays empty when the reply has no
                                            // id, and finishActivity then stores or sends that
                                            // empty id.
                                            var createdRecordId = ""
                                            if (responseObj.has("id")) {
                                                createdRecordId = responseObj.getString("id")
                                            }
                                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                            ToastMsgCustom.ShowSuccessMsg(
                                                applicationContext,
                                                R.string.create_success
                                            )
                                            finishActivity(createdRecordId, quotationDataHashMap)
                                        }
                                    } else {
                                        if (!this@QuotationMainActivity.isDestroyed) {
                                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                            AlertDialogCustom.showDialog(
                                                this@QuotationMainActivity,
                                                getResources().getString(R.string.error_500),
                                                getResources().getString(R.string.generic_error), "MESSAGE_WARNING_TYPE"
                                            )
                                            // After a non-200 reply, the warning dialog is shown
                                            // and the activity finishes straight away.
                                            finish()
                                        }
                                    }
                                } catch (exception: JSONException) {
                                    // Only JSONException is caught here. A reply without status
                                    // also ends up here, because JSONObject.get throws
                                    // JSONException for a missing key.
                                    AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                    AlertDialogCustom.showDialog(
                                        this@QuotationMainActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error), "MESSAGE_ERROR_TYPE"
                                    )
                                    exception.printStackTrace()
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                AlertDialogCustom.showDialog(
                                    this@QuotationMainActivity,
                                    getResources().getString(R.string.error),
                                    getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"
                                )
                            }
                        }
                    }
                })
        } else {

            if (createType == "EDIT_RECORD") {
                if (fromRevise) {
                    tableID = quotationRecordID
                    quotationDataHashMap["is_new"] = "1"
                    quotationDataHashMap["revised"] = "1"
                    // The revision records the edited record's id as duplicate_id and passes on
                    // quotationParentID from the launch extras.
                    quotationDataHashMap["duplicate_id"] = quotationRecordID.toString()
                    quotationDataHashMap["quotation_parent_id"] = quotationParentID.toString()

                    remoteMethod = "setentry-create"
                } else if(!fromDuplicate){
                    tableID = quotationRecordID
                    remoteMethod = "setentry-update"
                }else{
                    quotationDataHashMap["is_new"] = "1"
                    remoteMethod = "setentry-create"
                }
            }else {
                quotationDataHashMap["is_new"] = "1"
                remoteMethod = "setentry-create"
            }
            // remoteMethod is setentry-create or setentry-update, as chosen above. tableID is the
            // edited id for updates and revisions, and empty for every other create.
            setEntry.setEntry(
                this, remoteMethod,
                tableID!!, "", quoteModuleName!!,
                quotationDataHashMap, ArrayList(),false,
                object : SetEntry.VolleyResponseListener {
                    override fun onError(message: String) {
                        runOnUiThread {
                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                            APIErrorHandling.displayHttpErrorHandling(
                                this@QuotationMainActivity,
                                message
                            )
                        }
                    }

                    override fun onResponse(response: String) {
                        runOnUiThread {
                            if (response.length > 0 && response != "null") {
                                try {
                                    val responseObj = JSONObject(response)
                                    //getting the whole json object from the response
                                    if (responseObj["status"] == 200) {
                                        if (responseObj.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                            AlertDialogCustom.showDialog(
                                                this@QuotationMainActivity,
                                                getResources().getString(R.string.error),
                                                responseObj.getString("error_message"), "MESSAGE_WARNING_TYPE"
                                            )
                                        } else {
                                            // isSaved is stored before finishActivity on this
                                            // path, so it is set for both the list outcome and the
                                            // details outcome.
                                            myPreference.saveBooleanData(
                                                "isSaved", true
                                            )
                                            AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                            ToastMsgCustom.ShowSuccessMsg(
                                                applicationContext,
                                                R.string.create_success
                                            )
                                            var createdRecordId = ""
                                            if (responseObj.has("id")) {
                                                createdRecordId = responseObj.getString("id")
                                            }
                                            finishActivity(createdRecordId, quotationDataHashMap)
                                        }
                                    } else {
                                        // A non-200 status leaves the activity open with the form
                                        // as entered, unlike the relationship path, which
                                        // finishes.
                                        AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                        AlertDialogCustom.showDialog(
                                            this@QuotationMainActivity,
                                            responseObj["status"].toString(),
                                            getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE"
                                        )
                                    }
                                } catch (exception: JSONException) {
                                    AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                    AlertDialogCustom.showDialog(
                                        this@QuotationMainActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error), "MESSAGE_ERROR_TYPE"
                                    )
                                    exception.printStackTrace()
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(this@QuotationMainActivity)
                                AlertDialogCustom.showDialog(
                                    this@QuotationMainActivity,
                                    getResources().getString(R.string.error),
                                    getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"
                                )

                            }
                        }
                    }
                })
        }
    }

    /**
     * Ends a successful save. After a list create, the result is left in preferences as
     * RECORD_CREATED, RECORD_ID and RECORD_TEXT, and the activity simply finishes. Otherwise the
     * details screen is opened for the saved id.
     */
    private fun finishActivity(createdRecordId: String, quotationDataHashMap: Map<String, Any>) {

        if (isListCreate) {
            myPreference.saveBooleanData("RECORD_CREATED", true)
            myPreference.saveData("RECORD_ID", createdRecordId)
            // A missing name turns into the text null through toString, so both a blank name and
            // an absent name store New Record.
            val recordName = quotationDataHashMap["name"].toString()
            if (recordName == "" || recordName == "null")
                myPreference.saveData("RECORD_TEXT", "New Record")
            else
                myPreference.saveData("RECORD_TEXT", recordName)
            finish()
        } else {
            myPreference.saveBooleanData("isSaved", true)
            val modulesIntent =
                Intent(
                    this@QuotationMainActivity,
                    DynamicDetailsActivity::class.java
                )
            modulesIntent.putExtra("record_id", createdRecordId)
            // The module name is always Quotation here, even when a different module_name came in
            // the extras.
            modulesIntent.putExtra("module_name", "Quotation")
            if (createType == "EDIT_RECORD") {
                // For edits, CLEAR_TOP closes any activities above an existing details screen in
                // the task and delivers this intent to it, instead of stacking a second details
                // screen.
                modulesIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(modulesIntent)
            finish()
        }
    }

    /**
     * Receives the fetched record as a one-element list that maps each field name to its text
     * value.
     */
    interface GetRecordData {
        fun sendDataOfRecordOnEdit(hashMapArrayList: ArrayList<HashMap<String, Any>>)
    }

    /**
     * Receives the same one-element list as GetRecordData, including any line_item field kept as
     * raw JSON text.
     */
    interface GetRecordItemData {
        fun sendLineItemsOfRecordOnEdit(hashMapArrayList: ArrayList<HashMap<String, Any>>)
    }
}
