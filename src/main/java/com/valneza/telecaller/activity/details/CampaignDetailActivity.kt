/*
 * Shows one campaign record, fetched by the id passed in the intent, and lets the user edit,
 * duplicate, delete or share it and switch it between live and pause. onCreate binds views and
 * calls getRecordDetails, which requests the fields named by the detail layout, flattens the reply
 * into a string map and passes it to setRecordDetails to fill the screen. Expanding the sliding
 * panel loads related-module counts through getRelationshipCount. Status changes go through a
 * confirmation dialog, an optional date dialog and livePauseButtonApiCall. The shared fields
 * campaignStatus and subject are read and updated by these steps.
 */
package com.valneza.telecaller.activity.details

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valneza.telecaller.R
import com.valneza.telecaller.APIServices.DeleteRecord
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.APIServices.SubPanel
import com.valneza.telecaller.activity.create.CampaignCreateActivity
import com.valneza.telecaller.adapter.CampaignTemplatesListAdapter
import com.valneza.telecaller.adapter.DynamicSubpanelAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.models.SubpanelList
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBEmailList
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsTextView
import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The lateinit view and service fields are assigned in onCreate before getRecordDetails or any
 * listener reads them. arrayListAccounts is assigned only inside a successful GetEntry response,
 * so nothing may read it before the first load completes.
 */
class CampaignDetailActivity : AppCompatActivity() {

    /**
     * Module key used for layout and label lookups in DBDynamicForm, as the prefix of the LRU
     * cache key ("Campaign" + "detail") and as the module argument of every API call here.
     */
    private val moduleName = "Campaign"
    /**
     * Set from the "record_id" intent extra in onCreate. The non-null assertion there throws if a
     * caller starts this screen without that extra.
     */
    private lateinit var recordId: String
    private lateinit var db: DBDynamicForm
    private lateinit var getEntry: GetEntry
    private lateinit var setEntry: SetEntry
    private lateinit var deleteRecord: DeleteRecord
    private lateinit var txtInitials: TextView
    private lateinit var txtMsgOwner: TextView
    private lateinit var dbEmailList: DBEmailList
    private lateinit var txtLiveDate: TextView
    private lateinit var txtDayEnd: TextView
    private lateinit var txtDayBegin: TextView
    private lateinit var mySharedPreference: MySharedPreference
    private lateinit var shimmer: Shimmer
    /**
     * Rebuilt as a new list on each successful fetch and holds exactly one map, the flattened
     * record, which is then passed to setRecordDetails.
     */
    private lateinit var arrayListAccounts: ArrayList<HashMap<String, String>>
    private lateinit var mLayout: SlidingUpPanelLayout
    private lateinit var subPanelRecord: SubPanel
    private lateinit var listView: ListView
    private lateinit var emptyText: TextView
    private lateinit var pullToRefresh: SwipeRefreshLayout
    /**
     * Raw status string from the server, empty until the first load. It gates the edit button
     * ("live" blocks direct editing) and chooses the live/pause button label. After a status
     * change it is overwritten with the status the server returns.
     */
    private var campaignStatus = ""
    private lateinit var template_title: TextView
    /**
     * Campaign name from the last loaded record, empty before that. It is used as the toolbar
     * title while the panel is expanded and is handed to DynamicSubpanelAdapter.
     */
    private var subject: String = ""
    /**
     * Filled from a background coroutine with one map per stored template, keyed title, subtitle,
     * id, email_description, sms_description, template_type and target_model.
     * getReturnTemplateName searches it by id.
     */
    private var templateChecklist: List<Map<String, String>> = mutableListOf()
    private lateinit var txt_Assign_to: TextView
    private lateinit var txt_team: TextView
    private lateinit var txt_status: TextView
    private lateinit var campaignTitle: TextView
    private lateinit var listviewTemplate: ListView
    private lateinit var campaignSubtitle: TextView
    private lateinit var linerEmptyTemplates: LinearLayout
    private lateinit var btnEdit: LinearLayout
    private lateinit var lvStatusChange: LinearLayout
    private lateinit var ll_tag: LinearLayout
    /**
     * One-shot flag for the sliding panel. It is 0 when the next expansion must fetch relationship
     * counts and is set to 1 after that fetch. onResume resets it to 0 only while the panel is not
     * expanded.
     */
    private var x = 0
    private lateinit var tv: ShimmerTextView
    /**
     * True while the sliding panel is expanded. onResume reads it to decide whether to refetch
     * relationship counts straight away.
     */
    private var swipeFlag: Boolean = false
    /**
     * Separator view that is shown and hidden together with the live/pause button in
     * changeButtonStatus.
     */
    private lateinit var view: View
    private lateinit var status_icon: IconicsTextView
    private lateinit var name_status: TextView

    /**
     * Gives a ListView a fixed height equal to the summed height of all its rows, so the whole
     * template list shows inside the scrolling parent. It must run after the adapter is set; with
     * no adapter it returns without changing anything.
     */
    private fun setListViewHeightBasedOnChildren(list: ListView) {
        val adapter = list.adapter
            ?: // pre-condition
            return
        // The spec carries the list's current width but in UNSPECIFIED mode, so rows are measured
        // at their natural size rather than being forced to that width.
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.UNSPECIFIED)
        var totalHeight = 0
        var view: View? = null
        // The previously measured view is passed back as convertView, so an adapter that recycles
        // views reuses one row object for the whole loop.
        for (i in 0 until adapter.count) {
            view = adapter.getView(i, view, list)
            // Only the first row gets fresh layout params; later iterations reuse the same view
            // object, which already carries them.
            if (i == 0) view.layoutParams = ViewGroup.LayoutParams(
                desiredWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += view.measuredHeight
        }
        val params = list.layoutParams
        // Total = row heights + one divider between each pair of rows + a fixed 120 px. For
        // example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 + 120 = 424 px.
        params.height = totalHeight + list.dividerHeight * (adapter.count - 1) + 120
        list.layoutParams = params
    }

    /**
     * Theme and language are applied before setContentView, so the inflated layout picks them up.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mySharedPreference = MySharedPreference.getInstance(this@CampaignDetailActivity)
        // The theme resource id is read from shared preferences under the key "Theme".
        setTheme(mySharedPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this@CampaignDetailActivity)
        setContentView(R.layout.activity_campaign_detail)
        CheckConfig.applyStatusBarColor(this@CampaignDetailActivity)
        //Hide Keyboard Initially
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        //Initialize Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.white
            )
        )
        // Initial title. The panel listener later replaces it with the singular module name plus "
        // Details" or with the campaign name.
        toolbar.title = " Campaign Detail"
        setSupportActionBar(toolbar)
        // The back arrow goes through onBackPressedDispatcher, which reaches the callback
        // registered further down, and that callback finishes the activity.
        toolbar.navigationIcon =
            IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white)
                .sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Loads the template list off the main thread. GlobalScope is not tied to this activity,
        // so the assignment can land after the screen is gone. Template names in getSequenceData
        // are looked up in whatever list is present when the record arrives.
        GlobalScope.launch {
            templateChecklist =  getTemplateSelectPOP()
        }


        //find View by id,
        btnEdit = findViewById(R.id.ll_edit)
        txt_Assign_to = findViewById(R.id.txt_Assign_to)
        txt_team = findViewById(R.id.txt_team)
        campaignTitle = findViewById(R.id.campaign_title)
        campaignSubtitle = findViewById(R.id.campaign_Subtitle)
        listviewTemplate = findViewById(R.id.listview_Template)
        txtInitials = findViewById(R.id.txt_Initials)
        txt_status = findViewById(R.id.txt_status)
        ll_tag = findViewById(R.id.ll_tag)
        lvStatusChange = findViewById(R.id.click_live)
        name_status = findViewById(R.id.name_status)
        status_icon = findViewById(R.id.status_icon)
        linerEmptyTemplates = findViewById(R.id.LvemptyTemplates)
        txtLiveDate = findViewById(R.id.txt_live_date)
        txtMsgOwner = findViewById(R.id.txt_msg_owner)
        txtDayEnd = findViewById(R.id.txt_day_end)
        txtDayBegin = findViewById(R.id.txt_day_begin)
        txtDayBegin = findViewById(R.id.txt_day_begin)
        template_title = findViewById(R.id.template_title)
        view = findViewById(R.id.view)
        pullToRefresh = findViewById(R.id.pullToRefresh)
        // The pull spinner is stopped at once; getRecordDetails shows its own progress dialog
        // while the request runs.
        pullToRefresh.setOnRefreshListener {
            pullToRefresh.isRefreshing = false
            getRecordDetails() // This method calls the API
            // Perform operations to fetch data on pull to refresh
        }

        //Bind the Sliding View with Sliding view
        tv = findViewById<View>(R.id.shimmer_tv) as ShimmerTextView
        mLayout = findViewById(R.id.sliding_layout)
        listView = findViewById(R.id.subPanel)
        emptyText = findViewById(R.id.empty_text_view)
        // Set as the list's empty view, so "please wait" shows until getRelationshipCount either
        // fills the adapter or replaces this text with an error or no-result message.
        emptyText.setText(R.string.please_wait)
        listView.emptyView = emptyText

        //Initialize Datastore
        dbEmailList = DBEmailList.getInstance(this@CampaignDetailActivity)
        getEntry = GetEntry().getInstance(this@CampaignDetailActivity)
        setEntry = SetEntry().getInstance(this@CampaignDetailActivity)
        deleteRecord = DeleteRecord().getInstance(this@CampaignDetailActivity)
        subPanelRecord = SubPanel().getInstance(this@CampaignDetailActivity)
        db = DBDynamicForm.getInstance(this@CampaignDetailActivity)
        //Get Intent values in the string
        val intent = intent
        // A missing "record_id" extra makes this assertion throw, so every caller must supply it.
        recordId = intent.getStringExtra("record_id")!!

        // Back presses, including the toolbar arrow, just finish the activity. The callback is
        // enabled from the start.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
        //Get Labels for a fields
        val txt_assign_to_label = findViewById<TextView>(R.id.txt_assign_to_label)
        val txt_team_label = findViewById<TextView>(R.id.txt_team_label)
        // Field labels come from the stored layout definitions for this module. When no
        // display_label key exists, the hard-coded "Assign To" and "Team" are shown instead.
        val assigned_to = db.getLayoutFieldDefForSpecificField(moduleName, "assigned_user_id", "")
        txt_assign_to_label.text = if (assigned_to.containsKey("display_label")) assigned_to["display_label"].toString() else "Assign To"
        val team = db.getLayoutFieldDefForSpecificField(moduleName, "team", "")
        txt_team_label.text = if (team.containsKey("display_label")) team["display_label"].toString() else "Team"
        //Edit Campaign Button
        btnEdit.setOnClickListener {
            // Any status other than "live" (including the empty one before loading) opens the edit
            // screen directly. A live campaign instead gets a dialog offering to pause it first.
            if (campaignStatus != "live") {
                val updateCampaign =
                    Intent(this@CampaignDetailActivity, CampaignCreateActivity::class.java)
                // These extras tell CampaignCreateActivity which record to load and that it is
                // editing an existing record; the current status goes along as well.
                updateCampaign.putExtra("record_id", recordId)
                updateCampaign.putExtra("module_name", moduleName)
                updateCampaign.putExtra("campaign_status", campaignStatus)
                updateCampaign.putExtra("CREATE_TYPE", "EDIT_RECORD")
                startActivity(updateCampaign)
            } else {
                AlertDialogCustom.showQuestionDialog(
                    this@CampaignDetailActivity,
                    "Pause", "Cancel",
                    getString(R.string.alert),
                    "A campaign in the live status cannot be edited. Pause the campaign to proceed.",
                    object : AlertDialogCustom.AlertDialogClickListener {
                        override fun positiveClickListener() {
                            // Pause the campaign, then open it for editing
                            livePauseButtonApiCall("edit")
                        }

                        override fun negativeClickListener() {
                            AlertDialogCustom.dismissDialog(this@CampaignDetailActivity)
                        }
                    }
                )
            }
        }
        //Get Details from create Table
        getRecordDetails()

        //Listener for sliding view
        mLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {
                // States are compared by their enum name text. Any state other than COLLAPSED or
                // EXPANDED leaves the title, hint and flags unchanged.
                if (newState.toString() == "COLLAPSED") {
                    tv.setText(R.string.swipe_up)
                    swipeFlag = false
                    // On collapse the title becomes the singular module name from DBDynamicForm
                    // plus " Details", not the " Campaign Detail" set in onCreate.
                    toolbar.title =
                        db.getModuleName(moduleName, "module_name", "module_singular") + " Details"
                } else if (newState.toString() == "EXPANDED") {
                    tv.setText(R.string.Swipe_down)
                    // On expansion the toolbar shows the campaign name, which stays empty if the
                    // record has not loaded yet.
                    toolbar.title = FromHtml.getHtmlBoldUnderLine(subject, false, false)
                    swipeFlag = true
                    // Only the first expansion after onCreate, or after an onResume with the panel
                    // collapsed, fetches counts. Later expansions reuse the list already shown.
                    if (x == 0) {
                        // Any open dialog is dismissed before the fetch, provided the activity is
                        // not destroyed.
                        if (!isDestroyed)  AlertDialogCustom.dismissDialog(
                            this@CampaignDetailActivity
                        )
                        getRelationshipCount()
                        x = 1
                    }
                }
            }
        })
        // Tapping the faded area above the expanded panel collapses it, which triggers the
        // COLLAPSED branch above.
        mLayout.setFadeOnClickListener(View.OnClickListener { mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED) })
        // Starts the shimmer on the swipe hint once the views are bound.
        toggleAnimation() //Method to call Animation
    }
    /**
     * Reads templates from DBHandler and reshapes each row into the key set that
     * getReturnTemplateName expects: name becomes "title", whatsapp_description becomes "subtitle"
     * and template_id becomes "id". It runs on the coroutine thread, not the main thread.
     */
    private fun getTemplateSelectPOP():MutableList<Map<String, String>>{
        val templateList: MutableList<Map<String, String>> = mutableListOf()
        val db= DBHandler(this)
        val templates = db.getcamapgintemplates("",false)
        val size = templates.size
        // With no stored templates an empty list is returned, and every template name later
        // resolves to "".
        if (size > 0) {
            for (i in 0 until size) {
                val hashMap = templates[i]
                val templateMap = mutableMapOf<String, String>()

                // Safely get values from hashMap
                val template_id = if (hashMap.containsKey("template_id")) hashMap["template_id"].toString() else ""
                val name = if (hashMap.containsKey("name")) hashMap["name"].toString() else ""
                val whatsapp_description = if (hashMap.containsKey("whatsapp_description")) hashMap["whatsapp_description"].toString() else ""
                val email_description = if (hashMap.containsKey("email_description")) hashMap["email_description"].toString() else ""
                val sms_description = if (hashMap.containsKey("sms_description")) hashMap["sms_description"].toString() else ""
                val template_type = if (hashMap.containsKey("template_type")) hashMap["template_type"].toString() else ""
                val target_model = if (hashMap.containsKey("target_model")) hashMap["target_model"].toString() else ""

                // Add to the map
                templateMap["title"] = name
                templateMap["subtitle"] = whatsapp_description
                templateMap["id"] = template_id
                templateMap["email_description"] = email_description
                templateMap["sms_description"] = sms_description
                templateMap["template_type"] = template_type
                templateMap["target_model"] = target_model

                // Add to list if not empty
                if (templateMap.isNotEmpty()) {
                    templateList.add(templateMap)
                }
            }
        }
       return templateList
    }

    /**
     * Creates a fresh Shimmer each call and starts it on the swipe hint unless it reports that it
     * is already animating, in which case it cancels it.
     */
    private fun toggleAnimation() {
        shimmer = Shimmer()
        if (!shimmer.isAnimating) {
            shimmer.start(tv)
        } else {
            shimmer.cancel()
        }
    }

    /**
     * Requests the related-module panels for this record, turns each JSON entry into a
     * SubpanelList and shows them in the sliding panel's list. Both callbacks switch to the UI
     * thread, because they touch views.
     */
    private fun getRelationshipCount() {
        subPanelRecord.getSubpanel(this@CampaignDetailActivity, moduleName, recordId, object :
            SubPanel.VolleyResponseListener  {
            // On error only the empty-view text changes. Any adapter from an earlier fetch stays
            // in place.
            override fun onError(message: String) {
                runOnUiThread(Runnable {
                        emptyText.text = message
                })
            }
            @SuppressLint("SetTextI18n")
            override fun onResponse(response: String) {
                runOnUiThread(Runnable {
                    // The literal text "null" is treated the same as an empty body.
                    if (response.isNotEmpty() && response != "null") {
                        try {
                            val subPanelList: MutableList<SubpanelList> = ArrayList<SubpanelList>()
                            val jsonResponse = JSONObject(response)
                            // get returns the raw JSON value, so this matches only when status was
                            // sent as a number 200. A string "200" falls to the generic error
                            // branch.
                            if (jsonResponse.get("status") == 200) {
                                // An error_message inside a 200 reply is shown as the empty text.
                                // The adapter below is still replaced, here with an empty list, so
                                // that message becomes visible.
                                if (jsonResponse.has("error_message")) {
                                    emptyText.text = jsonResponse.getString("error_message")
                                } else {
                                    AlertDialogCustom.dismissDialog(
                                        this@CampaignDetailActivity
                                    )
                                    // The array is reordered by Utils.sortJsonArray on the
                                    // "module_label" key before it is read, so list rows follow
                                    // that order.
                                    var jsonRecordListArray =
                                        jsonResponse.getJSONArray("subpanel_layout")
                                    jsonRecordListArray =
                                        Utils.sortJsonArray(jsonRecordListArray, "module_label")
                                    val jsonRecordListCount = jsonRecordListArray.length()
                                    if (jsonRecordListCount > 0) {
                                        for (i in 0 until jsonRecordListCount) {
                                            val jsonChildObjectRecord =
                                                jsonRecordListArray.getJSONObject(i)
                                            // Defaults for missing keys: the create and select
                                            // flags become "false", count becomes "0" and the
                                            // remaining fields become "".
                                            val module_name =
                                                if (jsonChildObjectRecord.has("module_name")) jsonChildObjectRecord.getString(
                                                    "module_name"
                                                ) else ""
                                            val table_name =
                                                if (jsonChildObjectRecord.has("table_name")) jsonChildObjectRecord.getString(
                                                    "table_name"
                                                ) else ""
                                            val module_label =
                                                if (jsonChildObjectRecord.has("module_label")) jsonChildObjectRecord.getString(
                                                    "module_label"
                                                ) else ""
                                            val create_button =
                                                if (jsonChildObjectRecord.has("create_button")) jsonChildObjectRecord.getString(
                                                    "create_button"
                                                ) else "false"
                                            val select_button =
                                                if (jsonChildObjectRecord.has("select_button")) jsonChildObjectRecord.getString(
                                                    "select_button"
                                                ) else "false"
                                            val countValue =
                                                if (jsonChildObjectRecord.has("count")) jsonChildObjectRecord.getString(
                                                    "count"
                                                ) else "0"
                                            val parent_field_name =
                                                if (jsonChildObjectRecord.has("parent_field_name")) jsonChildObjectRecord.getString("parent_field_name") else ""
                                            val relate_field_name =
                                                if (jsonChildObjectRecord.has("relate_field_name")) jsonChildObjectRecord.getString("relate_field_name") else ""
                                            val relationship_name =
                                                if (jsonChildObjectRecord.has("relationship_name")) jsonChildObjectRecord.getString("relationship_name") else ""
                                            // relationship_type is always sent to SubpanelList as
                                            // an empty string.
                                            val relationship_type = ""
                                            val jsonResponseStr = jsonChildObjectRecord.toString()
                                            var related_module = ""
                                            // A text search over the serialized entry decides
                                            // whether to read custom_property. If that key holds
                                            // something other than an object, getJSONObject throws
                                            // a JSONException, which the catch below turns into
                                            // the catch_error text.
                                            if (jsonResponseStr.contains("custom_property")) {
                                                val custom_property =
                                                    jsonChildObjectRecord.getJSONObject("custom_property")
                                                if (custom_property.has("related_module")) {
                                                    related_module =
                                                        custom_property.getString("related_module")
                                                }
                                            }
                                            // Each panel starts with its own empty record list and
                                            // empty search map.
                                            val arrayList: ArrayList<HashMap<String, String>> =
                                                ArrayList<HashMap<String, String>>()
                                            val dynamicSubpanelSearch =
                                                HashMap<String, String>()
                                            val dynamicSubpanelTab = SubpanelList(
                                                recordId,
                                                moduleName,
                                                module_name,
                                                table_name,
                                                module_label,
                                                create_button,
                                                select_button,
                                                countValue,
                                                relate_field_name,
                                                parent_field_name,
                                                relationship_name,
                                                related_module, relationship_type, arrayList, dynamicSubpanelSearch
                                            )
                                            subPanelList.add(dynamicSubpanelTab)
                                        }
                                    } else {
                                        emptyText.setText(R.string.no_result)
                                    }
                                }
                                // Reached for both the error_message case and the normal case of a
                                // 200 reply. In the error case the adapter gets an empty list.
                                val adapter = DynamicSubpanelAdapter(
                                    this@CampaignDetailActivity,
                                    subPanelList,
                                    subject
                                )
                                listView.adapter = adapter
                                adapter.notifyDataSetChanged()
                            } else {
                                // Any status other than the numeric 200 shows the generic error as
                                // the empty text, and the list is left untouched.
                                emptyText.text = getString(R.string.generic_error)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // Malformed JSON leaves the old adapter in place and shows
                            // catch_error.
                            emptyText.setText(R.string.catch_error)
                        }
                    } else {
                        // An empty body closes any open dialog and shows the empty_response text.
                        AlertDialogCustom.dismissDialog(
                            this@CampaignDetailActivity
                        )
                        emptyText.setText(R.string.empty_response)
                    }
                })

            }
        })
    }

    /**
     * Also runs right after onCreate, when swipeFlag is still false, so x starts at 0. When
     * returning to this screen with the panel expanded, counts are refetched at once, so changes
     * made in other screens show up.
     */
    override fun onResume() {
        super.onResume()
        if (swipeFlag) {
            if (!isDestroyed)  AlertDialogCustom.dismissDialog(this@CampaignDetailActivity)
            getRelationshipCount()
        } else {
            x = 0
        }
    }

    /**
     * Shows a progress dialog, works out which fields to request from the cached or stored detail
     * layout, fetches the record through GetEntry and passes the flattened result to
     * setRecordDetails. Every outcome closes the progress dialog.
     */
    private fun getRecordDetails() {
        if (!isDestroyed)  AlertDialogCustom.showProgressDialog(
            this@CampaignDetailActivity,
            getString(R.string.please_wait)
        )
        // The LRU cache entry under "Campaigndetail" is used when present, and the stored layout
        // is read otherwise. The cast assumes the cache holds the same list type that is put into
        // it below.
        val detailViewRecordList =
            if (Cache.getInstance().lru[moduleName + "detail"] != null) {
                Cache.getInstance().lru[moduleName + "detail"] as ArrayList<HashMap<String, Any>>
            } else {
                db.getLayout(moduleName, "detail")
            }
        // An empty layout means no request is made; the progress dialog is just closed.
        if (detailViewRecordList.size > 0) {
            // The layout is written back to the cache on every load, so later loads skip the
            // database read.
            Cache.getInstance().lru.put(moduleName + "detail", detailViewRecordList)
            // These nine fields are always requested, whatever the layout contains.
            val selectFieldsArraylist: MutableList<String> = mutableListOf()
            selectFieldsArraylist.add("name")
            selectFieldsArraylist.add("id")
            selectFieldsArraylist.add("tag")
            selectFieldsArraylist.add("sequence")
            selectFieldsArraylist.add("description")
            selectFieldsArraylist.add("campaign_number")
            selectFieldsArraylist.add("live_date")
            selectFieldsArraylist.add("assigned_user_id")
            selectFieldsArraylist.add("team_set_id")
            // For each layout field its name is added, followed by created_at and updated_at, so
            // those two repeat. A layout of [name, status] gives 9 fixed entries plus name,
            // created_at, updated_at, status, created_at and updated_at, 15 entries in all.
            for (i in detailViewRecordList.indices) {
                var field_type = ""
                var field_name = ""
                // A layout entry with no type or name contributes an empty name string to the
                // list.
                if (detailViewRecordList[i].containsKey("type")) field_type =
                    detailViewRecordList[i]["type"]!!.toString()
                if (detailViewRecordList[i].containsKey("name")) field_name =
                    detailViewRecordList[i]["name"]!!.toString()
                // A relate field named team_id is requested as team_set_id, the key that
                // setRecordDetails reads to show the team.
                if (field_type == "relate") {
                    if (field_name == "team_id") {
                        field_name = "team_set_id"
                    }
                }
                selectFieldsArraylist.add(field_name)
                selectFieldsArraylist.add("created_at")
                selectFieldsArraylist.add("updated_at")
            }
            getEntry.getEntry(this@CampaignDetailActivity, moduleName, recordId, selectFieldsArraylist, ArrayList(), object : GetEntry.VolleyResponseListener {
                    // Transport errors close the progress dialog and hand the message to
                    // APIErrorHandling for display.
                    override fun onError(message: String) {
                        runOnUiThread(Runnable {
                            AlertDialogCustom.dismissDialog(
                                this@CampaignDetailActivity
                            )
                            APIErrorHandling.displayHttpErrorHandling(
                                this@CampaignDetailActivity,
                                message
                            )
                        })
                    }

                    override fun onResponse(response: String) {
                        runOnUiThread(Runnable {
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val jsonResponse = JSONObject(response)
                                    if (jsonResponse.get("status") == 200) {
                                        // A 200 reply can still carry an error_message, which is
                                        // shown in an alert and does not update the screen.
                                        if (jsonResponse.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(
                                                this@CampaignDetailActivity
                                            )
                                            AlertDialogCustom.showDialog(
                                                this@CampaignDetailActivity,
                                                resources.getString(R.string.alert),
                                                jsonResponse.getString("error_message"),
                                                "MESSAGE_ERROR_TYPE"
                                            )
                                        } else {
                                            arrayListAccounts = ArrayList()
                                            val singleAccountObject =
                                                jsonResponse.getJSONObject("entry_list")
                                            val accountBean = HashMap<String, String>()
                                            accountBean["id"] = singleAccountObject.getString("id")
                                            accountBean["module_name"] =
                                                singleAccountObject.getString("module_name")
                                            val nameValueList = JSONObject(
                                                singleAccountObject.getString("name_value_list")
                                            )
                                            // Flattens name_value_list. Each field maps to a
                                            // nested object, and only its plain-text members are
                                            // used: "value" sets the field, while any other plain
                                            // member sets it to "". The last plain member visited
                                            // wins, so {"name":"status","value":"live"} yields
                                            // "live" only when "value" comes after "name".
                                            val keys = nameValueList.keys()
                                            while (keys.hasNext()) {
                                                val key = keys.next()
                                                try {
                                                    // A field whose entry is not a JSON object shows the
                                                    // generic error dialog, but the loop goes on with
                                                    // the remaining fields, and the record is still
                                                    // displayed.
                                                    val nestedObject =
                                                        JSONObject(nameValueList.getString(key))
                                                    val nestedObjectKeys: Iterator<*> =
                                                        nestedObject.keys()
                                                    while (nestedObjectKeys.hasNext()) {
                                                        val nestedObjectKey =
                                                            nestedObjectKeys.next() as String
                                                        try {
                                                            // Will succeed if value from nestedObject.get for nestedObjectKey is JSONObject:
                                                            val valueObject =
                                                                JSONObject(nestedObject.getString(nestedObjectKey))
                                                        } catch (e: Exception) {
                                                            if (nestedObjectKey == "value") {
                                                                accountBean[key] =
                                                                    nestedObject.getString(nestedObjectKey)
                                                            } else {
                                                                accountBean[key] = ""
                                                            }
                                                        }
                                                    }
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    AlertDialogCustom.dismissDialog(
                                                        this@CampaignDetailActivity
                                                    )
                                                    AlertDialogCustom.showDialog(
                                                        this@CampaignDetailActivity,
                                                        getString(R.string.error_500),
                                                        getString(R.string.generic_error),
                                                        "MESSAGE_ERROR_TYPE"
                                                    )
                                                }
                                            }
                                            // The flattened map always has id and module_name,
                                            // plus one entry per field that had plain members.
                                            arrayListAccounts.add(accountBean)
                                            AlertDialogCustom.dismissDialog(
                                                this@CampaignDetailActivity
                                            )
                                            setRecordDetails(arrayListAccounts)
                                        }
                                        // Closes the dialog again after either branch. The
                                        // non-error path has already closed it once before filling
                                        // the screen.
                                        AlertDialogCustom.dismissDialog(
                                            this@CampaignDetailActivity
                                        )
                                    } else {
                                        // For a non-200 reply the dialog title is the raw status
                                        // value.
                                        AlertDialogCustom.dismissDialog(
                                            this@CampaignDetailActivity
                                        )
                                        AlertDialogCustom.showDialog(
                                            this@CampaignDetailActivity,
                                            jsonResponse.get("status").toString(),
                                            resources.getString(R.string.generic_error),
                                            "MESSAGE_ERROR_TYPE"
                                        )
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    AlertDialogCustom.dismissDialog(
                                        this@CampaignDetailActivity
                                    )
                                    AlertDialogCustom.showDialog(
                                        this@CampaignDetailActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                }
                            } else if (!isDestroyed) {
                                AlertDialogCustom.dismissDialog(
                                    this@CampaignDetailActivity
                                )
                                AlertDialogCustom.showDialog(
                                    this@CampaignDetailActivity,
                                    resources.getString(R.string.error),
                                    resources.getString(R.string.empty_response),
                                    "MESSAGE_ERROR_TYPE"
                                )
                            }
                        })

                    }
                })
        } else {
            // No layout available: the progress dialog is closed and no request is made.
            AlertDialogCustom.dismissDialog(this@CampaignDetailActivity)
            val newImage = ContextCompat.getDrawable(this, R.drawable.ic_layout)
            newImage?.setBounds(0, 0, 100, 100)
        }
    }
    /**
     * Fills the header, status, owner, times, template list, tags and live/pause button from the
     * flattened record, and stores subject and campaignStatus for the other methods. It also
     * installs the live/pause click handler, using the values from this load.
     */
    @SuppressLint("SetTextI18n")
    private fun setRecordDetails(arrayListAccounts: ArrayList<HashMap<String, String>>) {
        if (arrayListAccounts.isNotEmpty()) {
            for (i in arrayListAccounts.indices) {
                val hashMap = arrayListAccounts[i]
                // The map holds non-null strings, so the assertion holds whenever the key exists.
                // A missing name leaves subject empty.
                subject = if (hashMap.containsKey("name")) {
                    hashMap["name"]!!
                } else {
                    ""
                }
                // Lookups on the map give nullable strings. Missing keys fall back to "", and the
                // formatting helpers below receive these values as they are.
                val description = if (hashMap.containsKey("description")) {
                    hashMap["description"]
                } else {
                    ""
                }
                val liveDate = if (hashMap.containsKey("live_date")) {
                    hashMap["live_date"]
                } else {
                    ""
                }
                val pauseDate = if (hashMap.containsKey("pause_date")) {
                    hashMap["pause_date"]
                } else {
                    ""
                }
                val day_begin = if (hashMap.containsKey("day_begin")) {
                    hashMap["day_begin"]
                } else {
                    ""
                }
                val day_end = if (hashMap.containsKey("day_end")) {
                    hashMap["day_end"]
                } else {
                    ""
                }
                val campaign_number = if (hashMap.containsKey("campaign_number")) {
                    hashMap["campaign_number"]
                } else {
                    ""
                }
                val sequence = if (hashMap.containsKey("sequence")) {
                    hashMap["sequence"]
                } else {
                    ""
                }
                val tag = if (hashMap.containsKey("tag")) {
                    hashMap["tag"]
                } else {
                    ""
                }
                // Stored in the field, so the edit button, the click handler and
                // livePauseButtonApiCall all see the status of the latest load.
                campaignStatus = if (hashMap.containsKey("status")) {
                    hashMap["status"]!!
                } else {
                    ""
                }
                // The raw status is turned into a label through
                // Utils.GetValueBasedOnDomKeyWithOption using the "campaign_status_list" list.
                txt_status.text = Utils.GetValueBasedOnDomKeyWithOption(
                    this@CampaignDetailActivity,
                    "campaign_status_list",
                    campaignStatus
                )
                txt_Assign_to.text = if (hashMap.containsKey("assigned_user_id_name")) {
                    hashMap["assigned_user_id_name"]
                } else {
                    ""
                }
                val team_set_id = if (hashMap.containsKey("team_set_id")) {
                    hashMap["team_set_id"]
                } else {
                    ""
                }
                // The team name is resolved from team_set_id by Utils.GetTeamName, so the relate
                // field mapping in getRecordDetails must have requested it.
                txt_team.text = Utils.GetTeamName(this@CampaignDetailActivity, team_set_id)
                // campaign_number is split into a list by Utils.GetReturnArraylistBasedOnString.
                // If its first element is "user" (any case), the second element is looked up as a
                // user and their full name is shown, falling back to the first element. Any other
                // first element is shown as it is, and an empty list leaves the owner text
                // unchanged.
                val arrMsgOwnerName = Utils.GetReturnArraylistBasedOnString(campaign_number)
                if (arrMsgOwnerName.size > 0) {
                    val MsgOwnerModuleName = arrMsgOwnerName[0]
                    if ("user".equals(MsgOwnerModuleName, ignoreCase = true)) {
                        val viewModel = ViewModelProvider(this).get(
                            UserViewModel::class.java
                        )
                        viewModel.getInstance(
                            application
                        )
                        // A list of one element gives an empty user id for the lookup.
                        val assigned_user = if (arrMsgOwnerName.size > 1) {
                            arrMsgOwnerName[1]
                        } else {
                            ""
                        }
                        if (viewModel.getUserFullName(assigned_user).length > 0) {
                            val assigned_user_name = viewModel.getUserFullName(arrMsgOwnerName[1])
                            txtMsgOwner.text =
                                FromHtml.getHtmlBoldUnderLine(assigned_user_name, false, false)
                        } else {
                            val assigned_user_name = MsgOwnerModuleName
                            txtMsgOwner.text =
                                FromHtml.getHtmlBoldUnderLine(assigned_user_name, false, false)
                        }
                    } else {
                        txtMsgOwner.text =
                            FromHtml.getHtmlBoldUnderLine(
                                MsgOwnerModuleName,
                                false,
                                false
                            )
                    }
                }
                // The initials badge and its background colour are derived from the campaign name.
                Utils.SetBackgroundColorOnInitials(
                    this@CampaignDetailActivity,
                    txtInitials,
                    subject,
                    false
                )
                // day_begin and day_end are read as HH:mm:ss and handed to Utility.getTime with
                // the CRM_TIME_FORMAT key for display.
                txtDayBegin.text =
                    Utility.getTime(this@CampaignDetailActivity, day_begin, "HH:mm:ss", "CRM_TIME_FORMAT")
                txtDayEnd.text =
                    Utility.getTime(this@CampaignDetailActivity, day_end, "HH:mm:ss", "CRM_TIME_FORMAT")
                campaignTitle.text = FromHtml.getHtmlBoldUnderLine(subject, false, false)
                campaignSubtitle.text = FromHtml.getHtmlBoldUnderLine(description, false, false)
                // The live date goes through FromHtml and toString, then is read as yyyy-MM-dd and
                // formatted with the CRM_DATE_FORMAT key.
                txtLiveDate.text = Utility.getDate(
                    this@CampaignDetailActivity,
                    FromHtml.getHtmlBoldUnderLine(liveDate, false, false).toString(),
                    "yyyy-MM-dd",
                    "CRM_DATE_FORMAT"
                )
                // A null sequence keeps the empty list, so the empty-template placeholder shows.
                var sequenceArrayList: ArrayList<HashMap<String, Any>> = ArrayList()
                if (sequence != null) {
                    sequenceArrayList = getSequenceData(sequence)
                }
                if (sequenceArrayList.size > 0) {
                    linerEmptyTemplates.visibility = View.GONE
                    listviewTemplate.visibility = View.VISIBLE
                    val templateAdapter =
                        CampaignTemplatesListAdapter(this, sequenceArrayList)
                    listviewTemplate.adapter = templateAdapter
                    // Must run after the adapter is set, because the height is computed from the
                    // adapter's rows.
                    setListViewHeightBasedOnChildren(listviewTemplate)
                    // The title shows the step count, e.g. the template string followed by " (3)"
                    // for three steps.
                    template_title.text =
                        getString(R.string.template) + " (" + sequenceArrayList.size + ")"
                    templateAdapter.notifyDataSetChanged()
                } else {
                    linerEmptyTemplates.visibility = View.VISIBLE
                    listviewTemplate.visibility = View.GONE
                }
                //tag Array List
                var arrTag = ArrayList<HashMap<String, String>>()
                if (!tag.isNullOrEmpty()) {
                    arrTag = Utils.getTagDetail(tag)
                }
                displayTag("", arrTag, false)
                // The button label and colour follow the same status groups that the click handler
                // below checks.
                changeButtonStatus(campaignStatus)
                //live Button
                lvStatusChange.setOnClickListener {
                    db.getModuleName(moduleName, "module_name", "module_singular")
                    var show = false
                    var alertMsg = ""
                    // "live" asks to pause, with no date. Planned, save_as_draft, empty and pause
                    // ask to go live, but only with at least one tag and one template; otherwise a
                    // warning toast appears. Any other status sets no message, so nothing happens.
                    if (campaignStatus == "live") {
                        alertMsg = "Are you sure you want to Pause the campaign?"
                    } else if (campaignStatus == "Planned" || campaignStatus == "save_as_draft" || campaignStatus == "" || campaignStatus == "pause") {
                        if (arrTag.size > 0 && sequenceArrayList.size > 0) {
                            show = true
                            alertMsg = "Are you sure you want to Live the campaign?"
                        } else {
                            ToastMsgCustom.ShowWarningMsg(
                                this@CampaignDetailActivity,
                                "Please add the tag or template first!!!!!"
                            )
                        }
                    }

                    // A dialog is shown only when one of the branches above set a message.
                    if (alertMsg.isNotEmpty()) {
                        AlertDialogCustom.showQuestionDialog(
                            this@CampaignDetailActivity,
                            getString(R.string.yes), getString(R.string.no),
                            getString(R.string.confirmation),
                            alertMsg,
                            object : AlertDialogCustom.AlertDialogClickListener {
                                override fun positiveClickListener() {
                                    // Going live asks for the live date first
                                    if (show) {
                                        // Going live opens the date choice first, and that dialog
                                        // calls livePauseButtonApiCall with the chosen date.
                                        showRadioButtonDialog(liveDate, pauseDate)
                                    } else {
                                        // Pausing sends the status change with an empty option, so
                                        // no live_date is sent.
                                        livePauseButtonApiCall("")
                                    }
                                }

                                override fun negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(this@CampaignDetailActivity)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
    /**
     * Sets the live/pause control from a status. "live" shows PAUSE with a red pause icon. Draft,
     * empty, Planned and pause show set_live with a green play icon. Every other status hides the
     * control and its separator.
     */
    private fun changeButtonStatus(campaignStatus: String) {
        if (campaignStatus == "live") {
            view.visibility = View.VISIBLE
            lvStatusChange.visibility = View.VISIBLE
            name_status.setText(R.string.PAUSE)
            status_icon.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                IconicsDrawable(this).icon(FontAwesome.Icon.faw_pause_circle)
                    .colorRes(R.color.checkoutRed)
                    .sizeDp(18), null
            )
            name_status.setTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.checkoutRed
                    )
                )
            )
        } else if (campaignStatus == "save_as_draft" || campaignStatus == "" || campaignStatus == "Planned" || campaignStatus == "pause") {
            view.visibility = View.VISIBLE
            lvStatusChange.visibility = View.VISIBLE
            name_status.setText(R.string.set_live)
            status_icon.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                IconicsDrawable(this).icon(FontAwesome.Icon.faw_play_circle)
                    .colorRes(R.color.checkinGreen)
                    .sizeDp(18), null
            )
            name_status.setTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.checkinGreen
                    )
                )
            )
        } else {
            view.visibility = View.GONE
            lvStatusChange.visibility = View.GONE
        }
        //change the text size
        status_icon.setTextSize(14f)
    }

    /**
     * Linear search of templateChecklist by id, returning the first matching title. An unknown id
     * or an empty list gives "". For example, id "7" matches the entry whose "id" is "7" and
     * returns its "title".
     */
    private fun getReturnTemplateName(template_id: String): String {
        if (templateChecklist.isNotEmpty()) {
            val count: Int = templateChecklist.size
            var i = 0
            while (i < count) {
                val hashMap = templateChecklist[i]
                val id = hashMap["id"]
                if (template_id == id) {
                    return hashMap["title"].toString()
                }
                i++
            }
        }
        return ""
    }
    /**
     * Parses the campaign's sequence JSON array into one map per step, with the template name
     * resolved and each type flag copied in. Steps whose action is "true" are moved after the
     * others, and both groups keep their relative order. For example, [A false, B true, C false]
     * becomes A, C, B.
     */
    @SuppressLint("CheckResult")
    private fun getSequenceData(sequence: String): ArrayList<HashMap<String, Any>> {
        val templateMsg_array_list = ArrayList<HashMap<String, Any>>()
        val template_msg_type = ArrayList<HashMap<String, Any>>()
        if (sequence.isNotEmpty()) {
            try {
                // Invalid JSON, or a step missing sequence, template, interval or type, throws.
                // The catch keeps the steps parsed so far and drops the rest.
                val sequenceJsonArray = JSONArray(sequence)
                val sequenceJsonArrayCount = sequenceJsonArray.length()
                for (j in 0 until sequenceJsonArrayCount) {
                    val sequenceJsonObject = sequenceJsonArray.getJSONObject(j)
                    // getString throws if a required key is missing, which ends parsing at this
                    // step.
                    val sequenceOrder = sequenceJsonObject.getString("sequence")
                    val sequenceTemplate = sequenceJsonObject.getString("template")
                    val sequenceInterval = sequenceJsonObject.getString("interval")
                    val sequenceCount =
                        if (sequenceJsonObject.has("count")) sequenceJsonObject.getString("count") else ""
                    val sequenceAction =
                        if (sequenceJsonObject.has("action")) sequenceJsonObject.getString("action") else "false"
                    val typeArray = sequenceJsonObject.getJSONArray("type")
                    val sequence_deleted_at =
                        if (sequenceJsonObject.has("deleted_at")) sequenceJsonObject.getString("deleted_at") else ""
                    val hashMap = HashMap<String, Any>()
                    hashMap["sequence"] = sequenceOrder
                    hashMap["template"] = sequenceTemplate
                    hashMap["template_name"] = getReturnTemplateName(sequenceTemplate)
                    hashMap["interval"] = sequenceInterval
                    hashMap["action"] = sequenceAction
                    hashMap["count"] = sequenceCount
                    hashMap["deleted_at"] = sequence_deleted_at
                    // Loop For type Array
                    val count = typeArray.length()
                    for (i in 0 until count) {
                        val jsonObject = typeArray.getJSONObject(i)
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            // Each key of each type object is copied in as a boolean. A value that
                            // is neither a boolean nor the text "true" or "false" throws and stops
                            // parsing at this step. A key repeated in a later type object
                            // overwrites an earlier one.
                            val value = jsonObject.getBoolean(key)
                            hashMap[key] = value
                        }
                    }
                    // The step is added to the list of its group; the groups are joined after the
                    // loop.
                    if (sequenceAction == "true") template_msg_type.add(hashMap) else templateMsg_array_list.add(
                        hashMap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Steps with action "true" are appended after the rest.
        templateMsg_array_list.addAll(template_msg_type)
        return templateMsg_array_list
    }

    /**
     * Sets icons for the menu items. Delete is forced visible and refresh is hidden, so
     * getRecordDetails is reached from the menu only if refresh is made visible elsewhere.
     * CheckConfig decides whether the video item shows.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.duplicate_option_menu, menu)
        menu.findItem(R.id.share_record).setIcon(
            IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_share_variant).colorRes(
                Utils.getAttr(this, "colorAccent")
            ).sizeDp(18)
        )
        menu.findItem(R.id.delete_record)
            .setIcon(
                IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_delete)
                    .colorRes(Utils.getAttr(this, "colorAccent"))
                    .sizeDp(16)
            ).isVisible = true
        menu.findItem(R.id.action_more)
            .setIcon(
                IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_dots_vertical)
                    .colorRes(R.color.white)
                    .sizeDp(18)
            )
        menu.findItem(R.id.refresh_record).setIcon(
            IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_refresh).colorRes(R.color.white)
                .sizeDp(18)
        ).isVisible = false
        menu.findItem(R.id.create_duplicate).setIcon(
            IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_content_copy).colorRes(
                Utils.getAttr(this, "colorAccent")
            ).sizeDp(18)
        )
        CheckConfig.makeYoutubeIconVisible(this, "show", moduleName,menu)
        return true
    }

    /**
     * Handles menu actions and then returns the superclass result for every item, including the
     * handled ones.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Duplicate opens the create screen in edit mode with create_duplicate set to true, so
            // the form starts from this record.
            R.id.create_duplicate -> {
                val duplicate =
                    Intent(this@CampaignDetailActivity, CampaignCreateActivity::class.java)
                duplicate.putExtra("record_id", recordId)
                duplicate.putExtra("module_name", moduleName)
                duplicate.putExtra("CREATE_TYPE", "EDIT_RECORD")
                duplicate.putExtra("create_duplicate", true)
                startActivity(duplicate)
            }
            // Delete asks for confirmation first; only the positive button calls deleteContact.
            R.id.delete_record -> AlertDialogCustom.showWarningDialog(
                this@CampaignDetailActivity,
                getString(R.string.yes),
                getString(R.string.no), " Are you sure you want to delete ?", "",
                true, object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {
                        deleteContact() // This method calls the API

                    }

                    override fun negativeClickListener() {
                        AlertDialogCustom.dismissDialog(
                            this@CampaignDetailActivity
                        )
                    }
                }
            )
            R.id.refresh_record -> getRecordDetails()
            // Sharing hands the module name and record id to Utils.shareLink.
            R.id.share_record -> {
                val instance = Utils.getInstance()
                instance.shareLink(moduleName, recordId, this@CampaignDetailActivity)
            }
            // Opens the video screen for the "show" view of the Campaign module.
            R.id.youtube -> {
                val activityModuleName = "Campaign"
                CheckConfig.openYoutubeActivity(
                    this@CampaignDetailActivity, "show",
                    activityModuleName
                )
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Deletes this record through DeleteRecord. On success it shows a toast, finishes the activity
     * and stores "isSaved" = true in preferences. Errors close the progress dialog and show a
     * message, and the screen stays open.
     */
    private fun deleteContact() {
        if (!isDestroyed)  AlertDialogCustom.showProgressDialog(
            this@CampaignDetailActivity,
            getString(R.string.please_wait),
            false
        )
        deleteRecord.deleteRecord(this@CampaignDetailActivity, moduleName, recordId,
            object : DeleteRecord.VolleyResponseListener {
                override fun onError(message: String) {
                    runOnUiThread(Runnable {
                            AlertDialogCustom.dismissDialog(
                                this@CampaignDetailActivity
                            )
                            APIErrorHandling.displayHttpErrorHandling(
                                this@CampaignDetailActivity,
                                message
                            )
                    })
                }
                override fun onResponse(response: String) {
                    runOnUiThread(Runnable {
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val jsonResponse = JSONObject(response)
                                    if (jsonResponse.get("status") == 200) {
                                        // A 200 reply with error_message shows that message as a
                                        // warning toast and keeps the record on screen.
                                        if (jsonResponse.has("error_message")) {
                                            val errorMessage =
                                                jsonResponse.getString("error_message")
                                            AlertDialogCustom.dismissDialog(
                                                this@CampaignDetailActivity
                                            )
                                            ToastMsgCustom.ShowWarningMsg(
                                                this@CampaignDetailActivity,
                                                errorMessage
                                            )
                                        } else {
                                            AlertDialogCustom.dismissDialog(
                                                this@CampaignDetailActivity
                                            )
                                            ToastMsgCustom.ShowSuccessMsg(
                                                applicationContext,
                                                R.string.delete_success
                                            )
                                            // finish does not stop the rest of this block, so the
                                            // "isSaved" flag is still written after it.
                                            this@CampaignDetailActivity.finish()
                                            mySharedPreference.saveBooleanData(
                                                "isSaved",
                                                true
                                            )
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(
                                            this@CampaignDetailActivity
                                        )
                                        AlertDialogCustom.showDialog(
                                            this@CampaignDetailActivity,
                                            jsonResponse.get("status").toString(),
                                            resources.getString(R.string.generic_error),
                                            "MESSAGE_ERROR_TYPE"
                                        )
                                    }
                                } catch (e: JSONException) {
                                    // Malformed JSON closes the dialog and shows catch_error.
                                    AlertDialogCustom.dismissDialog(
                                        this@CampaignDetailActivity
                                    )
                                    AlertDialogCustom.showDialog(
                                        this@CampaignDetailActivity,
                                        getString(R.string.error),
                                        getString(R.string.catch_error),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                    e.printStackTrace()
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(
                                    this@CampaignDetailActivity
                                )
                                AlertDialogCustom.showDialog(
                                    this@CampaignDetailActivity,
                                    resources.getString(R.string.error),
                                    resources.getString(R.string.empty_response),
                                    "MESSAGE_ERROR_TYPE"
                                )
                            }
                    })
                }
            })
    }

    /**
     * Offers up to three dates for going live: the last live date, the last pause date and today.
     * Each is shown formatted with a text suffix, and on Confirm the chosen label is mapped back
     * to its raw yyyy-MM-dd value and sent to livePauseButtonApiCall.
     */
    fun showRadioButtonDialog(liveDate: String?, pauseDate: String?) {
        val itemList: MutableList<String> = ArrayList<String>()

        // Add optional items if they are not null or empty
        if (!liveDate.isNullOrEmpty()) {
            itemList.add(
                Utility.getDate(
                    this@CampaignDetailActivity,
                    liveDate,
                    "yyyy-MM-dd",
                    "CRM_DATE_FORMAT"
                ) + "  Last Live Date"
            )
        }
        // "0000-00-00" is treated as no pause date. With an empty liveDate and that pause date,
        // only the Today entry remains, at index 0.
        if (!pauseDate.isNullOrEmpty() && pauseDate != "0000-00-00") {
            itemList.add(
                Utility.getDate(
                    this@CampaignDetailActivity,
                    pauseDate,
                    "yyyy-MM-dd",
                    "CRM_DATE_FORMAT"
                ) + "  Last Pause"
            )
        }

        // Always add the today's date
        val currentDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
        itemList.add(
            Utility.getDate(
                this@CampaignDetailActivity,
                currentDate,
                "yyyy-MM-dd",
                "CRM_DATE_FORMAT"
            ) + "  Today "
        ) // Today's date

        // items feeds the adapter, while itemList is what Confirm reads by index.
        val items = itemList.toTypedArray()

        // Starts at 0 to match the row checked by default, and changes only when a row is tapped.
        var selectedIndex = 0

        // Custom adapter with RadioButtons
        val adapter: ListAdapter = object : ArrayAdapter<String>(
            this@CampaignDetailActivity,
            R.layout.item_radio_button_layout,
            R.id.item_radio_button,
            items
        ) {
            // The superclass view is returned unchanged, so each row is the item layout with its
            // text set on item_radio_button.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                return view
            }
        }

        // Inflate the dialog layout
        val inflater = this@CampaignDetailActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.live_date_confirmation, null, false)
        val listView = dialogView.findViewById<ListView>(R.id.listView)
        listView.adapter = adapter

        // Manually check the first item by default
        listView.setItemChecked(0, true)

        // Set item click listener to handle selection
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                selectedIndex = position
            }

        // Build and show the dialog
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_rounded)
            .setView(dialogView)
            .setPositiveButton("Confirm") { dialog: DialogInterface?, which: Int ->
                val selectedOption = itemList[selectedIndex]
                // The choice is matched by its label suffix. For example, "…  Last Pause" maps
                // back to the raw pauseDate, and "…  Today " maps to currentDate.
                val resultDate = when {
                    selectedOption.contains("Last Live Date") -> {
                        liveDate ?: selectedOption // Return liveDate if it's not null, else return the selected option
                    }
                    selectedOption.contains("Last Pause") -> {
                        pauseDate ?: selectedOption // Return pauseDate if it's not null, else return the selected option
                    }
                    selectedOption.contains("Today") -> {
                        currentDate // Return today's date in the correct format
                    }
                    else -> {
                        selectedOption // Return the selected option as is if no match
                    }
                }
                // The raw date is sent, not the displayed formatted text.
                livePauseButtonApiCall(resultDate)
            }
            .setNegativeButton("Cancel") { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            .show()
    }
    /**
     * Flips the status: "live" becomes "pause", and any other status becomes "live". An empty
     * option or "edit" sends only the status; anything else is also sent as live_date. On success
     * campaignStatus takes the server's value, the button and label are updated, and "edit" then
     * opens the edit screen.
     */
    fun livePauseButtonApiCall(selectedOption: String) {
        if (!isDestroyed)  AlertDialogCustom.showProgressDialog(
            this@CampaignDetailActivity,
            getString(R.string.please_wait)
        )
        val modifyValuesMap = HashMap<String, Any>()

        // Determine the campaign status
        if (campaignStatus == "live") {
            modifyValuesMap["status"] = "pause"
        } else {
            modifyValuesMap["status"] = "live"
        }
        // Pausing from the confirmation dialog passes "" and pausing before an edit passes "edit",
        // so neither sends a live_date.
        if (selectedOption.isNotEmpty() && selectedOption != "edit") {
            // The picked date arrives as yyyy-MM-dd and is sent as it is.
            modifyValuesMap["live_date"] = selectedOption
        }
        // Call the setEntry API
        setEntry.setEntry(this@CampaignDetailActivity, "setentry-update", recordId, "",
            moduleName, modifyValuesMap, ArrayList(), false, object : SetEntry.VolleyResponseListener {
                override fun onError(message: String) {
                    runOnUiThread(Runnable {
                            AlertDialogCustom.dismissDialog(
                                this@CampaignDetailActivity
                            )
                            APIErrorHandling.displayHttpErrorHandling(this@CampaignDetailActivity, message)

                    })
                }
                override fun onResponse(response: String) {
                    runOnUiThread(Runnable {
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val jsonResponse = JSONObject(response)
                                    if (jsonResponse["status"] == 200) {
                                        // A 200 reply with error_message is shown as a warning,
                                        // and the status is left as it was.
                                        if (jsonResponse.has("error_message")) {
                                            AlertDialogCustom.dismissDialog(
                                                this@CampaignDetailActivity
                                            )
                                            AlertDialogCustom.showDialog(this@CampaignDetailActivity,
                                                resources.getString(R.string.warning),
                                                jsonResponse.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                        } else {
                                            val singleAccountObject =
                                                jsonResponse.getJSONObject("entry_list")
                                            // The displayed status comes from the server reply,
                                            // not from the value that was sent.
                                            val statusUpdated = singleAccountObject.getString("status")
                                            campaignStatus = statusUpdated
                                            // Only the pause-then-edit path opens the edit screen,
                                            // passing the status just returned.
                                            val isEdit = (selectedOption == "edit")
                                            if (isEdit) {
                                                val updateCampaign = Intent(
                                                        this@CampaignDetailActivity,
                                                        CampaignCreateActivity::class.java
                                                    )
                                                updateCampaign.putExtra("record_id", recordId)
                                                updateCampaign.putExtra("module_name", moduleName)
                                                updateCampaign.putExtra(
                                                    "campaign_status",
                                                    campaignStatus
                                                )
                                                updateCampaign.putExtra(
                                                    "CREATE_TYPE",
                                                    "EDIT_RECORD"
                                                )
                                                startActivity(updateCampaign)
                                            }
                                            AlertDialogCustom.dismissDialog(
                                                this@CampaignDetailActivity
                                            )
                                            // Update UI elements based on the new status
                                            changeButtonStatus(campaignStatus)
                                            // The status label is refreshed with the same lookup
                                            // that setRecordDetails uses.
                                            txt_status.text =
                                                Utils.GetValueBasedOnDomKeyWithOption(
                                                    this@CampaignDetailActivity,
                                                    "campaign_status_list",
                                                    campaignStatus
                                                )
                                        }
                                    } else {
                                        AlertDialogCustom.dismissDialog(
                                            this@CampaignDetailActivity
                                        )
                                        // Any non-200 reply is titled with the error_500 text,
                                        // whatever the actual code was.
                                        AlertDialogCustom.showDialog(this@CampaignDetailActivity,
                                            resources.getString(R.string.error_500),
                                            resources.getString(R.string.generic_error), "MESSAGE_WARNING_TYPE")
                                    }
                                } catch (e: JSONException) {
                                    // Malformed JSON only closes the progress dialog; no message
                                    // is shown and the status is not changed.
                                    AlertDialogCustom.dismissDialog(this@CampaignDetailActivity)
                                    e.printStackTrace()
                                }
                            } else {
                                AlertDialogCustom.dismissDialog(
                                    this@CampaignDetailActivity
                                )
                                AlertDialogCustom.showDialog(this@CampaignDetailActivity,
                                    resources.getString(R.string.error),
                                    resources.getString(R.string.empty_response),
                                    "MESSAGE_ERROR_TYPE")
                            }

                    })

                }
            })
    }
    //Tag Code
    private fun displayTag(
        display_label: String,
        arrTag: ArrayList<HashMap<String, String>>?,
        isExpend: Boolean
    ) {
        // The container is cleared first, so each call, including read-more toggles, rebuilds the
        // tags from scratch.
        ll_tag.removeAllViews()
        if (arrTag != null && arrTag.size > 0) {
            val total_record = arrTag.size

            // Create a ChipGroup to hold the chips
            val chipGroup = ChipGroup(this@CampaignDetailActivity)

            // A Chip to show the "Read more" or "Read less" text
            val readMoreTextView = Chip(this@CampaignDetailActivity)
            // Collapsed shows at most 2 tags, expanded shows all. For example, 5 tags collapsed
            // give 2 chips plus a read-more chip built with the count 3.
            val displayCount = if (isExpend || total_record <= 2) total_record else 2

            // Dynamically add chips for each tag
            for (i in 0 until displayCount) {
                val tagName: String? = arrTag[i]["name"]

                // Create a chip for each tag
                val chip = Chip(this@CampaignDetailActivity)
                chip.setText(tagName)
                Utils.generalizeFont(chip, this@CampaignDetailActivity)
                chip.ellipsize = TextUtils.TruncateAt.END
                chip.setTextSize(12f)
                // The stroke colour is read from preferences under "THEME_COLOR_PRIMARY" and
                // passed to ContextCompat.getColor as a colour resource id.
                chip.setChipStrokeColor(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            this@CampaignDetailActivity,
                            mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")
                        )
                    )
                )
                chip.chipStrokeWidth = 1f
                chip.setChipBackgroundColorResource(android.R.color.transparent)
                // The minimum height is in pixels.
                chip.minHeight = 5
                chip.textAlignment = View.TEXT_ALIGNMENT_CENTER

                // Add the chip to the ChipGroup
                chipGroup.addView(chip)
            }

            // Set up the "Read more" or "Read less" chip
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                resources.displayMetrics
            ).toInt()
            readMoreTextView.setPadding(px, px, px, px)

            // Set visibility based on the state (expand/collapse)
            if (!isExpend) {
                // The toggle chip shows only when there are more than 2 tags; with 2 or fewer it
                // is still added but hidden.
                if (total_record > 2) {
                    readMoreTextView.setText(
                        getString(
                            R.string.tag_readMore_text,
                            total_record - 2
                        )
                    )
                    readMoreTextView.visibility = View.VISIBLE
                } else {
                    readMoreTextView.visibility = View.GONE
                }
            } else {
                if (total_record > 2) {
                    readMoreTextView.visibility = View.VISIBLE
                    readMoreTextView.setText(R.string.read_less)
                } else {
                    readMoreTextView.visibility = View.GONE
                }
            }
            readMoreTextView.setTextColor(
                ContextCompat.getColor(
                    this@CampaignDetailActivity,
                    mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            readMoreTextView.setTextSize(14.0f)
            Utils.generalizeFont(readMoreTextView, this@CampaignDetailActivity)
            readMoreTextView.setBackgroundColor(
                ContextCompat.getColor(
                    this@CampaignDetailActivity,
                    R.color.red_app
                )
            )
            // The transparent chip background is set after the red view background.
            readMoreTextView.setChipBackgroundColorResource(android.R.color.transparent)

            // Add the read more/less chip to the bottom of the ChipGroup
            chipGroup.addView(readMoreTextView)

            // Handle click events for the read more/less chip
            readMoreTextView.setOnClickListener {
                // The toggle expands when the chip text ends with the readMore string and
                // collapses otherwise. So the tag_readMore_text format must end with that string
                // for expanding to work.
                val status = readMoreTextView.text.toString()
                // displayTag also clears ll_tag, so the chip group is cleared here as well before
                // it is rebuilt.
                chipGroup.removeAllViews()
                displayTag(
                    display_label,
                    arrTag,
                    status.endsWith(getString(R.string.readMore))
                )
            }

            // Set layout parameters for the ChipGroup itself
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Zero margins keep the chip group flush with the container.
            params.setMargins(0, 0, 0, 0)

            // Add the ChipGroup to the main container
            ll_tag.addView(chipGroup, params)
        } else {
            // No tags to display
            val noTagsTextView = TextView(this@CampaignDetailActivity)
            // Shown when the list is null or empty, in bold red text centred horizontally.
            noTagsTextView.text = "No Tags Added"
            noTagsTextView.setTextColor(getColor((R.color.red_app)))
            noTagsTextView.setTextSize(14.0f)
            noTagsTextView.setTypeface(null, Typeface.BOLD)

            // Set layout parameters for the TextView
            val textParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The top margin is 4 px, not dp.
            textParams.setMargins(0, 4, 0, 0)
            textParams.gravity = Gravity.CENTER_HORIZONTAL

            ll_tag.addView(noTagsTextView, textParams)
        }
    }

}
