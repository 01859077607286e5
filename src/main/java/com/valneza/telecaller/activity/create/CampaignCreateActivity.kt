/*
 * Runs the screen that creates, edits or duplicates a campaign: a subject and description, a daily
 * sending window, a target audience of tags with a message sender, and an ordered sequence of
 * template rows, each with an interval and a set of channels. Each template row is a view in
 * llAddTemplateSelection whose id is also its index in templateSequenceData, and nearly every row
 * handler writes its changes into that list through updateSequenceArray. On save, validateSubmit
 * checks the form, getSequenceData turns the list into request rows and createRecord sends
 * everything through SetEntry, then opens the detail screen. In edit mode getRecordDetails loads
 * the record after a short delay and setRecordDetails refills the form, reusing the first template
 * row and adding the rest. A bottom sheet can also send a test of one chosen template to the
 * logged-in user's email and phone.
 */
package com.valneza.telecaller.activity.create

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.R
import com.valneza.telecaller.adapter.SearchFilterAdapter
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.CustomValidation
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import ezvcard.util.StringUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.list.RecordsListActivity
import kotlinx.coroutines.launch
import android.content.Context
import android.view.Menu
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.valneza.telecaller.activity.others.CampaignOverviewActivity
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.util.Utils
import com.google.gson.Gson
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MenuItem
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.singleton.TagModuleConcept
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.GlobalScope
import android.graphics.Color
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.TypedValue
import org.json.JSONArray
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Html
import android.widget.Button
import android.net.Uri
import com.valneza.telecaller.APIServices.CampaignTest
import com.valneza.telecaller.custom.ToastMsgCustom
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import com.valneza.telecaller.activity.BaseActivity
import com.valneza.telecaller.custom.MultiFieldSingletonUI
import com.valneza.telecaller.sqlitedb.DBEmailList
import java.text.ParseException
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject
import android.widget.PopupMenu
import com.valneza.telecaller.activity.details.CampaignDetailActivity
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Cache
import org.json.JSONException
import androidx.lifecycle.ViewModelProvider
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import java.util.Locale
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.webkit.WebView
import com.valneza.telecaller.APIServices.WhatsAppSMSEmailTemplate
import com.valneza.telecaller.adapter.AttachmentListAdapter
import com.google.android.material.tabs.TabLayout
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import com.mikepenz.fontawesome_typeface_library.FontAwesome

/**
 * Create screen for campaign records.
 */
@SuppressLint("MissingInflatedId", "DefaultLocale", "SimpleDateFormat", "InflateParams", "SetTextI18n")
class CampaignCreateActivity : AppCompatActivity() {


    /**
     * Local database helper; this screen reads template rows from it through getcamapgintemplates
     * and getTemplateBasedID.
     */
    private lateinit var dbHandler: DBHandler
    /**
     * Layout and module metadata store: field definitions, module name lookups, team names and the
     * edit layout used to build the field list all come from it.
     */
    private lateinit var db: DBDynamicForm

    /**
     * Test-send button; removeAllView hides it, and it is shown once a template is picked or a
     * loaded record has a sequence entry that is not deleted.
     */
    internal lateinit var test_camp: ExtendedFloatingActionButton
    private lateinit var txtSubject: TextInputLayout
    private lateinit var txtDesc: TextInputLayout
    private lateinit var txtUser: TextInputLayout
    private lateinit var etBegin: EditText
    private lateinit var etEnd: EditText
    private lateinit var txt_type: EditText
    private lateinit var rl_select_tag: RelativeLayout

    private lateinit var sub_title: TextView
    private lateinit var sub_title1: TextView
    private lateinit var sub_title2: TextView
    private lateinit var crossBtnBegin: IconicsTextView
    private lateinit var crossBtnEnd: IconicsTextView
    private lateinit var time_error: TextView
    private lateinit var arrow_iconic_view:IconicsTextView
    private lateinit var arrow_iconic_view1:IconicsTextView
    private lateinit var arrow_iconic_view2:IconicsTextView
    private lateinit var arrow_iconic_view3:IconicsTextView
    /**
     * Record picker of the test bottom sheet; it stays null until showCampaignTestPop runs, which
     * is why its uses go through null checks.
     */
    private var testCampaignUser: TextInputLayout? = null
    private lateinit var etUser:EditText
    private lateinit var searchFilterAdapter: SearchFilterAdapter
    private lateinit var txt_msg_owner: TextInputLayout
    /**
     * Module of the record being created or edited; onCreate replaces this default with the
     * module_name extra, or with an empty string when that extra is absent.
     */
    private var moduleName:String ="Campaign"
    private lateinit var etAssignUserId: EditText
    private lateinit var setEntry: SetEntry
    private lateinit var getEntry: GetEntry
    /**
     * Id for the next template row. It is 0 for the first row and is raised just before each later
     * row is added, so it stays equal to the index the new row's entry gets in
     * templateSequenceData.
     */
    private var count = 0
    internal lateinit var llAddTemplateSelection: LinearLayout
    /**
     * Message sender options, filled in createForm; the key of the chosen option is sent as
     * campaign_select_number and as the first part of campaign_number.
     */
    private lateinit var typeListMsgOwner: HashMap<String, String>
    /**
     * True when an existing record is opened to be copied: it is loaded like an edit, but saved
     * with setentry-create and given the create-only menu items.
     */
    private var create_duplicate = false

    /**
     * Display labels of the three interval types; intervalDataSet accepts them as well as the
     * interval type codes below when it refills a loaded row.
     */
    private val domIntervalNoOfDay = "Change to Interval"
    private val domIntervalDatetime = "Change to Date Time"
    private val domIntervalDate = "Change to Date"
    /**
     * Values kept under R.id.record_id on the channel icons and the All icon: selected,
     * unselected, or errorTemplate for a channel that cannot be chosen.
     */
    private val selected = "Selected"
    /**
     * Interval type codes stored under interval in each sequence entry and sent as the part before
     * the comma of the interval field, for example interval-text,3.
     */
    internal val intervalText = "interval-text"
    internal val intervalDatetime = "datetime"
    internal val intervalDate = "interval-date"
    private val errorTemplate = "ErrorTemplateContentEmpty"
    private val unSelected = "UnSelected"
    /**
     * Go-live date in yyyy-MM-dd form: today's date when a new record is saved, or the record's
     * live_date on edit, where a non-empty value makes the loaded rows count as EDIT_RECORD rows.
     */
    private var liveDate = ""
    /**
     * Screen mode from the CREATE_TYPE extra; EDIT_RECORD loads an existing record, and
     * CREATE_RECORD, the default, starts an empty form.
     */
    private var Type = "CREATE_RECORD"
    private lateinit var rel_team: RelativeLayout
    internal lateinit var myPreference: MySharedPreference
    /**
     * Request body of the save call; validateSubmit replaces it with a fresh map on each attempt
     * and createRecord sends it.
     */
    private var nameValueList: HashMap<String, Any> = HashMap()
    /**
     * Template picker dialog of the last opened row; updateTemplateSelectionPOP refreshes its list
     * only while it is showing.
     */
    private var templateShownAlertDialog: AlertDialog? = null
    /**
     * Templates of the chosen campaign type and of all types. getTemplateSelectPOP returns the
     * shared templatedata list itself, so after the first loads both fields point at that one list
     * and each reload changes what both hold.
     */
    private var templateChecklist: List<Map<String, String>> = ArrayList()
    private var allTemplateData: List<Map<String, String>> = ArrayList()
    /**
     * Id of the record being edited or duplicated; empty for a new record and passed as is to
     * SetEntry.
     */
    private var recordId = ""
    /**
     * Results of the last isValidate run per field; each run overwrites the same three keys.
     */
    private val validateMap: HashMap<String, Boolean> = HashMap()
    /**
     * Module name passed to the template query; an empty string stands for the generic type.
     */
    private var templateModulename = "CheckList"
    /**
     * Working list of template maps with the keys title, subtitle, id and the description, type
     * and email fields; getTemplateSelectPOP clears and rebuilds it, and the template pickers and
     * lookups read it.
     */
    private val templatedata: MutableList<Map<String, String>> = mutableListOf()

    private lateinit var templateShownListview: ListView
    private lateinit var fieldActivityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Attachments of the email template in the open preview, filled by attachmentDataFromAPI and
     * listed by the Attachment button.
     */
    private var attachmentMap: ArrayList<HashMap<String, String>> = ArrayList()

    /**
     * Campaign status from the campaign_status extra, later replaced by the loaded record's
     * status; pause locks the tag chips and is kept as the status on save.
     */
    private var campaign_status = ""

    private lateinit var btnAddTemplate: TextView

    internal lateinit var emailTagList: ArrayList<HashMap<String, String>>
    /**
     * One map per template row ever added, indexed by the row view's id. Keys: from, sequence,
     * template, template_name, interval, interval-value, the three channel booleans and Deleted; a
     * removed row stays in the list with Deleted set to 1.
     */
    private lateinit var templateSequenceData: ArrayList<HashMap<String, Any>>
    /**
     * Campaign type key to display name with the generic key first; filled in onCreate and shown
     * by the type pickers.
     */
    private var campaignTypeMap:LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * Validates the form and builds nameValueList before saving. A draft only needs a subject; a
     * save also needs begin and end times, at least one tag, a user when the sender is User, and
     * error-free template rows that yield at least one sequence entry. A failed check shows a
     * warning, an empty sequence shows its own warning, and otherwise createRecord is called.
     */
    private fun validateSubmit(from: String) {
        // The progress dialog opens first; each branch below either dismisses it before a warning
        // or calls createRecord, which dismisses it and shows its own.
        AlertDialogCustom.showProgressDialog(this, "Saving ...", false)
        // false when the selected user has no record id
        var valid = true
        var errorsequence = false
        var id = ""
        val validations = HashMap<String, Any>()
        nameValueList = HashMap()
        // Reads the form once; the sender comes from the txt_msg_owner tag, which holds the key of
        // the chosen option, not from the field's text.
        val subject: String = txtSubject.editText!!.text.toString()
        val campaignDesc: String = txtDesc.editText!!.text.toString()
        val begin: String = etBegin.getText().toString()
        val end: String = etEnd.getText().toString()
        val campaignNumber:String = txt_msg_owner.getTag(R.id.record_id).toString()

        // Each check stores true or false under a field name; a single false entry stops the save.
        // Drafts only get this subject check.
        validations["subject"] =
            CustomValidation.checkEmptyOrNot(
                txtSubject.editText!!,
                this@CampaignCreateActivity
            )

        // Stays empty for drafts; only a non-draft save with error-free rows fills it.
        var finalResultSequence = ArrayList<LinkedHashMap<String, Any>>()
        if (from != "draft") {
            validations["Begin"] =
                CustomValidation.checkEmptyOrNot(
                    etBegin,
                    this@CampaignCreateActivity
                )
            validations["End"] =
                CustomValidation.checkEmptyOrNot(
                    etEnd,
                    this@CampaignCreateActivity
                )
            // A save needs at least one tag; tagDataList reads the ids from the tag field, so no
            // selected chip gives false here.
            validations["tag"] = !tagDataList().isEmpty()
            if(campaignNumber == "User"){
                validations["User"] =
                    CustomValidation.checkEmptyOrNot(
                        etUser,
                        this@CampaignCreateActivity
                    )
            }

            // True means at least one template row has an error; with true passed, the failing
            // rows are marked on screen.
            errorsequence = checkValidationForSequence(true)
            if(!errorsequence){
                finalResultSequence = getSequenceData()
            }

            // With a User sender the chosen user's id is read from etUser's tag; an empty id, or
            // an exception while reading it, marks the form invalid.
            if(campaignNumber == "User") {
                try {
                    id = etUser.getTag(R.id.record_id).toString()
                    if (id.isEmpty()) {
                        valid = false
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    valid = false
                }
            }
        }
        if( campaignNumber == "User" && (!valid || id.isEmpty()) ) {

            etUser.setError(getString(R.string.missing_required_fields))
        }

        // A false check, a row error or a missing user stops the save with the missing fields
        // warning.
        if (validations.containsValue(false) || errorsequence || !valid) {
            // alert
            if (!isDestroyed) {
                AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    getString(R.string.alert),
                    getString(R.string.missing_required_fields),
                    "MESSAGE_WARNING_TYPE"
                )

            }
        } else if (from != "draft" && finalResultSequence.isNotEmpty()){

            // Save path. The times are passed to Utility.getTime with CRM_TIME_FORMAT as source
            // pattern and HH:mm:ss as target, so they are sent in HH:mm:ss form.
            var emailTagIds = ""
            nameValueList["name"] = subject
            nameValueList["description"] = campaignDesc
            nameValueList["day_begin"] = Utility.getTime(
                this@CampaignCreateActivity,
                begin,
                "CRM_TIME_FORMAT",
                "HH:mm:ss"
            )
            nameValueList["day_end"] = Utility.getTime(
                this@CampaignCreateActivity,
                end,
                "CRM_TIME_FORMAT",
                "HH:mm:ss"
            )

            // The tag field keeps the selected tag maps in its R.id.record_id tag; getAllTagIds
            // keeps only their ids, which are joined with commas, so ids 4 and 9 are sent as 4,9.
            var addEmailTag = ArrayList<HashMap<String, String>>()
            if (rl_select_tag.getTag(R.id.record_id) != null) {
                addEmailTag = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
            }

            val mTagIds = getAllTagIds(addEmailTag)
            emailTagIds = StringUtils.join(mTagIds, ",")
            nameValueList["tag"] = emailTagIds
            nameValueList["campaign_select_number"] = campaignNumber
            // Only a new record takes today's date as live date; an edit keeps the live_date set
            // by setRecordDetails.
            if (Type == "CREATE_RECORD") {
                val date = SimpleDateFormat("yyyy-MM-dd")
                liveDate = date.format(Calendar.getInstance().time)
            }

            // Throws if no assigned user tag is set.
            nameValueList["assigned_user_id"] = etAssignUserId.getTag(R.id.record_id)!!
            // Teams are sent only when the team view holds a selection in its tag.
            if (rel_team.getTag(R.id.record_id) != null) {
                val teams_set = rel_team.getTag(R.id.record_id).toString()
                nameValueList["teamsSet"] = teams_set
            }


            // Here from is not draft, so the status is pause for a paused campaign and otherwise
            // live, sent together with live_date.
            if (from == "draft") nameValueList["status"] = "save_as_draft" else {
                if(campaign_status == "pause"){
                    nameValueList["status"] = "pause"
                }else {
                    nameValueList["status"] = "live"
                    nameValueList["live_date"] = liveDate
                }
            }

            // module_name is the key of the chosen campaign type, kept in txt_type's tag, not its
            // display text.
            nameValueList["module_name"] = txt_type.getTag(R.id.record_id)!!
            // A User sender is sent with the user's id after a comma, as User,<user id>;
            // setRecordDetails splits this value into the same two parts when the record is loaded
            // again.
            if(campaignNumber == "User"){
                val id = etUser.getTag(R.id.record_id).toString()
                nameValueList["campaign_number"] = "$campaignNumber,$id"
            }else {
                nameValueList["campaign_number"] = campaignNumber
            }
            // The sequence is built again here from templateSequenceData; finalResultSequence only
            // served to check that it is not empty.
            if(templateSequenceData.size > 0){
                nameValueList["sequence"] = getSequenceData()
            }

            val userId: String = myPreference.getData("LOGIN_USER_ID")
            // The record is sent as assigned to the user chosen in the assign field, falling back
            // to the logged-in user.
            nameValueList["assigned_user_id"] = etAssignUserId.getTag(R.id.record_id)?.toString()?.takeIf { it.isNotEmpty() } ?: userId
            // createRecord sends nameValueList and handles the response, replacing the progress
            // dialog shown at the start.
            createRecord()
        } else if (from != "draft" && finalResultSequence.size <= 0){
            if (!isDestroyed) {
                AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    getString(R.string.alert),
                    getString(R.string.missing_sequence_data),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
        else {

            // Draft path: the same fields as a save, but without the time, tag, user and sequence
            // checks, and with status save_as_draft.
            var emailTagIds = ""
            nameValueList["name"] = subject
            nameValueList["description"] = campaignDesc
            nameValueList["day_begin"] = Utility.getTime(
                this@CampaignCreateActivity,
                begin,
                "CRM_TIME_FORMAT",
                "HH:mm:ss"
            )
            nameValueList["day_end"] = Utility.getTime(
                this@CampaignCreateActivity,
                end,
                "CRM_TIME_FORMAT",
                "HH:mm:ss"
            )

            var addEmailTag = ArrayList<HashMap<String, String>>()
            if (rl_select_tag.getTag(R.id.record_id) != null) {
                addEmailTag = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
            }

            val mTagIds = getAllTagIds(addEmailTag)
            emailTagIds = StringUtils.join(mTagIds, ",")
            nameValueList["tag"] = emailTagIds
            nameValueList["campaign_select_number"] = campaignNumber
            if (Type == "CREATE_RECORD") {
                val date = SimpleDateFormat("yyyy-MM-dd")
                liveDate = date.format(Calendar.getInstance().time)
            }

            nameValueList["assigned_user_id"] = etAssignUserId.getTag(R.id.record_id)!!
            if (rel_team.getTag(R.id.record_id) != null) {
                val teams_set = rel_team.getTag(R.id.record_id).toString()
                nameValueList["teamsSet"] = teams_set
            }

            if (from == "draft") nameValueList["status"] = "save_as_draft" else {
                if(campaign_status == "pause"){
                    nameValueList["status"] = "pause"
                }else {
                    nameValueList["status"] = "live"
                    nameValueList["live_date"] = liveDate
                }
            }

            nameValueList["module_name"] = txt_type.getTag(R.id.record_id)!!
            if(campaignNumber == "User"){
                val id = etUser.getTag(R.id.record_id).toString()
                nameValueList["campaign_number"] = "$campaignNumber,$id"
            }else {
                nameValueList["campaign_number"] = campaignNumber
            }
            // A draft carries the current rows too when any exist; getSequenceData still leaves
            // out rows without a template.
            if(templateSequenceData.size > 0){
                nameValueList["sequence"] = getSequenceData()
            }

            val userId: String = myPreference.getData("LOGIN_USER_ID")
            nameValueList["assigned_user_id"] = etAssignUserId.getTag(R.id.record_id)?.toString()?.takeIf { it.isNotEmpty() } ?: userId
            createRecord()
        }
    }

    /**
     * Ids of the currently selected tags, or an empty list when no tag has been chosen yet.
     */
    private fun tagDataList():List<String>{
        var addEmailTag = ArrayList<HashMap<String, String>>()
        if (rl_select_tag.getTag(R.id.record_id) != null) {
            addEmailTag = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
        }

        return getAllTagIds(addEmailTag)
    }


    /**
     * Sets up the screen. The theme is applied before setContentView so the inflated layout uses
     * it; the extras decide module, record, status, mode and duplication before any view code
     * reads them; both result launchers are registered here because the activity result API needs
     * registration before the activity is started. manageHeaders runs before createForm, since
     * createForm writes to the header subtitles it binds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_campaigns_create)
        CheckConfig.applyStatusBarColor(this)
        setEntry = SetEntry().getInstance(this)
        getEntry = GetEntry().getInstance(this)
        db = DBDynamicForm.getInstance(this)
        dbHandler = DBHandler.getInstance(this)

        // Without a module_name extra the module stays empty, and the later database lookups get
        // an empty module name.
        moduleName = if (intent.hasExtra("module_name")) intent.getStringExtra("module_name")!! else ""
        if (intent.hasExtra("record_id")) recordId = intent.getStringExtra("record_id")!!
        if (intent.hasExtra("campaign_status")) campaign_status = intent.getStringExtra("campaign_status")!!
        if (intent.hasExtra("CREATE_TYPE")) Type = intent.getStringExtra("CREATE_TYPE")!!
        create_duplicate =intent.getBooleanExtra("create_duplicate",false)

        // setupToolbar reads moduleName, Type and create_duplicate, so it runs after the extras
        // are read.
        setupToolbar()

        llAddTemplateSelection = findViewById(R.id.ll_add_template_selection)
        btnAddTemplate = findViewById(R.id.txt_add_template)
        etBegin = findViewById(R.id.et_begin)
        rl_select_tag = findViewById(R.id.rl_select_tag)
        etEnd = findViewById(R.id.et_End)
        crossBtnEnd = findViewById(R.id.crossBtn_end)
        crossBtnBegin = findViewById(R.id.crossBtn_Begin)
        txtUser = findViewById(R.id.txt_select_user)
        txtSubject = findViewById(R.id.txt_subject)
        txtDesc = findViewById(R.id.txt_Desc)
        etUser = findViewById(R.id.et_select_user)
        txt_type = findViewById(R.id.txt_type)
        etAssignUserId = findViewById(R.id.et_assign_user_id)
        rel_team = findViewById(R.id.rel_team)
        test_camp = findViewById(R.id.test_camp)
        time_error = findViewById(R.id.time_error)

        val tvEndDay = findViewById<TextView>(R.id.text_day_end)
        val tvBeginDay = findViewById<TextView>(R.id.text_day_begin)

        tvEndDay.text = "${getString(R.string.day_end)} *"
        tvBeginDay.text = "${getString(R.string.day_begin)} *"

        // 1. Register the launcher first
        val testCampUserActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // The record picked in RecordsListActivity goes into the test sheet's record
                // field; before the sheet has been opened testCampaignUser is null and the safe
                // calls do nothing.
                val data: Intent? = result.data
                if (data != null) {
                    val recordId = data.getStringExtra("record_id")
                    val fieldText = data.getStringExtra("field_text")
                    testCampaignUser?.editText?.error = null
                    testCampaignUser?.editText?.setText(fieldText)
                    testCampaignUser?.editText?.setTag(R.id.record_id, recordId)
                }
            }
        }

        // 2. Then set the button click
        test_camp.setOnClickListener {
            // The sheet gets the current type text and this launcher, which onTestRecordClick uses
            // to open the record list.
            showCampaignTestPop(
                campaign_type = txt_type.text.toString(),
                resultLauncher = testCampUserActivityResultLauncher
            )
        }

        // Binds the four section cards with their subtitle and arrow views; updateHeader1subTitle,
        // update2ndHeader and updateThirdHeader write to those views, so this has to come first.
        manageHeaders()
        // Builds the tag chips before createForm tags the same container.
        createTagField()

        // New records default to the logged-in user as assignee; the name is shown and the user id
        // kept in the tag that validateSubmit sends.
        val first_Name = "${myPreference.getData("LOGIN_FNAME")} ${myPreference.getData("LOGIN_LNAME")}"
        etAssignUserId.setText(first_Name)
        etAssignUserId.setTag(R.id.record_id, myPreference.getData("LOGIN_USER_ID"))

        // The hint is the layout's display_label for assigned_user_id, or empty when the layout
        // has no such field.
        findViewById<TextInputLayout>(R.id.txt_assign_user_id).hint = getFieldIsReadonlyOrNot("assigned_user_id","display_label")

        // Shared launcher for the two user pickers: the name extra returned by RecordsListActivity
        // tells which field asked. etUser is the sender user, and any other name, such as
        // assign_user_id, fills the assignee.
        fieldActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            val data = result.data
            val name = data?.getStringExtra("name") ?: ""
            val recordId = data?.getStringExtra("record_id") ?: ""
            val fieldText = data?.getStringExtra("field_text") ?: ""

            if (name == "etUser") {
                etUser.setText(fieldText)
                etUser.setTag(R.id.record_id, recordId)
                // The sender user is part of the audience subtitle, so that subtitle is refreshed.
                update2ndHeader()
            } else {
                etAssignUserId.setText(fieldText)
                etAssignUserId.setTag(R.id.record_id, recordId)
            }
         }
       }

        etAssignUserId.setOnClickListener {
            // The current assignee id is sent along with the picker request.
            val tag1 = etAssignUserId.getTag(R.id.record_id)?.toString() ?: ""
            val intent = Intent(applicationContext, RecordsListActivity::class.java).apply {
                putExtra("relate_module", "User")
                putExtra("name", "assign_user_id")
                putExtra("record_id", tag1)
                putExtra("field_text", "")
                putExtra("LIST_TYPE", "RELATE_LIST")
            }
            fieldActivityResultLauncher.launch(intent)
        }

        // Runs in the lifecycle scope, so it ends with the activity. The first call fills
        // allTemplateData with all templates, which the template name lookups need; the campaign
        // types are loaded after it.
        lifecycleScope.launch {
            templateListBasedOnCampaignType("")
            campaignTypeMap = campaignTypeData()

            // When Type is not EDIT_RECORD, the first type, which campaignTypeData makes the
            // generic key, becomes the default and its templates are loaded. In edit mode,
            // duplicates included, the type comes from the loaded record instead.
            if(campaignTypeMap.isNotEmpty()){
                val allEntries = campaignTypeMap.entries
                val defaultValueEntry = allEntries.first()
                if(Type != "EDIT_RECORD") {
                    runOnUiThread {
                        txt_type.setText(defaultValueEntry.value)
                        txt_type.setTag(R.id.record_id, defaultValueEntry.key)
                        templateModulename = defaultValueEntry.key
                        templateListBasedOnCampaignType(defaultValueEntry.key)
                    }
                }
            }
        }

        // Opens the single-choice type picker for the main form.
        txt_type.setOnClickListener {
            campaignTypeFieldClick("",txt_type)
        }

        // Bound before createForm, whose setup and update2ndHeader calls use it.
        txt_msg_owner = findViewById(R.id.txt_msg_owner)
        val info_user = findViewById<IconicsTextView>(R.id.info_user)
        val info_time = findViewById<IconicsTextView>(R.id.info_time)
        val info_type = findViewById<IconicsTextView>(R.id.info_type)
        info_user.setOnClickListener {
            TooltipWindows(this)
                .showToolTip(info_user, getString(R.string.info_user))
        }
        info_time.setOnClickListener {
            TooltipWindows(this)
                .showToolTip(info_time, "Set the hours for sending your campaign. This ensures optimal delivery to your audience. Provide start and end times, e.g., 10:00 AM - 6:00 PM.")
        }
        info_type.setOnClickListener {
            TooltipWindows(this)
                .showToolTip(info_type, getString(R.string.info_type))
        }

        // Focus goes to the subject; createForm then fills defaults, wires the remaining fields
        // and, in edit mode, schedules the record load.
        txtSubject.hint = "${getString(R.string.subject)} *"
        txtSubject.editText!!.requestFocus()
        createForm()
    }

    companion object {
        /**
         * Keys telling updateCardUI which of the four section cards it is setting up.
         */
        const val HEADER_CREATE_CAMPAIGN: String = "1"
        const val HEADER_TARGET_AUDIENCE: String = "2"
        const val HEADER_TEMPLATE: String = "3"
        const val HEADER_OVERVIEW: String = "4"

        /**
         * A tap on the test pop's activity-run layout shows its value rows for TEST_POP_TIME plus
         * SHOW_HOLD_TIME milliseconds, then hides them again.
         */
        fun handleLayoutClick(
            layoutTestPopActivityRun: RelativeLayout, activity: CampaignCreateActivity, TEST_POP_TIME: Int,
            SHOW_HOLD_TIME: Int, getValue: RelativeLayout, llTestPopActivityRun: RelativeLayout, view: View
        ) {
            // Both rows show at once; the single delayed post hides them after the sum of the two
            // delays, so 2000 and 1000 give 3000 milliseconds.
            getValue.visibility = View.VISIBLE
            llTestPopActivityRun.visibility = View.VISIBLE
            layoutTestPopActivityRun.postDelayed({
                // When the activity is already destroyed at that time, its views are left alone.
                if (!activity.isDestroyed) {
                    getValue.visibility = View.GONE
                    llTestPopActivityRun.visibility = View.GONE
                }
            }, (TEST_POP_TIME + SHOW_HOLD_TIME).toLong())
        }
    }

    /**
     * Fills one section card with its icon, title and info tooltip. For the first three cards it
     * also stores the card's subtitle and arrow views in the fields the header updates write to;
     * the overview card hides its subtitle and keeps only its arrow. A null card is skipped, which
     * leaves those fields unset.
     */
    private fun updateCardUI(linearCardView: RelativeLayout?, header: String) {
        if (linearCardView != null) {
            val cardImageView = linearCardView.findViewById<ImageView>(R.id.card_image_view)
            val cardTitle = linearCardView.findViewById<TextView>(R.id.card_title)
            val infocamp = linearCardView.findViewById<IconicsTextView>(R.id.info_camp)
            when(header){
                HEADER_CREATE_CAMPAIGN -> {
                    sub_title = linearCardView.findViewById<TextView>(R.id.sub_title)
                    arrow_iconic_view = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.campaign))
                    cardTitle.setText(R.string.create_campaign)
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp,"Set Campaign Subject, Target module, and Start/End dates easily." )
                    }
                }
                HEADER_TARGET_AUDIENCE -> {
                    sub_title1 = linearCardView.findViewById<TextView>(R.id.sub_title)
                    arrow_iconic_view1 = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardTitle.setText(R.string.target_audience)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.target_audience))
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp," Define who receives your Campaign Messages or Notifications. ")
                    }
                }
                HEADER_TEMPLATE -> {
                    sub_title2 = linearCardView.findViewById<TextView>(R.id.sub_title)
                    arrow_iconic_view2 = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardTitle.setText(R.string.template)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.template))
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp," Use pre-designed layouts to create professional-looking Campaign content." )
                    }
                }
                HEADER_OVERVIEW -> {
                    val sub_title3 = linearCardView.findViewById<TextView>(R.id.sub_title)
                    sub_title3.visibility = View.GONE
                    arrow_iconic_view3 = linearCardView.findViewById(R.id.arrow_iconic_view)
                    cardTitle.setText(R.string.overview)
                    cardImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.analytics))
                    infocamp.setOnClickListener {
                        val tooltip = TooltipWindows(this)
                        tooltip.showToolTip(infocamp,"Preview Campaign, check Email/Phone counts, and Import/Export Contacts." )
                    }
                }
            }
        }
    }


    /**
     * Sets up the accordion of form sections: the campaign section starts open, target audience
     * and template closed. Opening a section closes the other two, and tapping an open section
     * closes it. The overview card instead opens CampaignOverviewActivity for the selected tags.
     */
    private fun manageHeaders() {
        val campaign_card = findViewById<RelativeLayout>(R.id.linearCardview)
        val tag_card = findViewById<RelativeLayout>(R.id.linear_expandable2)
        val template_card = findViewById<RelativeLayout>(R.id.linear_expandable3)
        val overview_card = findViewById<RelativeLayout>(R.id.linear_expandable4)

        // Update card UI using the helper function
        updateCardUI(campaign_card, HEADER_CREATE_CAMPAIGN)
        updateCardUI(tag_card, HEADER_TARGET_AUDIENCE)
        updateCardUI(template_card, HEADER_TEMPLATE)
        updateCardUI(overview_card, HEADER_OVERVIEW)
        val campaign = findViewById<RelativeLayout>(R.id.campaign)
        val tag = findViewById<RelativeLayout>(R.id.tag)
        val template = findViewById<RelativeLayout>(R.id.template)
        // An arrow pointing down marks an open section and an arrow pointing right a closed one.
        updateVisibilityAndArrow(campaign,arrow_iconic_view,View.VISIBLE,R.string.faw_angle_down)
        updateVisibilityAndArrow(tag,arrow_iconic_view1,View.GONE,R.string.faw_angle_right)
        updateVisibilityAndArrow(template,arrow_iconic_view2,View.GONE,R.string.faw_angle_right)

        // The campaign card is reached with a safe call here, while the other cards are used
        // directly.
        campaign_card?.setOnClickListener {
            toggleCampaignSection(campaign,this,R.string.faw_angle_right, R.string.faw_angle_down,tag,template,it)
        }
        tag_card.setOnClickListener {
            if (tag.visibility == View.VISIBLE){
                updateVisibilityAndArrow(tag,arrow_iconic_view1,View.GONE,R.string.faw_angle_right)
            }
            else{
                updateVisibilityAndArrow(campaign,arrow_iconic_view,View.GONE,R.string.faw_angle_right)
                updateVisibilityAndArrow(tag,arrow_iconic_view1,View.VISIBLE,R.string.faw_angle_down)
                updateVisibilityAndArrow(template,arrow_iconic_view2,View.GONE,R.string.faw_angle_right)

            }
        }
        template_card.setOnClickListener {
            if (template.visibility == View.VISIBLE){
                updateVisibilityAndArrow(template,arrow_iconic_view2,View.GONE,R.string.faw_angle_right)
            }
            else{
                updateVisibilityAndArrow(campaign,arrow_iconic_view,View.GONE,R.string.faw_angle_right)
                updateVisibilityAndArrow(tag,arrow_iconic_view1,View.GONE,R.string.faw_angle_right)
                updateVisibilityAndArrow(template,arrow_iconic_view2,View.VISIBLE,R.string.faw_angle_down)

            }
        }

    // Keeps a reference to the activity for the dialog call inside the click listener.
    val activity = this
        this.run {
            overview_card.setOnClickListener {
                // The tag field's tag holds the selected tag maps stored by displayTagData; Gson
                // turns whatever list is there into JSON for the overview screen, and no selection
                // gives an empty list and a warning.
                val selectedTagsIdList =rl_select_tag
                    .getTag(R.id.record_id)
                        as? ArrayList<String> ?: arrayListOf()
                if (selectedTagsIdList.isEmpty()) {
                    AlertDialogCustom.showDialog(activity,
                        "No tag Selected!",
                        "Please add some tag to view the campaign overview.",
                        "MESSAGE_WARNING_TYPE"
                    )
                } else {
                    val selectedTagIds = Gson().toJson(selectedTagsIdList)
                    val overviewScreen = Intent(this, CampaignOverviewActivity::class.java)
                    overviewScreen.putExtra("tags", selectedTagIds)
                    // The generic type is sent as is; any other shown type goes through
                    // db.getModuleName with the module_plural and module_singular column names
                    // first.
                    val campaignType = if(Constant.KEY_GENERIC == txt_type.text.toString())
                        txt_type.text.toString()
                    else db.getModuleName(txt_type.text.toString(), "module_plural", "module_singular")
                    overviewScreen.putExtra("campaign_type", campaignType)
                    startActivity(overviewScreen)
                }
            }
        }
        tag.visibility = View.GONE
        template.visibility = View.GONE
    }
    /**
     * Shows or hides a section and sets its arrow glyph from a string resource in one step.
     */
    private fun updateVisibilityAndArrow(
        view: View,
        arrowView: TextView,
        visibility: Int,
        arrowResource: Int
    ) {
        view.visibility = visibility
        arrowView.setText(arrowResource)
    }


    /**
     * Toggles the campaign section like the other cards: it closes when open, or opens while
     * closing the target audience and template sections. The activity argument only gives access
     * to the arrow fields.
     */
    private fun toggleCampaignSection(
        campaign: RelativeLayout,
        activity: CampaignCreateActivity,
        rightStringResId: Int,
        downStringResId: Int,
        tag: RelativeLayout,
        template: RelativeLayout,
        view: View
    ) {
        if (campaign.visibility == View.VISIBLE) {
            updateVisibilityAndArrow(campaign, activity.arrow_iconic_view, View.GONE, rightStringResId)
        } else {
            updateVisibilityAndArrow(campaign, activity.arrow_iconic_view, View.VISIBLE, downStringResId)
            updateVisibilityAndArrow(tag, activity.arrow_iconic_view1, View.GONE, rightStringResId)
            updateVisibilityAndArrow(template, activity.arrow_iconic_view2, View.GONE, rightStringResId)
        }
    }


    /**
     * Builds the toolbar menu from search_item with search hidden. A plain edit renames the Live
     * action to Save and hides Draft and the overflow item; new records and duplicates also get
     * Draft and Help with icons tinted in the accent color.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.clear()
        menuInflater.inflate(R.menu.search_item, menu)
        menu.findItem(R.id.Campaign_Live).setVisible(true)
        menu.findItem(R.id.search).setVisible(false)
        if (Type == "EDIT_RECORD" && !create_duplicate) {
            menu.findItem(R.id.Campaign_Live).setTitle("Save")
        }

        if ("CREATE_RECORD" == Type || (create_duplicate && "EDIT_RECORD" == Type)) {
            menu.findItem(R.id.Campaign_Draft).setVisible(true)
            menu.findItem(R.id.Campaign_help).setVisible(true)
            val context: Context = this
            menu.findItem(R.id.Campaign_help).setIcon(
                IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_help).colorRes(Utils.getAttr(context, "colorAccent")).sizeDp(18)
            )
            menu.findItem(R.id.action_more).setIcon(
                IconicsDrawable(
                    context
                )
                    .icon(CommunityMaterial.Icon.cmd_dots_vertical).colorRes(R.color.white).sizeDp(18)
            )
            menu.findItem(R.id.Campaign_Draft).setIcon(
                IconicsDrawable(context)
                    .icon(CommunityMaterial.Icon.cmd_content_save_all).colorRes(Utils.getAttr(context,"colorAccent")).sizeDp(18)
            ).setVisible(true)
        } else {
            menu.findItem(R.id.action_more).setVisible(false)
            menu.findItem(R.id.Campaign_Draft).setVisible(false)
        }
        return true
    }



    /**
     * Dispatches menu taps. Draft goes straight to validateSubmit; Live first runs isValidate,
     * which checks begin, end, subject and rows without marking them, and only then validateSubmit
     * with save, which checks again and marks the errors.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val itemId1 = item.itemId
        if (itemId1 == R.id.Campaign_Draft) {
            validateSubmit("draft")
        }
        if (itemId1 == R.id.Campaign_help) {
            showHelp()
        }
        if (itemId1 == R.id.Campaign_Live) {

            if(isValidate()) {
                validateSubmit("save")
            }else{
                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    this.resources.getString(R.string.alert),
                    this.resources.getString(R.string.required_fields_star),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }

        // Each tap is also handed on to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the help layout in a bottom sheet opened at full height; the behavior is taken from
     * the sheet's parent view, which exists once setContentView has run.
     */
    private fun showHelp() {
        val view = layoutInflater.inflate(R.layout.campaign_help, null)
        val dialog = BottomSheetDialog(this, R.style.DialogStyle)
        dialog.setContentView(view)
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
    }



    /**
     * Opens the single-choice picker of campaign types and writes the choice into the given field.
     * From the test sheet, marked by CampaignTest, the title becomes Module and the generic key is
     * removed from campaignTypeMap itself, so it stays out of every later picker while this screen
     * lives.
     */
    private fun campaignTypeFieldClick(from: String,txt_type: EditText) {

        var title = " Campaign Type"
        if(from == "CampaignTest"){
            // remove generic module
            title = " Module"
            campaignTypeMap.remove(Constant.KEY_GENERIC)
        }
        ItemsSelectedListPOP.Items_Selected_List_POP(
            this, "single-choice",title,
            Utils.GetListFromMap(campaignTypeMap),
            ArrayList(),
             HashMap<String,String>()){ arrayList->
                txt_type.error = null
                // An empty selection changes nothing.
                if (arrayList.size > 0) {

                    // Ask before switching the type when templates have already been set up
                    if (from != "CampaignTest" && ((llAddTemplateSelection.childCount == 1 && !checkValidationForSequence(
                            false
                        )) || llAddTemplateSelection.childCount > 1)
                    ) {
                        // Rows count as set up when there are two or more, or when the single row
                        // has no errors in checkValidationForSequence; an untouched first row
                        // switches type without asking. The dialog listener gets the origin, the
                        // field and the picked entry.
                        AlertDialogCustom.showQuestionDialog(this,
                            getString(R.string.proceed),
                            getString(R.string.cancel),
                            "Confirmation",getString(R.string.campaignTypeRemovemsg),
                            CampaignTypeDialogListener(this, from, txt_type, arrayList))
                    } else {
                        handleClickCampaignType(from,txt_type,arrayList)
                    }
                }
        }
    }

     /**
      * Applies a type choice: the field shows the display name and keeps the key in its tag.
      * Outside the test sheet the templates of that key are reloaded on a GlobalScope coroutine,
      * which runs off the main thread and refills the shared template list, and the first card's
      * subtitle is updated.
      */
     fun handleClickCampaignType(from:String,txt_type: EditText, arrayList:HashMap<String,String>){
        for ((key, value) in arrayList) {
            txt_type.setText(value)
            txt_type.setTag(R.id.record_id, key)
            if(from != "CampaignTest") {
                GlobalScope.launch {
                    templateListBasedOnCampaignType(key)
                }
                updateHeader1subTitle()
            }
        }
    }

    /**
     * Writes the first card's subtitle from subject, type and times. With subject Promo, type
     * Contacts, begin 10:00 AM and end 6:00 PM it shows Promo, a line break, then Contacts | 10:00
     * AM To 6:00 PM. The To part appears only when both times are set; otherwise only the begin
     * time, which may be empty, is shown.
     */
    private fun updateHeader1subTitle() {
        var campaign_name:String = txtSubject.editText?.text.toString().trim()
        if(campaign_name.isNotEmpty()){
            campaign_name = "$campaign_name "
        }
        var campaign_Type:String = txt_type.text.toString().trim()
        if(campaign_Type.isNotEmpty()){
            campaign_Type = "$campaign_Type | "
        }
        var begin_date:String = etBegin.text.toString().trim()
        val end_date:String = etEnd.text.toString().trim()

        if(end_date.isNotEmpty() && begin_date.isNotEmpty()){
            begin_date = "$begin_date To $end_date"
        }
        if(campaign_name.isEmpty()){
            campaign_name = "$campaign_Type $begin_date"
            sub_title.text = campaign_name
        }else{
            campaign_name = "$campaign_name \n$campaign_Type $begin_date"
            sub_title.text = campaign_name
        }
    }

    /**
     * Builds the target audience field: a label from the layout definition of tag, and a ChipGroup
     * inside the ll container whose first chip is the + Select chip. displayTagData relies on this
     * order: the ChipGroup is child 0 of ll and the select chip is child 0 of the group.
     */
    @SuppressLint("ResourceType")
    private fun createTagField(){


        val inflater: LayoutInflater = layoutInflater
        val convertView: View =
            inflater.inflate(R.layout.multiselect_create_page_ui, null)
        rl_select_tag.addView(convertView)
        rl_select_tag.setPadding(2, 0, 2, 0)

        val fieldLabel: TextView = rl_select_tag.findViewById(R.id.txt_lable)
        val tagChipLayout: LinearLayout = rl_select_tag.findViewById(R.id.ll)
        var iconSubText: IconicsTextView = rl_select_tag.findViewById(R.id.info)
        iconSubText.visibility = View.VISIBLE
        iconSubText.setOnClickListener {
            val toolTip = TooltipWindows(this)
            toolTip.showToolTip(iconSubText, " Specify Your Audience: \n Choose who receives your messages or notifications in this step. Define your target by providing tag. ")
        }

        // Field definition of tag for this module; without a display_label the label stays Target
        // Audience *.
        val hmForTag:HashMap<String, Any?>  = db.getLayoutFieldDefForSpecificField(
            moduleName,
            "tag",
            ""
        )

        var tag_label  = "Target Audience *"
        if (hmForTag.containsKey("display_label")) {
            tag_label = hmForTag["display_label"].toString()

        }
        fieldLabel.text = tag_label
        // The label is kept as a tag on both the chip container and the field.
        tagChipLayout.setTag(R.id.display_label, tag_label)
        rl_select_tag.setTag(R.id.display_label, tag_label)

        val fieldContext: Context = this
        val chip1 = Chip(fieldContext)
        Utils.generalizeFont(chip1, fieldContext)
        chip1.chipEndPadding = 4F
        chip1.textSize = 14F
        chip1.text = "+ " + getString(R.string.select)
        // On an edit of a live or paused campaign the select chip is hidden, so no tags can be
        // added; the chips' close handler checks for pause separately.
        if(Type == "EDIT_RECORD") {
            if(campaign_status=="live"){
                chip1.visibility = View.GONE
            }else if(campaign_status=="pause"){
                chip1.visibility = View.GONE
            }
        }

            chip1.setTextColor(
                ColorStateList.valueOf( ContextCompat.getColor(fieldContext,myPreference.getDataInt("THEME_COLOR_PRIMARY")))
            )

        chip1.closeIconTint =
                ColorStateList.valueOf(ContextCompat.getColor(fieldContext,myPreference.getDataInt("THEME_COLOR_PRIMARY")))

        chip1.chipStrokeColor =
                ColorStateList.valueOf(ContextCompat.getColor(fieldContext,myPreference.getDataInt("THEME_COLOR_PRIMARY")))

        chip1.chipStrokeWidth = 2F
        chip1.setChipBackgroundColorResource(android.R.color.transparent)

        // Create ChipGroup and add Chip
        val chipGroup = ChipGroup(fieldContext)
        tagChipLayout.addView(chipGroup)
        chipGroup.addView(chip1)

        // A paused campaign also gets a disabled, non-clickable select chip.
        if(campaign_status=="pause"){
            chip1.isEnabled=false
            chip1.isClickable=false
        }else{
            chip1.isEnabled=true
            chip1.isClickable=true
        }


        // Opens the multi-choice tag popup with the current selection; a non-empty result replaces
        // the chips through displayTagData, while an empty result leaves them as they are.
        chip1.setOnClickListener {
            var alreadySeDta =arrayListOf<HashMap<String,String>>()
             if(rl_select_tag.getTag(R.id.record_id) != null){
                 val tag = rl_select_tag.getTag(R.id.record_id)
                 alreadySeDta = tag as ArrayList<HashMap<String, String>>
             }

            TagModuleConcept.TagSelectedListPOP(
                this,"multi-choice","Tag",moduleName,recordId,alreadySeDta,{ selectTagList: ArrayList<HashMap<String, String>> ->
                        if(selectTagList.size>0){
                            displayTagData(selectTagList)
                        }
                },true, false ,false)


        }

    }

    /**
     * Collects the id of each tag map in list order; a map without id contributes the text null.
     * Two maps with ids 4 and 9 give [4, 9].
     */
    fun getAllTagIds(list: ArrayList<HashMap<String, String>>):List<String>{
         val slectedTagIdList = arrayListOf<String>()
        for (hm in list) {
            slectedTagIdList.add(hm["id"].toString())
        }
        return slectedTagIdList
    }

    /**
    Display Tag data
     */
    private fun displayTagData(lArray: ArrayList<HashMap<String, String>>) {
        // Stores lArray as the selection in the field's tag, which validateSubmit, update2ndHeader
        // and the overview card read, then rebuilds one chip per tag. Chips are removed from the
        // end down to index 1, so the select chip at index 0 stays and each removal does not shift
        // the indexes still to visit.
        val textViewTag: LinearLayout = rl_select_tag.findViewById(R.id.ll) as LinearLayout
        val chipGroup = textViewTag.getChildAt(0) as ChipGroup
        chipGroup.chipSpacingHorizontal = 5
        chipGroup.chipSpacingVertical = 0
        rl_select_tag.setTag(R.id.record_id, lArray)

        val loop = lArray.size
        // keep the first child, drop the previously added chips
        run {
            var i = chipGroup.childCount - 1
            while (i >= 1) {
                chipGroup.removeViewAt(i)
                i--
            }
        }
        var i = 0
        while (i < loop) {
            val tag = lArray[i]

            val chip = Chip(this@CampaignCreateActivity)
            Utils.generalizeFont(chip, this@CampaignCreateActivity)
            // One dp in pixels for the current screen density, e.g. 3 px at density 3.
            val paddingDp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f,
                this@CampaignCreateActivity.resources.displayMetrics
            )
                .toInt()
            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
            chip.text = tag.getValue("name")
            // The chip keeps its tag's id so the close handler can find the matching map.
            chip.setTag(R.id.record_id, tag.getValue("id").toString())
            chip.chipStartPadding = 1f
            chip.chipEndPadding = 1f
            chip.setCloseIconResource(R.drawable.ic_close)
            // These padding values replace the ones set a few lines above.
            chip.chipEndPadding = 6f
            chip.chipStartPadding = 2f
            chip.ellipsize = TextUtils.TruncateAt.END
            chip.textSize = 14f
            chip.isCloseIconVisible = true
            chip.closeIconTint = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@CampaignCreateActivity,
                    myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            chip.setChipStrokeColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@CampaignCreateActivity,
                        myPreference.getDataInt("THEME_COLOR_PRIMARY")
                    )
                )
            )
            chip.chipStrokeWidth = 2f
            chip.setChipBackgroundColorResource(android.R.color.transparent)
            // Nothing happens while the campaign is paused. Otherwise the first map with the
            // chip's id is removed from the stored list in place and the chip leaves the group;
            // tempIndex counts the maps up to the match, and the loop stops right after the
            // removal so the list is not changed during further iteration.
            chip.setOnCloseIconClickListener { v ->
                if (campaign_status != "pause") {
                    var lArray = ArrayList<HashMap<String, String>>()
                    if (rl_select_tag.getTag(R.id.record_id) != null) {
                        lArray =
                            rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
                    }
                    val index = v.getTag(R.id.record_id).toString()
                    var tempIndex = 0
                    if (index.isNotEmpty()) {
                        for (i in lArray) {
                            if (i["id"].toString() == index) {
                                lArray.removeAt(tempIndex)
                                break
                            }
                            tempIndex++
                        }
                    }
                    rl_select_tag.setTag(R.id.record_id, lArray)
                    chipGroup.removeView(v)
                    update2ndHeader()
                }
            }
            // The audience subtitle is refreshed after each added chip; the last call covers the
            // whole list.
            chipGroup.addView(chip)
            update2ndHeader()
            i++
        }
    }
    /**
     * Builds the campaign types. The generic key comes first and maps to itself; each module key
     * from the campaign_modules_list preference is then added once with its display name from the
     * module table, a key without display name is left out, and User is kept with its own key as
     * label. A list that fails to parse leaves only the generic entry.
     */
    private fun campaignTypeData(): LinkedHashMap<String, String> {
        val getCampaignList: String = myPreference.getData("campaign_modules_list")
        val campaignData = LinkedHashMap<String, String>()
        campaignData[Constant.KEY_GENERIC] = Constant.KEY_GENERIC
        try {
            val jdata = JSONArray(getCampaignList)
            for (i in 0 until jdata.length()) {
                val campaignTypeModule = jdata.getString(i)
                val getModuleDisplayName = db.getModuleName(campaignTypeModule,"module_name","module_plural")
                if (getModuleDisplayName.isNotEmpty() && !campaignData.containsKey(campaignTypeModule)){
                    campaignData[campaignTypeModule] = getModuleDisplayName
                }else if (campaignTypeModule == "User" && !campaignData.containsKey(campaignTypeModule)){
                    campaignData[campaignTypeModule] = campaignTypeModule
                }

            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return campaignData
    }

    /**
     * An empty type loads all templates into allTemplateData; any other type loads that type's
     * templates into templateChecklist. Both calls rebuild the shared templatedata list.
     */
    private fun templateListBasedOnCampaignType(campaignType:String = ""){
        if (campaignType.isEmpty()){
            allTemplateData = getTemplateSelectPOP(campaignType)
        }else{
            templateChecklist = getTemplateSelectPOP(campaignType)
        }
    }

    /**
     * Colors the whole text red, from index 0 to its length.
     */
    fun createErrorSpannable(errorText: String): SpannableString {
        val errorString = SpannableString(errorText)
        errorString.setSpan(ForegroundColorSpan(Color.RED), 0, errorText.length, 0)
        return errorString
    }
    /**
     * True when templatedata holds a template with the given id whose is_..._templates flag field
     * equals 1; an empty flag counts as not set. Only the templates of the last load are searched,
     * so a template outside it gives false.
     */
    private fun checkSelectedTemplateWABA(selectedTemplateId: String): Boolean {

        if (templatedata != null && templatedata!!.size > 0) {
            for (i in templatedata!!.indices) {
                if (templatedata!![i]["id"].toString() == selectedTemplateId && templatedata!![i]["is_gallabox_templates"].toString().length > 0
                    && templatedata!![i]["is_gallabox_templates"].toString() == "1"
                ) {
                    return true
                }
            }
        }

        return false
    }


    /**
     * Bottom sheet for sending test campaign
     */
    private fun showCampaignTestPop(
        campaign_type: String,
        resultLauncher: ActivityResultLauncher<Intent>
        ) {
        // Builds the test-send bottom sheet. Email and phone start from the login profile, the
        // template picker lists the form's template rows that are not deleted, the first of them
        // is preselected with its channels, and the module picker is shown only for the generic
        // type. Send, template, module and record taps go to the onTest handlers with the sheet's
        // views.
        val layoutView: View = layoutInflater.inflate(R.layout.campaign_test, null)
        val dialog = BottomSheetDialog(this, R.style.DialogStyle)
        dialog.setContentView(layoutView)

        // Opens the sheet at full height; the behavior belongs to the sheet's parent, present
        // after setContentView.
        var move = BottomSheetBehavior.from (layoutView.parent as View)
        move.state = BottomSheetBehavior.STATE_EXPANDED

        val txt_type: EditText = layoutView.findViewById(R.id.txt_type)
        val template: EditText = layoutView.findViewById(R.id.template)
        val send_test: Button = layoutView.findViewById(R.id.send_test)
        val preview : IconicsTextView = layoutView.findViewById(R.id.preview)
        val close : IconicsTextView = layoutView.findViewById(R.id.close)
        val ll_result: LinearLayout = layoutView.findViewById(R.id.ll_result)
        val result_txt : TextView = layoutView.findViewById(R.id.result_txt)
        val wa = layoutView.findViewById<IconicsTextView>(R.id.icon_wa)
        val sms = layoutView.findViewById<IconicsTextView>(R.id.icon_sms)
        val email = layoutView.findViewById<IconicsTextView>(R.id.icon_email)
        val wa_layout : LinearLayout = layoutView.findViewById(R.id.whatsappp)
        val sms_layout : LinearLayout = layoutView.findViewById(R.id.sms)
        val email_layout : LinearLayout = layoutView.findViewById(R.id.email)
        val txt_wa : TextView = layoutView.findViewById(R.id.txt_whatsapp)
        val txt_sms : TextView = layoutView.findViewById(R.id.txt_sms)
        val txt_email : TextView = layoutView.findViewById(R.id.txt_email)
        val user_details_txt: TextView = layoutView.findViewById(R.id.user_details)
        val info: TextView = layoutView.findViewById(R.id.info)
        val info_records: TextView = layoutView.findViewById(R.id.info_records)
        val waba_message: LinearLayout = layoutView.findViewById(R.id.waba_message)
        val email_edt: EditText = layoutView.findViewById(R.id.email_edt)
        val phone_edt: EditText = layoutView.findViewById(R.id.phone_edt)

        info.setOnClickListener {
            val tooltip = TooltipWindows(this@CampaignCreateActivity)
            tooltip.showToolTip(
                info,
                " The email and phone number provided below will be used to receive messages for the test campaign. You can change it in your profile settings."
            )
        }

        info_records.setOnClickListener {
            val tooltip = TooltipWindows(this@CampaignCreateActivity)
            tooltip.showToolTip(
                info_records,
                "Selected Record will be picked for parsing the content of the template"
            )
        }


        // Styles the WhatsApp result text as a bold, underlined link in the theme's primary color.
        txt_wa.setTypeface(txt_wa.typeface, Typeface.BOLD)
        txt_wa.setPaintFlags(
            txt_wa.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        )


        Utils.SetTextToView(this@CampaignCreateActivity, txt_wa, resources.getString(R.string.hyperlink))

        txt_wa.setTextColor(
            ContextCompat.getColor(
                this@CampaignCreateActivity,
                myPreference.getDataInt("THEME_COLOR_PRIMARY")!!
            )
        )


        // Both values come from the login profile and may be empty; onTestSendClick requires both
        // fields to be filled.
        val userEmail = myPreference.getData("LOGIN_EMAIL") ?: ""
        val userPhone = myPreference.getData("LOGIN_PHONE_MOBILE")?: ""

        email_edt.setText(userEmail)
        phone_edt.setText(userPhone)

        var message = ""

        // Red notice for missing data: both missing, only email missing with the phone shown after
        // it, or only phone missing; with both present the text stays empty.
        if(userPhone.isNullOrEmpty() && userEmail.isNullOrEmpty()){
            message = "<small> <font color='#ed0404'> Phone and Email is Required to proceed. </font> </small>"
        }
        else if(userEmail.isNullOrEmpty() && userPhone.isNotEmpty()){
            message = "<small> <font color='#ed0404'> Email is Required to proceed </font> </small><br><b>Phone</b>&#160;&#160;&#160;" + userPhone
        }
        else if(userPhone.isNullOrEmpty() && userEmail.isNotEmpty()){
            message = "<small> <font color='#ed0404'> Phone is Required to proceed </font> </small>"
        }
        user_details_txt.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)

        // The chosen template's channel flags are kept as tags on the template field; they start
        // false and are replaced when a template is preselected or picked.
        template.setTag(R.id.wa, false)

        template.setTag(R.id.sms, false)

        template.setTag(R.id.email, false)

        close?.setOnClickListener {
            dialog.dismiss()
        }

        val module_selection_txt: TextInputLayout = layoutView.findViewById(R.id.module_selection_txt)
        testCampaignUser = layoutView.findViewById(R.id.txt_select_record)

        // Preview uses the template id in the field's tag, or an empty id when none is set.
        preview.setOnClickListener {
            showBottomSheet(
                template!!.getTag(R.id.record_id)?.toString()
                ?: ""
            )
        }


        // Fetch and populate the list of templates available
        val templateTitles: LinkedHashMap<String, String> = LinkedHashMap()
        val whatsappMap: LinkedHashMap<String, HashMap<String, Boolean>> = LinkedHashMap()

        // Each row that is not deleted adds its template id, name and three channel booleans. Each
        // row gets these booleans from doSelectOrUnselect when it is created, so the casts find
        // values; rows sharing a template id collapse into one entry, the later row winning.
        for (item in templateSequenceData) {
            if (item["Deleted"] == 0) {
                val key = item["template"].toString()
                val templateName = item["template_name"].toString()
                templateTitles[key] = templateName
                val waValue = item["whatsapp"] as Boolean
                val emailValue = item["email"] as Boolean
                val smsValue = item["sms"] as Boolean

                // Initialize templateMap for current key
                val templateMap: HashMap<String, Boolean> = HashMap<String, Boolean>()

                // Put values in the map
                templateMap["whatsapp"] = waValue
                templateMap["email"] = emailValue
                templateMap["sms"] = smsValue

                // Put current key's channel map into whatsappMap
                whatsappMap[key] = templateMap
            }
        }

        if (templateTitles.isNotEmpty()) {
            // Get the first entry from the LinkedHashMap
            val firstEntry = templateTitles.entries.first()
            txt_type.setText(firstEntry.value)
            module_selection_txt!!.editText!!.setTag(R.id.record_id, firstEntry.key)
        }

        // The first template is preselected: its name fills the field, its id goes into the tag,
        // and its channel flags both color the three icons, the channel color when on and faint
        // when off, and go into the field's tags for sending.
        if (templateTitles.isNotEmpty()) {
            // Get the first entry from the LinkedHashMap
            val firstEntry = templateTitles.entries.iterator().next()
            val firstKey = firstEntry.key
            template.setText(firstEntry.value)

            // The notice layout is shown only for templates flagged in checkSelectedTemplateWABA.
            if(checkSelectedTemplateWABA(firstKey)!!){
                waba_message.visibility = View.VISIBLE
            }
            else{
                waba_message.visibility = View.GONE
            }
            template.setTag(R.id.record_id, firstKey)
            module_selection_txt!!.editText!!.setTag(R.id.record_id, firstKey)

            // Get the map corresponding to the first key
            val dataMap = whatsappMap[firstKey]

            // Extract the channel flags, missing ones count as false
            val is_wa = dataMap!!.get("whatsapp") ?: false
            val is_email = dataMap!!.get("email") ?: false
            val is_sms = dataMap!!.get("sms") ?: false

            template.setTag(R.id.wa, is_wa)

            template.setTag(R.id.sms, is_sms)

            template.setTag(R.id.email, is_email)

            if(is_wa){
                wa.setTextColor(this.getColor(R.color.green_dark))
            }
            else{
                wa.setTextColor(this.getColor(R.color.faint))
            }

            if(is_sms){
                sms.setTextColor(this.getColor(R.color.email_Invalid))
            }
            else{
                sms.setTextColor(this.getColor(R.color.faint))
            }

            if(is_email){
                email.setTextColor(this.getColor(R.color.color_blue))
            }
            else{
                email.setTextColor(this.getColor(R.color.faint))
            }

        }

        // The per-channel result rows and the result text start hidden; only the send listener
        // gets these views.
        wa_layout.visibility = View.GONE

        email_layout.visibility = View.GONE

        sms_layout.visibility = View.GONE

        ll_result.visibility = View.GONE

        result_txt.visibility = View.GONE

        // The send button is clicked
        send_test.setOnClickListener {
            onTestSendClick(
                template,
                txt_type,
                module_selection_txt,
                this@CampaignCreateActivity,
                email_edt,
                phone_edt,
                result_txt,
                ll_result,
                txt_wa,
                wa_layout,
                email_layout,
                sms_layout,
                txt_email,
                txt_sms,
                it
            )
        }

        // A template is selected from dropdown
        template.setOnClickListener {
            onTestTemplateClick(
                this@CampaignCreateActivity,
                templateTitles,
                template,
                waba_message,
                whatsappMap,
                wa,
                sms,
                email,
                it
            )
        }

        // The type field is read-only here and shows the form's campaign type, or the generic key
        // when the form has none.
        txt_type.isEnabled = false

        // Set default value for campaign type
        var campType = Constant.KEY_GENERIC
        if(!(campaign_type.isNullOrEmpty())){
            campType = campaign_type
        }
        txt_type.setText(campType)

        module_selection_txt.visibility = View.GONE

        // The module tag is set from the type through db.getModuleName with the module_plural and
        // module_name columns; onTestRecordClick reads this tag to choose the module for the
        // record list.
        val moduleName = db.getModuleName(campType, "module_plural", "module_name")

        module_selection_txt.editText!!.setTag(R.id.record_id, moduleName)

        // Only the generic type lets the user pick a target module.
        if (campType == Constant.KEY_GENERIC) {
            module_selection_txt.visibility = View.VISIBLE
        }

        module_selection_txt.editText!!.setOnClickListener {
            onTestModuleClick(
                module_selection_txt,
                this@CampaignCreateActivity,
                it
            )
        }

        // testCampaignUser was assigned above in this method, so it is set here.
        testCampaignUser!!.editText?.setOnClickListener {
            onTestRecordClick(
                module_selection_txt,
                this@CampaignCreateActivity,
                resultLauncher,
                it
            )
        }

        dialog.show()
    }

    // Handlers of the test-campaign popup: template picker, target module/record pickers and the send button.
    private fun onTestSendClick(test_campaign: EditText, campaignTypeTxt: EditText, module: TextInputLayout, activity: CampaignCreateActivity, email: EditText, phone: EditText, resultTxt: TextView, resultLayout: LinearLayout, txtWhatsapp: TextView, waBtn: LinearLayout, emailBtn: LinearLayout, smsp: LinearLayout, txtEmail: TextView, txtSms: TextView, view: View) {
        // Reads the channel flags stored on the template field. A generic type takes its module
        // from the module field's text. Each failed check appends false and marks its field, and a
        // single false blocks the send.
        val isWhatsApp = test_campaign.getTag(R.id.wa) as Boolean
        val isSms = test_campaign.getTag(R.id.sms) as Boolean
        val isMail = test_campaign.getTag(R.id.email) as Boolean

        var moduleTxt = campaignTypeTxt.text.toString()
        if (moduleTxt == Constant.KEY_GENERIC) {
            moduleTxt = module.editText!!.text.toString()
        }

        val validate: ArrayList<Boolean?> = ArrayList()
        val templateRecId = test_campaign.text
        if (templateRecId!!.isEmpty()) {
            validate.add(false)
            test_campaign.error = "Please select the Template ...!"
        }

        if (moduleTxt.isEmpty()) {
            validate.add(false)
            if (module.visibility == View.VISIBLE) {
                if (module.editText != null) {
                    module.editText!!.error = "Please select the Target Module ...!"
                }
            }
        }

        // The record is required only while its field is visible.
        if (testCampaignUser != null && testCampaignUser?.visibility == View.VISIBLE) {
            if (testCampaignUser?.editText != null && testCampaignUser?.editText?.text!!.isEmpty()) {
                validate.add(false)
                testCampaignUser?.editText?.error = "Please select the Target record ...!"
            }
        }

        if (email.text!!.isEmpty()) {
            validate.add(false)
            email.error = "Email is Required to proceed ...!"
        }

        if (phone.text.isEmpty()) {
            validate.add(false)
            phone.error = "Phone is Required to proceed ...!"
        }

        if (!validate.contains(false)) {
            // At least one channel has to be on; otherwise the send is refused with a warning.
            if (isWhatsApp || isSms || isMail) {

                val receivers = ArrayList<HashMap<String, Any>>()
                val channels = HashMap<String, Any>()
                channels["whatsapp"] = isWhatsApp
                channels["sms"] = isSms
                channels["email"] = isMail

                // Request for one test send: template id, the module through getModuleName with
                // module_plural and module_singular, the record id from the record field's tag,
                // the three channel flags, and the receiver email and phone.
                val sendPayload = HashMap<String, Any>()
                sendPayload["template_id"] = test_campaign.getTag(R.id.record_id).toString()
                sendPayload["related_module"] = db.getModuleName(
                    moduleTxt,
                    "module_plural",
                    "module_singular"
                )
                sendPayload["related_module_id"] = testCampaignUser?.editText?.getTag(R.id.record_id).toString()
                sendPayload["source_type_selected"] = channels
                sendPayload["receivers_email"] = email.text.toString()
                sendPayload["receivers_phone"] = phone.text.toString()

                receivers.add(sendPayload)
                // CampaignTestListener gets the result views and the channel flags along with the
                // response.
                AlertDialogCustom.showProgressDialog(this@CampaignCreateActivity, "Sending...", false)
                CampaignTest().getInstance(this@CampaignCreateActivity).startCampaignTest(this@CampaignCreateActivity, sendPayload,
                    CampaignTestListener(activity, resultTxt, resultLayout, txtWhatsapp, isWhatsApp, waBtn, isMail, emailBtn, isSms, smsp, txtEmail, txtSms))
            } else {
                AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    resources.getString(R.string.alert),
                    "There is no channel type selected for the chosen Template.",
                    "MESSAGE_WARNING_TYPE"
                )
            }
        } else {
            AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
            AlertDialogCustom.showDialog(
                this@CampaignCreateActivity,
                getString(R.string.alert),
                getString(R.string.required_fields_star),
                "MESSAGE_WARNING_TYPE"
            )
        }
    }

    /**
     * Opens the single-choice template picker of the test sheet. The picked id goes into the
     * field's tag, its flags from templateChannel into the wa, sms and email tags, the icons take
     * their channel color or faint, and the notice layout follows checkSelectedTemplateWABA. The
     * templateChannel lookup finds each key, because the picker list and that map are filled from
     * the same rows in the same loop.
     */
    private fun onTestTemplateClick(activity: CampaignCreateActivity, templateData: LinkedHashMap<String, String>, test_campaign: EditText, sourceType: LinearLayout, templateChannel: LinkedHashMap<String, HashMap<String, Boolean>>, waTxt: IconicsTextView, smsTxt: IconicsTextView, emailTxt: IconicsTextView, view: View) {
        ItemsSelectedListPOP.Items_Selected_List_POP(
            activity,
            "single-choice",
            "Template",
            Utils.GetListFromMap(templateData),
            ArrayList<String>(),
            HashMap<String, String>()
        ) { selected ->
            var s = ""
            test_campaign.error = null
            if (selected.size > 0) {
                for (entry in selected.entries) {
                    val key = entry.key as String
                    s = key
                    test_campaign.setText(entry.value as String)
                    test_campaign.setTag(R.id.record_id, key)

                    if (checkSelectedTemplateWABA(key)) {
                        sourceType.visibility = View.VISIBLE

                    } else {
                        sourceType.visibility = View.GONE
                    }
                    val tempChannelTags = templateChannel[s] as HashMap<String, Boolean>
                    val wa = tempChannelTags["whatsapp"]?: false
                    val mail = tempChannelTags["email"]?: false
                    val sms = tempChannelTags["sms"]?: false

                    test_campaign.setTag(R.id.wa, wa)
                    test_campaign.setTag(R.id.sms, sms)
                    test_campaign.setTag(R.id.email, mail)


                    if (wa) {
                        waTxt.setTextColor(getColor(R.color.green_dark))
                    } else {
                        waTxt.setTextColor(getColor(R.color.faint))
                    }

                    if (sms) {
                        smsTxt.setTextColor(getColor(R.color.email_Invalid))
                    } else {
                        smsTxt.setTextColor(getColor(R.color.faint))
                    }

                    if (mail) {
                        emailTxt.setTextColor(getColor(R.color.color_blue))

                    } else {
                        emailTxt.setTextColor(getColor(R.color.faint))

                    }
                }
            }
        }
    }

    /**
     * Opens the type picker in CampaignTest mode to fill the module field, and right away clears
     * the chosen record and its tag, because the record list depends on the module.
     */
    private fun onTestModuleClick(module: TextInputLayout, activity: CampaignCreateActivity, view: View) {
        campaignTypeFieldClick("CampaignTest", module.editText!!)
        if (testCampaignUser != null) {
            testCampaignUser!!.editText!!.setText("")
            testCampaignUser!!.editText!!.setTag(R.id.record_id, "")
        }
    }

    /**
     * Opens the record list for the module in the module field's tag, as a relate list; the result
     * returns through the launcher registered in onCreate, which fills testCampaignUser. While
     * that tag still holds the generic key and the module field is visible, an error is shown
     * instead.
     */
    private fun onTestRecordClick(module: TextInputLayout, activity: CampaignCreateActivity, resultLauncher: ActivityResultLauncher<Intent>, view: View) {
        if (module.editText!!.getTag(R.id.record_id).equals(Constant.KEY_GENERIC)) {
            if (module.visibility == View.VISIBLE) {
                if (module.editText != null) {
                    module.editText!!.error = "Please select the Target Module ...!"
                }

                AlertDialogCustom.showDialog(
                    this@CampaignCreateActivity,
                    resources.getString(R.string.alert),
                    "Please select the Target Module ...!",
                    "MESSAGE_WARNING_TYPE"
                )
            }

        } else {
            val intent = Intent(this@CampaignCreateActivity, RecordsListActivity::class.java)
            intent.putExtra("relate_module", module.editText!!.getTag(R.id.record_id).toString())
            intent.putExtra("name", "moduleSelectionTxt")
            intent.putExtra("select_fields", ArrayList<String>())
            intent.putExtra("select_relate_fields", ArrayList<String>())
            intent.putExtra("LIST_TYPE", "RELATE_LIST")
            resultLauncher.launch(intent)
        }
    }

    /**
     * Opens WhatsApp, or WhatsApp Business when the WHATSAPP_BUSINESS preference is set, with
     * msgText. Without a stored mobile number it shares the plain text to the app; with one it
     * opens the app's send link for that number with the text URL-encoded, so Hi there becomes
     * Hi+there. On the link path a missing app only shows an error toast.
     */
    fun RedirectWa(msgText: String) {
        val sharedPreferences: String = myPreference.getData("LOGIN_PHONE_MOBILE")
        if (sharedPreferences.isEmpty()) {
            //If Phone number is not available then It should give the option.
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.putExtra(Intent.EXTRA_TEXT, msgText)
            sendIntent.setType("text/plain")
            if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                sendIntent.setPackage("com.whatsapp.w4b")
            } else {
                sendIntent.setPackage("com.whatsapp")
            }
            startActivity(sendIntent)
        } else {
            //If Opened Actual Whatsapp from APP, Check WhatsApp or WhatsApp Business
            val waIntent: Intent = Intent(Intent.ACTION_VIEW)
            waIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            try {
                val url: String =
                    "https://api.whatsapp.com/send?phone=$sharedPreferences&text=" + URLEncoder.encode(
                        msgText.toString(),
                        "UTF-8"
                    )
                if (myPreference.getBooleanData("WHATSAPP_BUSINESS")) {
                    //Whatsapp Business is selected in preferences.
                    waIntent.setPackage("com.whatsapp.w4b")
                    waIntent.setData(Uri.parse(url))
                    try {
                        startActivity(waIntent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ToastMsgCustom.ShowErrorMsg(this@CampaignCreateActivity, "Whatsapp Business not installed.")
                    }
                } else {
                    //Whatsapp Messenger is used.
                    waIntent.setPackage("com.whatsapp")
                    waIntent.setData(Uri.parse(url))
                    try {
                        startActivity(waIntent)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        ToastMsgCustom.ShowErrorMsg(this@CampaignCreateActivity, "Whatsapp Messenger not installed.")
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ToastMsgCustom.ShowErrorMsg(this@CampaignCreateActivity, "Something went wrong..")
            }
        }

    }

    /**
     * Returns the requested property, such as display_label, of a field's layout definition for
     * this module, or an empty string when the field or the property is absent.
     */
    private fun getFieldIsReadonlyOrNot(fieldTxt: String, returnVal: String = ""): String {
        var value = ""
        val fieldDefs: HashMap<String, Any> = db.getLayoutFieldDefForSpecificField(moduleName, fieldTxt, "name")
        if (fieldDefs.size > 0 && fieldDefs.containsKey(returnVal)) {
            value = fieldDefs[returnVal].toString()
        }
        return value
    }

    // Builds the form: wires the template, time, user and owner controls,
    // and places the team view.
    private fun createForm() {
        // Created before the first row because createAddTemplateNew appends to it and the row
        // handlers index into it; the first row uses id 0 while count is still 0.
        templateSequenceData = ArrayList()

        createAddTemplateNew(HashMap(), "CREATE_RECORD")

        // Adding a row first validates the existing rows with errors shown and stops when one
        // fails, so a new row only follows complete ones. count is raised before the row is built
        // so its id equals its new list index; the second row gets id 1.
        btnAddTemplate.setOnClickListener(View.OnClickListener {

            btnAddTemplate.requestFocus()
            btnAddTemplate.isFocusableInTouchMode = true
            btnAddTemplate.isFocusable = true


            if (checkValidationForSequence(true)) {
                return@OnClickListener
            }
            count++
            createAddTemplateNew(HashMap(), "CREATE_RECORD")
        })

        // Rebuilds BaseActivity.moduleList for this module from DBEmailList on the IO dispatcher;
        // the list is cleared off the main thread and refilled on Main.
        val dbEmailList: DBEmailList = DBEmailList.getInstance(this)
        CoroutineScope(Job() + Dispatchers.IO).launch {
            dbEmailList.createTable(moduleName)
            BaseActivity.moduleList.clear()
            val arrModule = JSONArray()
            val jsonObject = JSONObject()
            val listConfig = dbEmailList.getAllPopulate(moduleName)
            jsonObject.put(moduleName, listConfig)

            arrModule.put(jsonObject)
            val list = Utils.getInstance().setList(arrModule)
            withContext(Main) {
                BaseActivity.moduleList.addAll(list)
            }
        }

        // Names the tag container by its field name.
        rl_select_tag.setTag(R.id.name, "tag_selection")
        /*Message to owner*/
        typeListMsgOwner = LinkedHashMap()
        typeListMsgOwner["Record Owner"] = "Record Owner"
        typeListMsgOwner["Tag Applier"] = "Tag Applier"
        typeListMsgOwner["User"] = "User"

        txt_msg_owner.editText?.setOnClickListener { messageOwnerListener() }
        txt_msg_owner.setOnClickListener { messageOwnerListener() }
        txt_msg_owner.setTag(R.id.name, "campaign_select_number")
        txt_msg_owner.setTag(R.id.display_label, getString(R.string.message_sender))
        // No sender key until one is chosen, except for a new record, where User is preset below.
        txt_msg_owner.setTag(R.id.record_id,"")
        // A new record starts with the logged-in user as sender user and the generic type.
        if (Type.equals("CREATE_RECORD")) {
            txt_msg_owner.editText!!.setText(getString(R.string.user))

            txt_msg_owner.setTag(R.id.record_id, getString(R.string.user))
            val us_id = myPreference.getData("LOGIN_USER_ID")
            val us_name =
                myPreference.getData("LOGIN_FNAME") + " " + myPreference.getData(
                    "LOGIN_LNAME"
                )
            txtUser.visibility = View.VISIBLE
            etUser.setText(us_name)
            etUser.setTag(R.id.record_id, us_id)
            txt_type.setText(Constant.KEY_GENERIC)

            // The audience subtitle needs the sender and user set above.
            update2ndHeader()



            // Default times are formatted with the user's TIME_FORMAT and written only into empty
            // time fields.
            val format = myPreference.getData("TIME_FORMAT")
            val sdfs = SimpleDateFormat(format)
            var dt: Date?
            var dNow = Calendar.getInstance()
            dNow[Calendar.HOUR] = 19
            dNow[Calendar.MINUTE] = 0
            dt = dNow.time

            var currentTime: String? = sdfs.format(dt!!)

            if (etBegin.text.toString() == "") {
                etBegin.setText(currentTime)
            }
            dNow = Calendar.getInstance()
            dNow[Calendar.HOUR] = 9
            dNow[Calendar.MINUTE] = 30
            dt = dNow.time

            currentTime = sdfs.format(dt!!)

            if (etEnd.text.toString() == "") {
                etEnd.setText(currentTime)
            }

        }

        // Picks the sender user from the User list; the assignee id is passed as record_id, and
        // the result returns through fieldActivityResultLauncher with name etUser.
        etUser.setOnClickListener {
            val userId = if (etAssignUserId.getTag(R.id.record_id) != null) {
                etAssignUserId.getTag(R.id.record_id).toString()
            } else {
                ""
            }
            val i = Intent(applicationContext, RecordsListActivity::class.java)
            i.putExtra("relate_module", "User")
            i.putExtra("name", "etUser")
            i.putExtra("record_id", userId)
            i.putExtra("field_text", "")
            i.putExtra("LIST_TYPE", "RELATE_LIST")
            fieldActivityResultLauncher.launch(i)

        }


        // Picking a begin time clears the end time, so the end must be picked again and is then
        // checked against the new begin by the end field's watcher.
        etBegin.setOnClickListener {

            Utils.SelectTimeFragment(this, etBegin, LinearLayout(this), "day_begin", "", "", "")
                .show(supportFragmentManager, "TimePicker")

            etEnd.setText("")
        }

        // Opens the end time picker; the watcher below checks the chosen time against the begin
        // time.
        etEnd.setOnClickListener {

            Utils.SelectTimeFragment(this, etEnd, LinearLayout(this), "day_end", "", "", "")
                .show(supportFragmentManager, "TimePicker")
            updateHeader1subTitle()
        }


        etEnd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Checks that begin is not after end, parsing both with the fixed pattern hh:mm a in
            // English. Begin 06:00 PM with end 09:00 AM fails, shows the invalid time warning and
            // clears end; equal times pass. Clearing end runs this watcher again, parsing the
            // empty text throws ParseException, which is caught, so that pass skips the subtitle;
            // times in another format skip the check the same way.
            override fun afterTextChanged(s: Editable) {
                val beginTime = etBegin.text.toString().trim()
                val endTime = etEnd.text.toString().trim()

                val sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)

                try {
                    val dateBegin = sdf.parse(beginTime)
                    val dateEnd = sdf.parse(endTime)

                    if (dateBegin.after(dateEnd)) {
                        AlertDialogCustom.showDialog(
                            this@CampaignCreateActivity,
                            getString(R.string.invalid_time),
                            getString(R.string.invalid_time_desc),
                            "MESSAGE_WARNING_TYPE"
                        )

                        etEnd.setText("")


                    }
                    updateHeader1subTitle()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }
        })


        // The first card's subtitle follows the subject as it is typed.
        txtSubject.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateHeader1subTitle()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // The clear buttons warn when there is nothing to clear; otherwise they empty the time and
        // refresh the subtitle.
        crossBtnBegin.setOnClickListener {

            if (etBegin.text.toString() == "") {
                ToastMsgCustom.ShowWarningMsg(this, "No Time Selected.")
            } else {
                etBegin.setText("")
                updateHeader1subTitle()
            }

        }
        crossBtnEnd.setOnClickListener {

            if (etEnd.text.toString() == "") {
                ToastMsgCustom.ShowWarningMsg(this, "No Time Selected.")
            } else {
                etEnd.setText("")
                updateHeader1subTitle()
            }
        }


        // Edit mode loads the record 500 ms later on the main looper and disables the team and tag
        // containers.
        if (Type.equals("EDIT_RECORD")) {
            Handler(Looper.getMainLooper()).postDelayed({
                getRecordDetails(moduleName)
            }, 500)
            rel_team.isEnabled = false
            rl_select_tag.isEnabled = false
        } else {
            rel_team.isEnabled = true
            rl_select_tag.isEnabled = true
        }

        // The team field is built for the module's singular name, which must not be null here.
        val moduleSingular =
            db.getModuleName(moduleName, "module_name", "module_singular")
        MultiFieldSingletonUI.createTeam(this, rel_team, moduleSingular!!)
        updateHeader1subTitle()
    }


    /**
     * Opens the sender picker titled with the stored display label. The chosen key goes into the
     * field's tag and its text into the field; only User shows the user field, and the audience
     * subtitle is refreshed.
     */
    private fun messageOwnerListener() {
        val lablePos = txt_msg_owner.getTag(R.id.display_label).toString()
        ItemsSelectedListPOP.Items_Selected_List_POP(
            this, "single-choice", lablePos,
            Utils.GetListFromMap(typeListMsgOwner), ArrayList(), HashMap()
        ) {
            txt_msg_owner.requestFocus()
            if (it.size > 0) {
                for ((key, value1) in it) {
                    val user_account_id: String = key
                    val GetValueStr = value1
                    txt_msg_owner.editText!!.setText(GetValueStr)
                    txt_msg_owner.setTag(R.id.record_id, user_account_id)
                    if (GetValueStr == "User") {
                        txtUser.setVisibility(View.VISIBLE)
                    }  else {
                        txtUser.setVisibility(View.GONE)
                    }
                }
                update2ndHeader()
            }
        }
    }

    /**
     * Quiet check before saving: true only when end, begin and subject are filled and the template
     * rows have no errors; no field is marked.
     */
    private fun isValidate(): Boolean {
        validateMap["End"] = !TextUtils.isEmpty(etEnd.text.toString())
        validateMap["Begin"] = !TextUtils.isEmpty(etBegin.text.toString())
        validateMap["subject"] = !TextUtils.isEmpty(txtSubject.editText!!.text.toString())
        val isSequenceError = checkValidationForSequence(false)

        return !(validateMap.containsValue(false) || isSequenceError)
    }


    /**
     * Adds one template row. An empty entry is appended to templateSequenceData first and the row
     * view gets id count, which must equal that entry's index for each later updateSequenceArray
     * call. The entry gets defaults, interval type with value 0 and no template, then the values
     * of hashMap when it comes from a loaded record; the interval and channel views are wired and
     * the row is added to the container.
     */
    private fun createAddTemplateNew(
        hashMap: HashMap<String, Any>,  from: String
    ) {


        val hashMapSequence: HashMap<String, Any> = HashMap()
        templateSequenceData.add(hashMapSequence)


        var layout = layoutInflater.inflate(R.layout.squence_template_ui, null)

        val llNew = RelativeLayout(this)

        llNew.addView(layout)
        llNew.id = count

        val txtSequenceNumber = llNew.findViewById<TextView>(R.id.txt_sequence_num)

        // One above the highest counted sequence; the new entry has no sequence yet, so it is not
        // counted. A loaded row's own sequence replaces the number.
        var sequenceNum = checkSequenceNumber(templateSequenceData)

        if (hashMap.isNotEmpty()) {
            if (hashMap.containsKey("sequence")) {
                // Loaded sequences arrive as text, such as 3, and are stored as an Int, which
                // checkSequenceNumber casts back.
                sequenceNum = hashMap["sequence"].toString().toInt()

            }
        }

        txtSequenceNumber.text = sequenceNum.toString()

        // from tells whether the row was added on this screen or loaded from a live campaign;
        // getSequenceData, checkSequenceNumber and updateExistingData treat the two kinds
        // differently.
        updateSequenceArray(llNew.id, "from", from, 0)
        updateSequenceArray(llNew.id, "sequence", sequenceNum, 0)
        updateSequenceArray(llNew.id, "template", "", 0)
        updateSequenceArray(llNew.id, "template_name", "", 0)
        updateSequenceArray(llNew.id, "interval", intervalText, 0)
        updateSequenceArray(llNew.id, "interval-value", "0", 0)

        val edtTemplate = llNew.findViewById<EditText>(R.id.edt_template)
        // position_id carries the row id to callbacks that only get the view.
        edtTemplate.setTag(R.id.position_id, count)
        edtTemplate.setTag(R.id.record_id, "")

        var templateName = ""
        if (hashMap.containsKey("template_name")) {
            templateName = hashMap["template_name"].toString()
        }

        var templateId = ""
        if (hashMap.containsKey("template")) {
            templateId = hashMap["template"].toString()
        }

        // A loaded template fills the field only when both its id and name are known.
        if(templateName.isNotEmpty() && templateId.isNotEmpty()){
            updateSequenceArray(llNew.id, "template", templateId, 0)
            updateSequenceArray(llNew.id, "template_name", templateName, 0)

            edtTemplate.setText(templateName)
            edtTemplate.setTag(R.id.record_id, templateId)
            edtTemplate.error = null
        }

        val infoIntervals = layout.findViewById<EditText>(R.id.info_menu)
        infoIntervals.setTag(R.id.position_id, count)

        val llCount = llNew.findViewById<LinearLayout>(R.id.ll_count)
        llCount.setTag(R.id.position_id, count)

        val llDateTime = llNew.findViewById<LinearLayout>(R.id.ll_dateTime)
        llDateTime.setTag(R.id.position_id, count)

        val llDate = llNew.findViewById<LinearLayout>(R.id.ll_date)
        llDate.setTag(R.id.position_id, count)

        // Interval type of a loaded row; a new row has none and takes the else branch.
        var selectedInterval: Any = ""

        if(hashMap.containsKey("interval")){
            selectedInterval = hashMap["interval"]!!
        }

        // Matching is against the interval type codes. A non-string or unknown value
        // falls back to the count layout, like intervalText.
        when (selectedInterval) {

            intervalText -> {
                interval(infoIntervals, llNew, 0)
                llCount.visibility = View.VISIBLE
                llDateTime.visibility = View.GONE
                llDate.visibility = View.GONE
            }
            intervalDate -> {
                llCount.visibility = View.GONE
                llDateTime.visibility = View.GONE
                llDate.visibility = View.VISIBLE
                // The menu index is not the interval code: Date is menu item 1 and Date Time is
                // item 2.
                interval(infoIntervals, llNew, 1)
            }
            intervalDatetime -> {
                llCount.visibility = View.GONE
                llDateTime.visibility = View.VISIBLE
                llDate.visibility = View.GONE
                interval(infoIntervals, llNew, 2)
            }
            else -> {
                interval(infoIntervals, llNew, 0)
                llCount.visibility = View.VISIBLE
                llDateTime.visibility = View.GONE
                llDate.visibility = View.GONE
            }

        }

        // Each helper fills its own input only when the type matches, while all three attach their
        // listeners.
        var intervalValue = ""
        if(hashMap.containsKey("interval-value")){
            intervalValue = hashMap["interval-value"].toString()
        }


        intervalCountEvent(llCount, intervalValue,  selectedInterval)
        intervalDate(llDate, intervalValue,  selectedInterval)
        intervalDateTime(llDateTime, intervalValue,  selectedInterval)

        val llAction = llNew.findViewById<LinearLayout>(R.id.ll_action)
        llAction.setTag(R.id.position_id, count)

        // Sets the channel icons: an empty hashMap derives them from the template details, a
        // loaded row from its stored booleans. Each channel write also stores its flag in this
        // row's entry.
        doSelectOrUnselect(llNew.id, llNew, hashMap)

        // Template picker for this row; its choice updates the entry and recomputes the channels.
        edtTemplate.setOnClickListener {
            showTemplateSelectionPOP(edtTemplate, llNew, llNew.id)
        }

        val txtPreview= layout.findViewById<IconicsTextView>(R.id.info_preview)
        val txtDelete = layout.findViewById<IconicsTextView>(R.id.info_delete)

        txtPreview.setTag(R.id.position_id, count)

        // Preview needs a chosen template id; without one only a warning toast appears.
        txtPreview.setOnClickListener {

            var templateID = ""
            if (edtTemplate.getTag(R.id.record_id) != null) {
                templateID = edtTemplate.getTag(R.id.record_id).toString()
            }

            if (templateID.isNotEmpty()) {

                showBottomSheet(templateID)

            } else {

                ToastMsgCustom.ShowWarningMsg(this, "No Template Selected.")

            }

        }

        txtDelete.setTag(R.id.position_id, count)

        // Deletion goes through a yes or no dialog; CreateAddTemplateDialogListener receives the
        // row, its number view and its template field.
        txtDelete.setOnClickListener{

            AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no),"Confirmation", "Do you want to Delete this Template Selection ?", CreateAddTemplateDialogListener(this, llNew, txtSequenceNumber, edtTemplate))

        }

        llAddTemplateSelection.addView(llNew)
        // A loaded row the server marks as deleted, action true, gets Deleted set to 1 and its
        // view removed at once; when it is the only row, removeSpecificView clears it instead. The
        // call stores an empty key only to set the flag.
        if (hashMap.containsKey("action")) {

            if (hashMap["action"] == "true") {
                updateSequenceArray(llNew.id, "", "", 1)
                removeSpecificView(llAddTemplateSelection, llNew.id)
            }
        }

        // Refreshes the template card subtitle with the new row count.
        updateThirdHeader()

    }

    /**
     * Writes the template card subtitle: N Templates Selected for two or more rows, so 3 rows show
     * 3 Templates Selected, and empty for a single row or none. Exceptions are caught and logged.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateThirdHeader() {

        try{
            val templateSelectionCount = llAddTemplateSelection.childCount


            if (templateSelectionCount == 1 && !checkValidationForSequence(false)) {

                sub_title2.text = ""

            } else if (templateSelectionCount > 1) {
                sub_title2.text = "$templateSelectionCount Templates Selected"
            } else {
                sub_title2.text = ""
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Attaches the interval type menu to the row's info view. Interval, Date and Date Time sit at
     * positions 0, 1 and 2; position checks the current one and shows its title. Choosing an item
     * stores its type code in the view's tag and switches the row's inputs through
     * getShowHideTemplateInterval, which also empties the stored value.
     */
    private fun interval(infoMenu: TextView, ll: RelativeLayout, position: Int) {

        val menu = PopupMenu(this, infoMenu)
        menu.menu.add(0, 1, 1, "Interval")
        menu.menu.add(0, 2, 2, "Date")
        menu.menu.add(0, 3, 3, "Date Time")
        menu.menu.getItem(position).isChecked = true
        infoMenu.text = menu.menu.getItem(position).title

        menu.setOnMenuItemClickListener { item ->

            var selectedInterval = intervalText
            when (item.title.toString()) {
                "Interval" -> selectedInterval = intervalText

                "Date" -> selectedInterval = intervalDate
                "Date Time" -> selectedInterval = intervalDatetime

            }

            infoMenu.text = item.title.toString()

            infoMenu.setTag(R.id.record_id, selectedInterval)

            getShowHideTemplateInterval(selectedInterval, ll)

            // Returning false reports the menu click as not handled.
            false
        }

        infoMenu.setOnClickListener {
            menu.show()
        }
    }

    /**
     * Renumbers rows after row id is deleted. Live CREATE_RECORD entries after id that have a
     * sequence get consecutive numbers starting at deletedId, then every row view shows its
     * entry's number. Four such rows numbered 1 to 4 with row 1, number 2, deleted: rows 2 and 3
     * become 2 and 3. EDIT_RECORD rows keep their numbers.
     */
    internal fun updateExistingData(id: Int, deletedId: String) {

        var increaseSequenceCount = deletedId.toInt()

        for ((index,data) in templateSequenceData.withIndex()) {

            if (index > id) {

                if (data["Deleted"] == 0 && data["from"] != "EDIT_RECORD" && data.containsKey("sequence")) {
                    updateSequenceArray(index, "sequence", increaseSequenceCount, 0)
                    increaseSequenceCount++
                }

            }
        }

        val itemCount = llAddTemplateSelection.childCount

        for (values in 0 until itemCount) {
            val view = llAddTemplateSelection.getChildAt(values)
            val llNew: RelativeLayout = view as RelativeLayout

            val subView = llNew.getChildAt(0)
            val exOptionTask: RelativeLayout = subView as RelativeLayout

            val txtNumber: TextView = exOptionTask.findViewById(R.id.txt_sequence_num)

            // llNew.id is the entry index, so each view reads its own entry.
            val data = templateSequenceData[llNew.id]

            val sequenceNumber = data["sequence"]
            txtNumber.text = sequenceNumber.toString()
        }
    }

    /**
     * Next sequence number: the highest sequence among live rows added on this screen and all
     * loaded rows, deleted ones included, plus one. Sequences 1, 2 and 4 give 5; no counted rows
     * give 1.
     */
    private fun checkSequenceNumber(templateSequenceData: ArrayList<HashMap<String, Any>>): Int {

        val sequenceNum = ArrayList<Int>()

        for (values in templateSequenceData) {

            if ((values["Deleted"] == 0 && values["from"] == "CREATE_RECORD") || (values["from"] == "EDIT_RECORD")) {

                if(values.containsKey("sequence")) {
                    val sequence = values["sequence"]
                    sequenceNum.add(sequence as Int)
                }
            }

        }

        var maxSequenceNum = sequenceNum.maxOrNull()

        if (maxSequenceNum == null) {
            maxSequenceNum = 0
        }

        return maxSequenceNum + 1

    }

    /**
     * Wires the date and time input of a row. For a loaded datetime value in yyyy-MM-dd HH:mm:ss
     * it stores type and value in the entry, converts the value through Utility.getDateTime,
     * parses the result with the user's date and time formats and shows both in the date field. A
     * failure is caught and leaves the field empty.
     */
    @SuppressLint("SimpleDateFormat")
    private fun intervalDateTime(llCount: LinearLayout, intervalValue : String, interval : Any?){

        val edtDate : EditText = llCount.findViewById(R.id.edt_date)
        val edtTime : EditText = llCount.findViewById(R.id.edt_time)
        val cancelDateTime : IconicsTextView = llCount.findViewById(R.id.cancel_Datetime)

        val id  : Int = llCount.getTag(R.id.position_id) as Int


        if (interval == intervalDatetime && intervalValue.isNotEmpty()) {

            try {
                updateSequenceArray(id, "interval", interval.toString(), 0)
                updateSequenceArray(id, "interval-value", intervalValue, 0)

                val fmt = SimpleDateFormat(myPreference.getData("DATE_FORMAT"))
                val fmtTime = SimpleDateFormat(myPreference.getData("TIME_FORMAT"))
                val fmtcrm = SimpleDateFormat("${myPreference.getData("DATE_FORMAT")} ${myPreference.getData("TIME_FORMAT")}")
                val fmtDateTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                val date = fmtDateTime.parse(intervalValue)
                val c = Calendar.getInstance()

                if (date != null) {
                    c.time = date
                    // Convert the stored value to the CRM date-time format of the login timezone
                    val formatedDateTime = Utility.getDateTime(this@CampaignCreateActivity, fmtDateTime.format(c.time), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "HH:mm:ss", "LOGIN_TIMEZONE", "")
                    val fmtcrmDateTime = fmtcrm.parse(formatedDateTime)

                    if (fmtcrmDateTime != null){
                        c.time = fmtcrmDateTime

                        val formattedDateTime = "${fmt.format(c.time)} ${fmtTime.format(c.time)}"
                        edtDate.setText(formattedDateTime)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // The date picker gets both the date and time fields and the row layout, with datetime as
        // type.
        edtDate.setOnClickListener{
            val fragment = Utils.SelectDateFragment(this@CampaignCreateActivity, edtDate, edtTime,llCount, "Datetime", moduleName, "datetime","1",  "", "",  )
            fragment.show(supportFragmentManager, "DatePicker")
        }

        // Changes of the time field reach IntervalDateTimeWatcher with the row id, both fields and
        // the clear button.
        edtTime.addTextChangedListener(
            IntervalDateTimeWatcher(
                edtDate,
                edtTime,
                cancelDateTime,
                this@CampaignCreateActivity,
                llCount,
                id
            )
        )
    }

    /**
     * Wires the date input of a row. A loaded value in yyyy-MM-dd is stored and shown in
     * CRM_DATE_FORMAT; each later change of the field is converted back to yyyy-MM-dd and stored
     * with the date type, and the clear button asks before clearing.
     */
    private fun intervalDate(llCount: LinearLayout, intervalValue : String, interval : Any?){


        val edtDate1 : EditText = llCount.findViewById(R.id.edt_date1)
        val cancelDate : IconicsTextView = llCount.findViewById(R.id.cancel_date)

        val id  : Int = llCount.getTag(R.id.position_id) as Int

        if (interval == intervalDate && intervalValue.isNotEmpty()) {

            updateSequenceArray(id, "interval", interval.toString(), 0)
            updateSequenceArray(id, "interval-value", intervalValue, 0)

            val formattedDate = Utility.getDate(this@CampaignCreateActivity, intervalValue, "yyyy-MM-dd", "CRM_DATE_FORMAT" )
            edtDate1.setText(formattedDate)
        }


        edtDate1.setOnClickListener{

            val fragment = Utils.SelectDateFragment(this@CampaignCreateActivity, edtDate1, edtDate1,llCount, "",moduleName, "date", "1",  "", "" )
            fragment.show(supportFragmentManager, "DatePicker")

        }

        edtDate1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                val getDate =
                    Utility.getDate(this@CampaignCreateActivity, edtDate1.text.toString(), "CRM_DATE_FORMAT", "yyyy-MM-dd")

                if (edtDate1.text.isNotEmpty()) {
                    edtDate1.error = null
                }

                // The type is written again on each change, so after a type switch reset the entry
                // matches the visible input.
                updateSequenceArray(id, "interval", intervalDate, 0)
                updateSequenceArray(id, "interval-value", getDate!!, 0)
            }
        })

        // IntervalDateDialogListener receives the field and row id for a confirmed clear.
        cancelDate.setOnClickListener {

            if (edtDate1.text.toString() == ""){
                ToastMsgCustom.ShowWarningMsg(this@CampaignCreateActivity, "No Date Selected.")
            }else{
                val listener = IntervalDateDialogListener(edtDate1, this@CampaignCreateActivity, id)
                AlertDialogCustom.showQuestionDialog(
                    this@CampaignCreateActivity,
                    getString(R.string.yes),
                    getString(R.string.no),
                    "Confirmation",
                    "Do you want to clear the selected date ?",
                    listener
                )
            }
        }
    }

    /**
     * Wires the day count input of a row. Minus never goes below 0, so 3 becomes 2 and 0 stays 0;
     * plus adds one, but on an empty field it writes 0. Each change of the field reaches
     * IntervalCountTextWatcher with the row id.
     */
    private fun intervalCountEvent(llCount: LinearLayout, intervalValue : String, interval : Any?) {
        var info_minus: IconicsTextView = llCount.findViewById(R.id.info_minus)
        var info_plus: IconicsTextView = llCount.findViewById(R.id.info_plus)
        var edtCount: EditText = llCount.findViewById(R.id.txt_interval)

        val id  : Int = llCount.getTag(R.id.position_id) as Int

        // The stored count is written into the field before the sequence entry is updated; the
        // IntervalCountTextWatcher is attached only at the end, so this setText does not trigger it.
        if (interval == intervalText && intervalValue.isNotEmpty()) {
            edtCount.setText(intervalValue)
            updateSequenceArray(id, "interval", interval.toString(), 0)
            updateSequenceArray(id, "interval-value", intervalValue, 0)
        }

        info_minus.setOnClickListener {
            var counter =
                if (edtCount.text.toString().isNotEmpty() && edtCount.text.toString()
                        .toInt() > 0
                ) edtCount.text.toString().toInt() - 1 else 0
            edtCount.setText(counter.toString())

        }

        info_plus.setOnClickListener {
            var counter =
                if (edtCount.text.toString().isNotEmpty()) edtCount.text.toString()
                    .toInt() + 1 else 0
            edtCount.setText(counter.toString())

        }

        edtCount.addTextChangedListener(IntervalCountTextWatcher(edtCount, this@CampaignCreateActivity, id))
    }

    /**
     * Writes the audience card subtitle: the sender, with the user name after User, then up to
     * five tag names and a count of the rest. Sender Tag Applier with seven tags shows Tag Applier
     * | t1, t2, t3, t4, t5  +2; with no tags only the sender is shown.
     */
    private fun update2ndHeader() {
        var name = txt_msg_owner.editText?.text.toString()
        if (name == "User") {
            name = "${name} - ${txtUser.editText?.text}"
        }
        val owner = name

        var names = ArrayList<String>()
        var selectedRecord = ArrayList<HashMap<String, String?>>()
        if (rl_select_tag.getTag(R.id.record_id) != null) {
            selectedRecord = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String?>>
        }

        val size = selectedRecord.size
        if (size > 0) {

            // Only the first five tag names are listed, the rest is shown as a count
            selectedRecord.forEachIndexed { index, record ->
                if (index < 5)
                    names.add(record["name"].toString())
            }

            val count: String = if (size > 5) " +" + (size - 5) else ""

            if(owner.isNotEmpty())      sub_title1.text = "$owner | ${names.joinToString(", ")} $count"
            else                        sub_title1.text = "${names.joinToString(", ")}  $count"

        } else {
            sub_title1.text = "$owner"

        }


    }

    /**
     * Checks every template row and returns true when any row has an error. A row needs a filled
     * template field, a filled visible interval input and at least one channel icon tagged
     * selected. With isErrorShown the failing fields get error marks and focus and the row shows a
     * message; in both modes old row messages are hidden and filled fields lose their marks.
     */
    private fun  checkValidationForSequence(isErrorShown: Boolean): Boolean {
        val errorFlag = ArrayList<Boolean>()

        for (i in 0 until llAddTemplateSelection.childCount) {
            val parentLayout : RelativeLayout = llAddTemplateSelection.getChildAt(i) as RelativeLayout
            val childLayout : RelativeLayout = parentLayout.getChildAt(0) as RelativeLayout


            // A row whose inner layout has no children is skipped.
            if (childLayout.childCount > 0) {
                // Field Validation
                val layout1: TextInputLayout =
                    childLayout.findViewById<View>(R.id.txt_Type) as TextInputLayout
                val editText: EditText = layout1.editText!!
                var flag = false
                if (editText.text.toString().isEmpty()) {
                    flag = true
                    if (isErrorShown) {
                        editText.isFocusable = true
                        editText.requestFocus()
                        editText.error = getString(R.string.err_required)
                    }
                } else {
                    editText.error = null
                }

                errorFlag.add(flag)

                // Interval Validation
                val ll_count : LinearLayout = childLayout.findViewById(R.id.ll_count)
                val ll_datetime : LinearLayout = childLayout.findViewById(R.id.ll_dateTime)
                val ll_Date : LinearLayout = childLayout.findViewById(R.id.ll_date)

                // intervalFlag is shared by the three interval inputs; normally one is visible,
                // and the last visible one decides the flag used in the message.
                var intervalFlag = false
                if(ll_count.visibility == View.VISIBLE){
                    val layout1: TextInputLayout =
                        childLayout.findViewById<View>(R.id.interval) as TextInputLayout
                    val editText: EditText = layout1.editText!!
                    if (editText.text.toString().isEmpty()) {
                        editText.isFocusable = true
                        intervalFlag = true
                        if (isErrorShown) {
                            editText.requestFocus()
                            editText.error =
                                getString(R.string.err_required)
                        }
                    } else {
                        editText.error = null
                        intervalFlag = false
                    }
                    errorFlag.add(intervalFlag)
                }

                if(ll_Date.visibility == View.VISIBLE){
                    val layout1: TextInputLayout =
                        childLayout.findViewById<View>(R.id.txt_date) as TextInputLayout
                    val editText: EditText = layout1.editText!!
                    if (editText.text.toString().isEmpty()) {
                        editText.isFocusable = true
                        intervalFlag = true
                        if (isErrorShown) {
                            editText.requestFocus()
                            editText.error =
                                getString(R.string.err_required)
                        }
                    } else {
                        editText.error = null
                        intervalFlag = false
                    }
                    errorFlag.add(intervalFlag)
                }

                if(ll_datetime.visibility == View.VISIBLE){
                    val layout1: TextInputLayout =
                        childLayout.findViewById<View>(R.id.txt_edt_date) as TextInputLayout
                    val layout2: TextInputLayout =
                        childLayout.findViewById<View>(R.id.txt_edt_time) as TextInputLayout
                    val editText: EditText = layout1.editText!!
                    val editText1: EditText = layout2.editText!!

                    if (editText.text.toString().isEmpty()) {
                        editText.isFocusable = true
                        intervalFlag = true
                        if (isErrorShown) {
                            editText.requestFocus()
                            editText.error = getString(R.string.err_required)
                        }
                    } else {
                        editText.error = null
                        editText1.error = null
                        intervalFlag = false
                    }
                    errorFlag.add(intervalFlag)
                }

                // Channel Validation
                var ic_email: IconicsTextView = childLayout.findViewById(R.id.info_email)
                var ic_msg: IconicsTextView = childLayout.findViewById(R.id.info_sms)
                var ic_wa: IconicsTextView = childLayout.findViewById(R.id.info_wa)

                val channelFlag: Boolean
                // A channel counts only when its icon's tag equals selected; unselected,
                // errorTemplate or no tag count as not chosen.
                if ((ic_wa.getTag(R.id.record_id) == null || ic_wa.getTag(R.id.record_id) != selected) &&
                    (ic_msg.getTag(R.id.record_id) == null || ic_msg.getTag(R.id.record_id) != selected) &&
                    (ic_email.getTag(R.id.record_id) == null || ic_email.getTag(R.id.record_id) != selected)
                ) {
                    channelFlag = true
                } else {
                    channelFlag = false
                }
                errorFlag.add(channelFlag)

                // The message is chosen in order: all three problems, then the template, then the
                // interval, then the channel. A row with an empty template and a filled interval
                // shows the template message.
                val txtError: TextView = childLayout.findViewById(R.id.txt_error)
                txtError.visibility = View.GONE
                // Error message of this row
                val errorMsg: CharSequence = if (intervalFlag && channelFlag && flag) {
                    "All the fields are required ..."
                } else if (flag) {
                    "Template name and Channels are not selected."
                } else if (intervalFlag) {
                    "Interval is not selected."
                } else if (channelFlag) {
                    "Template Channel is not selected."
                } else {
                    ""
                }

                if (errorMsg.isNotEmpty()) {
                    if (isErrorShown) {
                        txtError.text = errorMsg
                        txtError.visibility = View.VISIBLE
                    }
                }
            }

        }
        // No rows, or no checked rows, means no error.
        return if (errorFlag.isNotEmpty())
            errorFlag.contains(true)
        else
            false

    }

    /**
     * Turns templateSequenceData into request rows. Entries without a template id are skipped, as
     * are deleted rows added on this screen, while deleted loaded rows are kept with action true.
     * Each row carries sequence, template id, interval as type,value and a type list with one map
     * of the three channel flags; sequence 2 with interval-text and 3 becomes action false,
     * sequence 2, interval interval-text,3.
     */
    private fun getSequenceData(): ArrayList<LinkedHashMap<String, Any>> {
        val count = templateSequenceData.size

        val datalist = ArrayList<LinkedHashMap<String, Any>>()
        for (i in 0 until count) {
            val map = LinkedHashMap<String, Any>()
            val templateSequenceDataMap = templateSequenceData[i]
            val delStatus = templateSequenceDataMap["Deleted"].toString()
            val templateName = templateSequenceDataMap["template"].toString()
            val from = templateSequenceDataMap["from"].toString()

            // toString of a missing template gives the text null, which is skipped like an empty
            // id.
            if (templateName != "null" && templateName.isNotEmpty()) {
                // Deleted rows that were only added during creation are skipped
                if (!(delStatus == "1" && from == "CREATE_RECORD")) {

                    if (delStatus == "1") {
                        map["action"] = "true"
                    } else {
                        map["action"] = "false"
                    }

                    map["sequence"] = templateSequenceDataMap["sequence"].toString().toInt()
                    map["template"] = templateName

                    map["interval"] = templateSequenceDataMap["interval"].toString()+","+ templateSequenceDataMap["interval-value"].toString()

                    val rList =
                        ArrayList<HashMap<String, Any>>()
                    val rMap = HashMap<String, Any>()
                    // A missing channel flag counts as false.
                    rMap["email"] = templateSequenceDataMap.getOrDefault("email", false) as Boolean
                    rMap["sms"] = templateSequenceDataMap.getOrDefault("sms", false) as Boolean
                    rMap["whatsapp"] = templateSequenceDataMap.getOrDefault("whatsapp", false) as Boolean
                    rList.add(rMap)
                    map["type"] = rList

                    if(map.isNotEmpty()) datalist.add(map)
                }
            }
        }
        return datalist
    }

    /**
     * Sends nameValueList through SetEntry: setentry-update for a plain edit, setentry-create for
     * new records and duplicates. Status 200 without error_message shows a success toast, opens
     * CampaignDetailActivity for the returned id, with CLEAR_TOP in edit mode, and finishes; an
     * error_message, another status or an empty response shows a dialog, and a JSON error only
     * dismisses the progress dialog.
     */
    private fun createRecord() {
        AlertDialogCustom.dismissDialog(this)
        AlertDialogCustom.showProgressDialog(this, "Saving...", false)
        var action = "setentry-create"
        if (Type == "EDIT_RECORD" && !create_duplicate) {
            action = "setentry-update"
        }
        setEntry.setEntry(this, action, recordId, "", moduleName, nameValueList, ArrayList(), false,
            object : SetEntry.VolleyResponseListener {
                override fun onError(message: String) {
                    runOnUiThread {
                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                        APIErrorHandling.displayHttpErrorHandling(this@CampaignCreateActivity, message)
                    }
                }

                override fun onResponse(responses: String) {
                    runOnUiThread {
                        if (responses.isNotEmpty() && responses != "null") {
                            try {
                                val jsonObject = JSONObject(responses)
                                val status = jsonObject["status"]
                                if (status == 200) {
                                    if (jsonObject.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                        AlertDialogCustom.showDialog(this@CampaignCreateActivity, resources
                                            .getString(R.string.error), jsonObject.getString("error_message"),
                                            "MESSAGE_WARNING_TYPE")
                                    } else {
                                        val entryId = jsonObject.getString("id")
                                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                        ToastMsgCustom.ShowSuccessMsg(applicationContext,
                                            R.string.create_success)
                                        val i = Intent(this@CampaignCreateActivity, CampaignDetailActivity::class.java)
                                        i.putExtra("record_id", entryId)
                                        i.putExtra("module_name", moduleName)
                                        if (Type == "EDIT_RECORD") {
                                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        }
                                        startActivity(i)
                                        finish()
                                    }
                                } else {
                                    AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                    AlertDialogCustom.showDialog(this@CampaignCreateActivity,
                                        status.toString(), resources
                                            .getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
                                }
                            } catch (e: JSONException) {
                                AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                e.printStackTrace()
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                            AlertDialogCustom.showDialog(this@CampaignCreateActivity, resources
                                .getString(R.string.error), resources
                                .getString(R.string.empty_response),"MESSAGE_ERROR_TYPE")
                        }
                    }
                }
            }
        )
    }

    /**
     * Loads the record being edited. The field list comes from the module's edit layout, taken
     * from the LRU cache or read from the database and cached, and the fields this screen needs
     * are added. GetEntry's JSON response is flattened into one map of field name to value and
     * handed to setRecordDetails; errors dismiss the progress dialog and show a message.
     */
    private fun getRecordDetails(module_name: String) {
        AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait), false)
        val selectFields = ArrayList<String>()
        val lruCacheList: ArrayList<HashMap<String, Any>>?
        if (Cache.getInstance().lru[moduleName + "edit"] != null) {
            lruCacheList =
                Cache.getInstance().lru[moduleName + "edit"] as ArrayList<HashMap<String, Any>>
        }
        else {
            lruCacheList = db.getLayout(module_name, "edit")
            Cache.getInstance().lru.put(module_name + "edit", lruCacheList)
        }
        if (lruCacheList != null && lruCacheList.isNotEmpty()) {
            val count = lruCacheList.size
            for (i in 0 until count) {
                var nLName = ""
                if (lruCacheList[i].containsKey("name")) nLName =
                    lruCacheList[i]["name"].toString()
                var nLType = ""
                if (lruCacheList[i].containsKey("type")) nLType =
                    lruCacheList[i]["type"].toString()
                // A relate field named team_id is requested as team_set_id; the fixed names added
                // below may repeat names already in the list.
                if (nLType == "relate" && nLName == "team_id") selectFields.add("team_set_id") else selectFields.add(
                    nLName
                )
            }
        }
        selectFields.add("sequence")
        selectFields.add("description")
        selectFields.add("campaign_number")
        selectFields.add("live_date")
        selectFields.add("team_set_id")
        selectFields.add("assigned_user_id")
        selectFields.add("module_name")
        selectFields.add("status")
        selectFields.add("tag")

        getEntry.getEntry(this, module_name, recordId, selectFields, ArrayList(), object : GetEntry.VolleyResponseListener {
            override fun onError(message: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                    APIErrorHandling.displayHttpErrorHandling(this@CampaignCreateActivity, message)
                }
            }

            override fun onResponse(responses: String) {
                runOnUiThread {
                    if (responses.isNotEmpty() && responses != "null") {
                        try {
                            val jsonObject = JSONObject(responses)
                            val status = jsonObject["status"]
                            if (status == 200) {
                                val dataRespList: ArrayList<HashMap<String, String>> =
                                    ArrayList()
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                    AlertDialogCustom.showDialog(this@CampaignCreateActivity, resources
                                        .getString(R.string.alert), jsonObject.getString("error_message"),
                                        "MESSAGE_WARNING_TYPE")
                                } else if (jsonObject.has("entry_list")) {
                                    // id and module_name sit directly on entry_list; the fields
                                    // are inside name_value_list, whose value is itself JSON text.
                                    val keyedInjectedRespObj = jsonObject.getJSONObject("entry_list")
                                    val respectiveMap = HashMap<String, String>()
                                    var jsonKey: String
                                    var jsonVal: String
                                    jsonKey = "id"
                                    jsonVal = keyedInjectedRespObj.getString(jsonKey)
                                    respectiveMap["id"] = jsonVal
                                    jsonKey = "module_name"
                                    jsonVal = keyedInjectedRespObj.getString(jsonKey)
                                    respectiveMap[jsonKey] = jsonVal
                                    val nameValueObj = JSONObject(keyedInjectedRespObj.getString("name_value_list"))
                                    val nameObjIterator = nameValueObj.keys()
                                    while (nameObjIterator.hasNext()) {
                                        jsonKey = nameObjIterator.next()!!
                                        try {
                                            // Each field is read as an object; a field whose value
                                            // is not an object throws here, is logged and gets no
                                            // entry.
                                            val jsonObjInj = JSONObject(nameValueObj.getString(jsonKey))
                                            val innerObjIterator = jsonObjInj.keys()
                                            while (innerObjIterator.hasNext()) {
                                                // Nested objects inside a field are skipped. Each
                                                // plain key overwrites the field's entry, value with
                                                // its text and any other key with an empty string,
                                                // so the last plain key in the object decides the
                                                // result; Android's JSONObject keeps the response
                                                // order of keys.
                                                val keyedInnerObj = innerObjIterator.next()
                                                // Only plain (non-object) entries carry the field value
                                                try {
                                                    JSONObject(jsonObjInj.getString(keyedInnerObj))
                                                } catch (f: Exception) {
                                                    try {
                                                        if (keyedInnerObj == "value") {
                                                            jsonVal = jsonObjInj.getString(keyedInnerObj)
                                                            respectiveMap[jsonKey] = jsonVal
                                                        } else {
                                                            jsonVal = ""
                                                            respectiveMap[jsonKey] = jsonVal
                                                        }
                                                    } catch (f1: Exception) {
                                                        f1.printStackTrace()
                                                        break
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    dataRespList.add(respectiveMap)
                                }
                                // setRecordDetails runs for every 200 response, with an empty list
                                // when entry_list is absent or an error_message was shown.
                                setRecordDetails(dataRespList)
                            } else {
                                AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                AlertDialogCustom.showDialog(this@CampaignCreateActivity,
                                    status.toString(), resources
                                        .getString(R.string.generic_error),
                                    "MESSAGE_ERROR_TYPE")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                            AlertDialogCustom.showDialog(this@CampaignCreateActivity, getString(R.string.error),
                                getString(R.string.catch_error), "MESSAGE_ERROR_TYPE")
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                        AlertDialogCustom.showDialog(this@CampaignCreateActivity, resources
                            .getString(R.string.error), resources
                            .getString(R.string.empty_response), "MESSAGE_ERROR_TYPE")
                    }
                }
            }
        })
    }

    // Fills the form from the loaded campaign records: texts, tags, teams, times and
    // the template sequence rows (the first row is reused, the others are added later).
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun setRecordDetails(arrayListRecords: ArrayList<HashMap<String,String>>) {
        lateinit var hashMapRecordItem: HashMap<String, String>
        var name: String? = ""
        var day_begin: String? = ""
        var description: String? = ""
        var day_end: String? = ""
        var tag: String? = ""
        var module_name: String? = ""
        var selectAssignUserId: String? = ""
        var assignedUserName: String? = ""

        // Missing keys become empty strings; campaign_status takes the record's status, which from
        // here on decides the saved status and whether tags can be removed.
        for (i in arrayListRecords.indices) {
            hashMapRecordItem = arrayListRecords[i]
            name = if (hashMapRecordItem.containsKey("name")) hashMapRecordItem["name"] else ""
            day_begin = if (hashMapRecordItem.containsKey("day_begin")) hashMapRecordItem["day_begin"] else ""
            description = if (hashMapRecordItem.containsKey("description")) hashMapRecordItem["description"] else ""
            day_end = if (hashMapRecordItem.containsKey("day_end")) hashMapRecordItem["day_end"] else ""
            tag = if (hashMapRecordItem.containsKey("tag")) hashMapRecordItem["tag"] else ""
            module_name = if (hashMapRecordItem.containsKey("module_name")) hashMapRecordItem["module_name"] else ""
            campaign_status = if (hashMapRecordItem.containsKey("status")) hashMapRecordItem["status"].toString() else ""
            // The stored type key is shown by its plural display name from the module table and
            // kept in the tag for saving.
            val moduleName = db.getModuleName(module_name, "module_name", "module_plural")
            txt_type.setText(moduleName)
            txt_type.setTag(R.id.record_id, module_name)
            try {
                // Tag details are built by Utils.getTagDetail from the stored tag value; a failure
                // leaves the chips empty.
                if (!tag.isNullOrEmpty()) {
                    val selectTagList: ArrayList<HashMap<String, String>> = Utils.getTagDetail(tag)
                    displayTagData(selectTagList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            val campaign_number: String? = if (hashMapRecordItem.containsKey("campaign_number")) hashMapRecordItem["campaign_number"] else ""
            val sequence: String? = if (hashMapRecordItem.containsKey("sequence")) hashMapRecordItem["sequence"] else ""
            val teamSetId: String? = if (hashMapRecordItem.containsKey("team_set_id")) hashMapRecordItem["team_set_id"] else ""


            selectAssignUserId = if (hashMapRecordItem.containsKey("assigned_user_id")) hashMapRecordItem["assigned_user_id"] else ""
            assignedUserName = if (hashMapRecordItem.containsKey("assigned_user_id_name")) hashMapRecordItem["assigned_user_id_name"] else ""
            etAssignUserId.setText(assignedUserName)
            etAssignUserId.setTag(R.id.record_id, selectAssignUserId)

            // team_set_id is read as a JSON array of team ids, each named from the database; a
            // value that is not an array is caught and leaves the team field unchanged.
            try {
                val JArryTeamId = JSONArray(teamSetId)
                val mapTeams = HashMap<String,String>()
                for(l in 0..JArryTeamId.length()-1){
                    val itemId = JArryTeamId.getString(l)
                    val teamName = db.getTeamName(itemId.trim())
                    mapTeams.put(itemId,teamName)
                }
                MultiFieldSingletonUI.displayTeamData(this, mapTeams, rel_team, HashMap())
            }catch (e:Exception){
                e.printStackTrace()
            }



            liveDate = if (hashMapRecordItem.containsKey("live_date")) hashMapRecordItem["live_date"]!! else ""

            txtSubject.editText!!.setText(name)
            txtDesc.editText!!.setText(description)
            // Times are stored as HH:mm:ss and shown in CRM_TIME_FORMAT, the reverse of the
            // conversion in validateSubmit.
            etBegin.setText(Utility.getTime(this, day_begin, "HH:mm:ss", "CRM_TIME_FORMAT"))
            etEnd.setText(Utility.getTime(this, day_end, "HH:mm:ss", "CRM_TIME_FORMAT"))

            updateHeader1subTitle()
            // campaign_number has the form validateSubmit writes, the sender key and, for User, a
            // comma and the user id; the first element of the split list is taken as the key and
            // the second as the id.
            if (campaign_number!!.isNotEmpty()) {
                val campaignArray = Utils.GetReturnArraylistBasedOnString(campaign_number)
                if (campaignArray.size > 0) {
                    val userSelectValue = if (campaignArray.isNotEmpty()) campaignArray[0] else ""
                    val userSelectUserId = if (campaignArray.size > 1) campaignArray[1] else ""

                    if (!userSelectValue.isNullOrEmpty()) {
                        selectSpinnerValue(txt_msg_owner.editText, userSelectValue)
                        txt_msg_owner.setTag(R.id.record_id, userSelectValue)
                        if (userSelectValue == "User") {
                            txtUser.visibility = View.VISIBLE

                            // The user's full name comes from the local user list through
                            // UserViewModel; the id is kept on both the field and etUser, where
                            // validateSubmit reads it.
                            val userViewModel: UserViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
                            userViewModel.getInstance(application)

                            val userFullName = userViewModel.getUserFullName(userSelectUserId)
                            txtUser.editText!!.setText(FromHtml.getHtmlBoldUnderLine(userFullName, false, false))
                            txtUser.editText!!.setTag(R.id.record_id, userSelectUserId)
                            etUser.setTag(R.id.record_id, userSelectUserId)
                        } else {
                            etUser.setTag(R.id.record_id, "")
                        }
                    }
                }
            }

            update2ndHeader()

            //sequence
            if (!sequence.isNullOrEmpty()) {
                // Each sequence object becomes a row map in the form createAddTemplateNew reads:
                // sequence, template, action, deleted_at, interval and interval-value split from
                // type,value, template_name, and channel booleans from the type array. A missing
                // template name is looked up in allTemplateData.
                try {
                    val jArrSequence = JSONArray(sequence)
                    for (j in 0 until jArrSequence.length()) {
                        val jObj = jArrSequence.getJSONObject(j)
                        var sequenceNo = ""
                        var templateId = ""
                        var intervalDay = ""
                        var template_name = ""
                        var actionArr:JSONArray? = null
                        if (jObj.has("sequence")) {
                            sequenceNo = jObj.getString("sequence")
                        }
                        if (jObj.has("template")) {
                            templateId = jObj.getString("template")
                        }
                        if (jObj.has("interval")) {
                            intervalDay = jObj.getString("interval")
                        }
                        if (jObj.has("template_name")) {
                            template_name = jObj.getString("template_name")
                        }
                        if (jObj.has("type")) {
                            actionArr = jObj.getJSONArray("type")
                        }else{
                            actionArr = JSONArray()
                        }
                        if (template_name.isEmpty()) {
                            val templatelinkedhashMap = getReturnTemplateName(templateId)
                            template_name = if (templatelinkedhashMap.containsKey("title")) {
                                templatelinkedhashMap["title"].toString()
                            } else {
                                ""
                            }
                        }

                        val intervalArray = Utils.GetReturnArraylistBasedOnString(intervalDay)
                        val hashMapRecordItem = HashMap<String, Any>()
                        hashMapRecordItem["sequence"] = sequenceNo
                        hashMapRecordItem["template"] = templateId
                        var action = ""
                        if (jObj.has("action")) {
                            action = jObj.getString("action")
                        }
                        hashMapRecordItem["action"] = action
                        var deleted_at = ""
                        if (jObj.has("deleted_at")) {
                            deleted_at = jObj.getString("deleted_at")
                        }
                        hashMapRecordItem["deleted_at"] = deleted_at
                        // A row that is not deleted shows the test button.
                        if(action.isNotEmpty() && action=="false")
                            test_camp.visibility = View.VISIBLE
                        val _interval = if (intervalArray.isNotEmpty()) intervalArray[0] else ""
                        hashMapRecordItem["interval"] = _interval
                        val _intervalValue: String = if (intervalArray.size > 1) intervalArray[1] else ""
                        hashMapRecordItem["interval-value"] = _intervalValue
                        hashMapRecordItem["template_name"] = template_name
                        // Each type object maps channel names to booleans, such as whatsapp true;
                        // getBoolean throws on any other value, which the outer catch logs and
                        // which stops the remaining objects.
                        for(l in 0 until  actionArr.length()){
                            val jObjType = actionArr.getJSONObject(l)
                            val iterator = jObjType.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                val value = jObjType.getBoolean(key).toString()
                                hashMapRecordItem[key] = value.toBoolean()
                            }
                        }

                        // The first object reuses the row createForm built, id 0, instead of
                        // adding one. A deleted first object only marks entry 0 as deleted.
                        // Otherwise the row's fields and entry are filled, the row counts as
                        // EDIT_RECORD when the campaign has a live date and CREATE_RECORD
                        // otherwise, and its channels follow the stored flags.
                        if (j == 0) {
                            if (llAddTemplateSelection.childCount > 0) {
                                if(jObj.has("action") && jObj.getString("action")=="true"){
                                    var delete_at = ""
                                    if (jObj.has("deleted_at")) {
                                        delete_at = jObj.getString("deleted_at")
                                    }
                                    updateSequenceArray(j,"deleted_at",delete_at, 1)
                                }else {
                                    val RLTemplateLayout = llAddTemplateSelection.getChildAt(0) as RelativeLayout

                                    intervalDataSet(intervalArray, RLTemplateLayout)

                                    val edt_template = RLTemplateLayout.findViewById<EditText>(R.id.edt_template)
                                    edt_template.setText(template_name)
                                    edt_template.setTag(R.id.record_id, templateId)
                                    edt_template.setError(null)

                                    updateSequenceArray(0, "template", templateId, 0)
                                    updateSequenceArray(0, "template_name", template_name, 0)
                                    if (liveDate!!.length > 0) {
                                        updateSequenceArray(0, "from", "EDIT_RECORD", 0)
                                    } else {
                                        updateSequenceArray(0, "from", "CREATE_RECORD", 0)
                                    }

                                    doSelectOrUnselect(0, RLTemplateLayout, hashMapRecordItem)

                                    // With more objects the header is refreshed by
                                    // createAddTemplateNew instead.
                                    if (jArrSequence.length() == 1) {
                                        updateThirdHeader()
                                    }
                                }
                            }
                        } else {
                            // Later rows are built in a Main coroutine, which posts them, so they
                            // appear in order after this method returns. count is raised inside
                            // the block right before each row is built, keeping each row id equal
                            // to its new entry index.
                            CoroutineScope(Dispatchers.Main + Job()).launch {
                                count++
                                if (liveDate!!.length > 0) {
                                    createAddTemplateNew(hashMapRecordItem, "EDIT_RECORD")
                                } else {
                                    createAddTemplateNew(hashMapRecordItem, "CREATE_RECORD")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
        // Dismisses the progress dialog of getRecordDetails, before the posted rows appear.
        AlertDialogCustom.dismissDialog(this)
    }
    /**
     * Refills the interval input of a loaded row from [type, value], where the type may be a
     * display label or a type code. Counts are written as is, dates converted from yyyy-MM-dd to
     * CRM_DATE_FORMAT, and date times parsed from yyyy-MM-dd HH:mm:ss, converted through
     * Utility.getDateTime and shown as date and time in the user's formats, with the time also in
     * the time field. It sets only texts itself; the fields' watchers react to them.
     */
    private fun intervalDataSet(
        intervalData: List<String>,
        relativeLayout: RelativeLayout
    ) {
        val intervalType: String = if (intervalData.isEmpty()) {
            ""
        } else {
            intervalData[0]
        }
        var intervalDay = ""
        if (intervalData.size > 1) {
            intervalDay = intervalData[1]
        }

        //1 Text Interval Type
        if (intervalType == domIntervalNoOfDay || intervalType == intervalText) {
            val domainInterval = relativeLayout.findViewById<TextInputLayout>(R.id.interval)
            val edt_interval = domainInterval.editText
            edt_interval!!.setText(intervalDay)

        } else if (intervalType == domIntervalDate || intervalType == intervalDate) {
            val fullDate = intervalDay
            val txt_Date = relativeLayout.findViewById<TextInputLayout>(R.id.txt_date)
            val edt_Date = txt_Date.editText
            var more_date = fullDate
            more_date =
                Utility.getDate(this, more_date, "yyyy-MM-dd", "CRM_DATE_FORMAT")
            edt_Date!!.setText(more_date)

        } else if (intervalType == domIntervalDatetime || intervalType == intervalDatetime) {

            val txt_Date = relativeLayout.findViewById<TextInputLayout>(R.id.txt_edt_date)
            val txt_Time = relativeLayout.findViewById<TextInputLayout>(R.id.txt_edt_time)
            val edt_Date = txt_Date.editText!!
            val edt_Time = txt_Time.editText!!

            try {
                val more_DateSFD =
                    SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH)
                val more_TimeSFD =
                    SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH)

                val crmDateTime = myPreference.getData("DATE_FORMAT") +
                        " " + myPreference.getData("TIME_FORMAT")
                val sdf = SimpleDateFormat(crmDateTime, Locale.ENGLISH)

                val sdfOri = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val cal = Calendar.getInstance()
                val date = sdfOri.parse(intervalDay)
                cal.time = date
                cal.time = sdf.parse(
                    Utility.getDateTime(
                        this,
                        sdfOri.format(cal.time),
                        "yyyy-MM-dd HH:mm:ss",
                        "CRM_DATETIME_FORMAT",
                        "UTC",
                        "LOGIN_TIMEZONE",
                        ""
                    )
                )
                val formatted_more_date = more_DateSFD.format(cal.time)
                val formatted_more_time = more_TimeSFD.format(cal.time)
                edt_Date.setText("$formatted_more_date $formatted_more_time")
                edt_Time.setText(formatted_more_time)

            } catch (e: ParseException){
                e.printStackTrace()
            }
        }
    }
    /**
     * Finds a template map in allTemplateData by id with a linear search, returning an empty map
     * when none matches.
     */
    private fun getReturnTemplateName(template_id: String): Map<String, String> {
        if (!allTemplateData.isEmpty()) {
            val dataList = allTemplateData.size
            for (i in 0 until dataList) {
                val data = allTemplateData[i]
                if (template_id == data["id"]) {
                    return data
                }
            }
        }
        return emptyMap()
    }

    /**
     * Sets the text only; a null field is ignored.
     */
    private fun selectSpinnerValue(
        edt: EditText?,
        myString: String
    ) {
        edt?.setText(myString)
    }
    /**
     * With more than one row, removes the view with the given id after emptying it, and refreshes
     * the template header. When it is the only row it stays: its template, interval, date and time
     * fields are emptied, the count input shown again, and all channel icons set to unselected,
     * which also writes false flags into entry id. Entries in templateSequenceData are not removed
     * here.
     */
    internal fun removeSpecificView(linearLayout: LinearLayout, id: Int) {
        val size = linearLayout.childCount
        if (size > 1) {
            // The loop runs from the end so a removal does not shift indexes still to be checked.
            for (i in size - 1 downTo 0) {
                val rl = linearLayout.getChildAt(i) as RelativeLayout
                if (rl.id == id) {
                    for (j in rl.childCount - 1 downTo 0) {
                        val rl2 = linearLayout.getChildAt(i) as RelativeLayout
                        rl2.removeViewAt(j)
                    }
                    linearLayout.removeViewAt(i)
                }
            }
            updateThirdHeader()

        } else {
            val rl = linearLayout.getChildAt(0) as RelativeLayout
            val spinner = rl.findViewById<EditText>(R.id.edt_template)
            spinner.setText("")
            //Interval
            val oldInterval =
                rl.findViewById<TextInputLayout>(R.id.interval)
            val editInterval = oldInterval.editText
            editInterval!!.setText("")
            //txt_edt_date
            val txtDate = rl.findViewById<TextInputLayout>(R.id.txt_edt_date)
            var edt_txtDate = txtDate.editText
            edt_txtDate!!.setText("")
            //txt_edt_time
            val txtTime = rl.findViewById<TextInputLayout>(R.id.txt_edt_time)
            val edt_txtTime = txtTime.editText
            edt_txtTime!!.setText("")
            //txt_date
            val speTxtDate = rl.findViewById<TextInputLayout>(R.id.txt_date)
            val edt_speTxtDate = speTxtDate.editText
            edt_speTxtDate!!.setText("")

            val dateLin = rl.findViewById<LinearLayout>(R.id.ll_date)
            dateLin.visibility = View.GONE
            val dateTimeLin = rl.findViewById<LinearLayout>(R.id.ll_dateTime)
            dateTimeLin.visibility = View.GONE
            //Interval Relative
            val rl_interval = rl.findViewById<RelativeLayout>(R.id.rl_interval)
            rl_interval.visibility = View.VISIBLE
            val wa_tv = rl.findViewById<IconicsTextView>(R.id.info_wa)
            val em_tv = rl.findViewById<IconicsTextView>(R.id.info_email)
            val sms_tv = rl.findViewById<IconicsTextView>(R.id.info_sms)
            val all_tv = rl.findViewById<IconicsTextView>(R.id.info_all)
            setSelectedOrUnSelected(wa_tv, false, "whatsapp", id, false, "")
            setSelectedOrUnSelected(em_tv, false, "email", id, false, "")
            setSelectedOrUnSelected(sms_tv, false, "sms", id, false, "")
            setSelectedOrUnSelected(all_tv, false, "all", id, false, "")
        }
        updateThirdHeader()
    }
    /**
     * Empties the template rows: the first is cleared like a single row and kept, the others are
     * emptied and removed from the end backwards. The test button is hidden and the template
     * subtitle set to 0 Template Selected.
     */
    internal fun removeAllView(linearLayout: LinearLayout) {
        for (i in linearLayout.childCount - 1 downTo 0) {
            val rl = linearLayout.getChildAt(i) as RelativeLayout
            if (i == 0) {
                val spinner = rl.findViewById<EditText>(R.id.edt_template)
                spinner.setText("")
                //Interval
                val oldInterval =
                    rl.findViewById<TextInputLayout>(R.id.interval)
                val editInterval = oldInterval.editText
                editInterval!!.setText("")
                //txt_edt_date
                val txtDate = rl.findViewById<TextInputLayout>(R.id.txt_edt_date)
                val edt_txtDate = txtDate.editText
                edt_txtDate!!.setText("")
                //txt_edt_time
                val txtTime = rl.findViewById<TextInputLayout>(R.id.txt_edt_time)
                val edt_txtTime = txtTime.editText
                edt_txtTime!!.setText("")
                //txt_date
                val speTxtDate = rl.findViewById<TextInputLayout>(R.id.txt_date)
                val edt_speTxtDate = speTxtDate.editText
                edt_speTxtDate!!.setText("")

                val dateLin = rl.findViewById<LinearLayout>(R.id.ll_date)
                dateLin.visibility = View.GONE
                val dateTimeLin = rl.findViewById<LinearLayout>(R.id.ll_dateTime)
                dateTimeLin.visibility = View.GONE
                //Interval Relative
                val rl_interval = rl.findViewById<RelativeLayout>(R.id.rl_interval)
                rl_interval.visibility = View.VISIBLE
                val wa_tv = rl.findViewById<IconicsTextView>(R.id.info_wa)
                val em_tv = rl.findViewById<IconicsTextView>(R.id.info_email)
                val sms_tv = rl.findViewById<IconicsTextView>(R.id.info_sms)
                val all_tv = rl.findViewById<IconicsTextView>(R.id.info_all)
                setSelectedOrUnSelected(wa_tv, false, "whatsapp", i, false, "")
                setSelectedOrUnSelected(em_tv, false, "email", i, false, "")
                setSelectedOrUnSelected(sms_tv, false, "sms", i, false, "")
                setSelectedOrUnSelected(all_tv, false, "all", i, false, "")
            } else {
                val rl2 = linearLayout.getChildAt(i) as RelativeLayout
                for (j in rl2.childCount - 1 downTo 0) {
                    val rl1 = linearLayout.getChildAt(i) as RelativeLayout
                    rl1.removeViewAt(j)
                }
                linearLayout.removeViewAt(i)
            }
            test_camp.visibility = View.GONE
            sub_title2.setText("0 Template Selected")
        }
    }

    /**
     * Shows a bottom sheet previewing one template's WhatsApp, SMS and email content in three
     * tabs. The first tab with content, in the order WhatsApp, SMS, Email, is selected first;
     * attachments are requested only when the email subject is not empty.
     */
    private fun showBottomSheet(selectedTempId: String) {

        var templateMap: Map<String, String> = emptyMap()

        // Clears attachments from an earlier preview and reads the template by id in the lifecycle
        // scope.
        lifecycleScope.launch {
            attachmentMap.clear()
            templateMap = dbHandler.getTemplateBasedID(selectedTempId)
        }

        val bottomSheetView: View = layoutInflater.inflate(R.layout.template_preview, null)
        val bottomSheetDialog = BottomSheetDialog(this, R.style.DialogStyle)
        bottomSheetDialog.setContentView(bottomSheetView)
        val mBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheetView.parent as View)
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        val tabPreview = bottomSheetView.findViewById<TabLayout>(R.id.tab_preview)

        var waDescription = "No Template Available"
        var emailDescription: String? = "No Template Available"
        var smsDescription: String? = "No Template Available"
        var emailTemplateSubject = ""

        bottomSheetView.findViewById<IconicsTextView>(R.id.close).setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        if (templateMap.containsKey("whatsapp_description")) waDescription =
            templateMap["whatsapp_description"].toString()

        if (templateMap.containsKey("email_description")) emailDescription =
            templateMap["email_description"]

        if (templateMap.containsKey("sms_description")) smsDescription = templateMap["sms_description"]

        if (templateMap.containsKey("email_template_subject")) emailTemplateSubject =
            templateMap["email_template_subject"].toString()

        // Loads the email template attachments for the preview
        lifecycleScope.launch {
            if (emailTemplateSubject.isNotEmpty()) attachmentDataFromAPI(selectedTempId)
        }

        // Tabs are added at positions 0, 1 and 2 for WhatsApp, SMS and Email, which the select
        // calls below rely on.
        val wa_tab = tabPreview.newTab()
        wa_tab.text = resources.getString(R.string.whatsapp)
        tabPreview.addTab(wa_tab)
        val sms_tab = tabPreview.newTab()
        sms_tab.text = resources.getString(R.string.sms)
        tabPreview.addTab(sms_tab)
        val email_tab = tabPreview.newTab()
        email_tab.text = resources.getString(R.string.email)
        tabPreview.addTab(email_tab)

        if (waDescription != "No Template Available" && waDescription.isNotEmpty()) {
            tabPreview.getTabAt(0)?.select()
            updatePreview(bottomSheetView, waDescription, wa_tab.text.toString(), emailTemplateSubject)
        } else if (smsDescription != null && smsDescription != "No Template Available" && smsDescription.isNotEmpty()) {
            tabPreview.getTabAt(1)?.select()
            updatePreview(bottomSheetView, smsDescription, sms_tab.text.toString(), emailTemplateSubject)
        } else {
            tabPreview.getTabAt(2)?.select()
            updatePreview(bottomSheetView, emailDescription.toString(), email_tab.text.toString(), emailTemplateSubject)
        }
        tabPreview.invalidate()

        // Later tab changes redraw the preview for the matching channel by comparing the tab text.
        tabPreview.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.text == "WhatsApp") {
                    updatePreview(bottomSheetView, waDescription, wa_tab.text.toString(), emailTemplateSubject)
                } else if (tab.text == "Email") {
                    updatePreview(bottomSheetView, emailDescription.toString(), email_tab.text.toString(), emailTemplateSubject)
                } else if (tab.text == "SMS") {
                    updatePreview(bottomSheetView, smsDescription.toString(), sms_tab.text.toString(), emailTemplateSubject)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        bottomSheetDialog.show()
    }

    /**
     * Fills the preview for one tab. WhatsApp text goes through whatsappMessageFormatter and is
     * shown as HTML; SMS text is shown raw; email HTML is loaded into the WebView with a bold
     * Subject line, a notice when the subject is empty, and the Attachment button. An empty
     * description shows No Template Available.
     */
    private fun updatePreview(
        bottomSheetView: View,
        description: String,
        selectedTab: String,
        emailTemplateSubject: String
    ) {
        val webView = bottomSheetView.findViewById<WebView>(R.id.wv_body)
        val wpPreview = bottomSheetView.findViewById<TextView>(R.id.title)
        val subject = bottomSheetView.findViewById<TextView>(R.id.subject)
        val subLine = bottomSheetView.findViewById<View>(R.id.subject_line)
        val subAlert = bottomSheetView.findViewById<RelativeLayout>(R.id.subject_alert)
        val attachment = bottomSheetView.findViewById<Button>(R.id.attachment)

        // The button lists attachments only when attachmentDataFromAPI has filled attachmentMap;
        // otherwise a toast says none were found.
        attachment.setOnClickListener {
            if (attachmentMap.size > 0) alertdialogForAttachmentList(attachmentMap) else ToastMsgCustom.ShowWarningMsg(
                this@CampaignCreateActivity,
                "No Attachment Found"
            )
        }

        wpPreview.visibility = View.VISIBLE
        webView.visibility = View.GONE
        subject.visibility = View.GONE
        var formattedDescription = whatsappMessageFormatter(description)
        if (formattedDescription.isEmpty()) formattedDescription = "No Template Available"
        wpPreview.text = Html.fromHtml(formattedDescription, Html.FROM_HTML_MODE_LEGACY)

        if (selectedTab == resources.getString(R.string.whatsapp)) {

            wpPreview.visibility = View.VISIBLE
            webView.visibility = View.GONE
            attachment.visibility = View.GONE
            subject.visibility = View.GONE
            subLine.visibility = View.GONE
            subAlert.visibility = View.GONE
            wpPreview.text = Html.fromHtml(formattedDescription, Html.FROM_HTML_MODE_LEGACY)

        } else if (selectedTab == resources.getString(R.string.sms)) {

            wpPreview.visibility = View.VISIBLE
            webView.visibility = View.GONE
            attachment.visibility = View.GONE
            subject.visibility = View.GONE
            subLine.visibility = View.GONE
            subAlert.visibility = View.GONE
            wpPreview.text = description
            if (wpPreview.text.toString().isEmpty()) wpPreview.text = "No Template Available"

        } else if (selectedTab == resources.getString(R.string.email)) {

            wpPreview.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // The HTML goes in base64-encoded because WebView.loadData treats characters such as #
            // and % in plain data as URL syntax.
            webView.loadData(
                Base64.encodeToString((if (description == "null" || description.isEmpty()) "No Template Available" else description).toByteArray(), Base64.NO_PADDING),
                "text/html; charset=utf-8",
                "base64"
            )

            if (description != "null" && description.isNotEmpty()) {
                subject.visibility = View.VISIBLE
                subLine.visibility = View.VISIBLE
                attachment.visibility = View.VISIBLE
                subAlert.visibility = View.GONE
                val subText = SpannableStringBuilder()
                val span = SpannableStringBuilder("Subject ")
                val bss = StyleSpan(Typeface.BOLD)
                span.setSpan(bss, 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                var subj = SpannableStringBuilder(emailTemplateSubject)
                if (subj.isEmpty()) {
                    subj = SpannableStringBuilder("No Subject Available")
                    subAlert.visibility = View.VISIBLE
                }
                subText.append(span).append(SpannableStringBuilder("\n")).append(subj)
                subject.text = subText
            }

        }
    }

    /**
     * Lists the given attachments in a dialog through AttachmentListAdapter.
     */
    private fun alertdialogForAttachmentList(attachmentMap: ArrayList<HashMap<String, String>>) {


        val alertDialog = AlertDialog.Builder(this)
        val convertView = layoutInflater.inflate(R.layout.listview, null)

        alertDialog.setView(convertView)
        alertDialog.setTitle("Attachments List")

        val listView = convertView.findViewById<ListView>(R.id.list_view)
        val attachListAdapter = AttachmentListAdapter(this, attachmentMap, "", listView)
        listView.setAdapter(attachListAdapter)
        attachListAdapter.notifyDataSetChanged()

        alertDialog.create().show()

    }

    // Loads the attachments of an email template into attachmentMap
    fun attachmentDataFromAPI(templateId: String) {

        // Requests the template with getemailtemplate-list. On status 200 the attachments of
        // template_details fill attachmentMap as maps with the keys from, filename, fileId, id and
        // template_id; an empty attachment list leaves the map untouched, an error_message is
        // shown in a dialog, and a parse failure is logged.
        WhatsAppSMSEmailTemplate()
            .getInstance(this)
            .getTemplateDescription(this,
                "getemailtemplate-list", templateId, "", "",
                "", object : WhatsAppSMSEmailTemplate.VolleyResponseListener {
                    override fun onResponse(response: String) {
                        if (response.isNotEmpty() && response != "null") {
                            try {
                                // Parse the JSON response
                                val templateResponse = JSONObject(response)

                                // Extract relevant fields
                                val status = templateResponse["status"]

                                if (status == 200) {
                                    if (templateResponse.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                        AlertDialogCustom.showDialog(
                                            this@CampaignCreateActivity,
                                            resources.getString(R.string.error),
                                            templateResponse.getString("error_message"),
                                            "MESSAGE_WARNING_TYPE"
                                        )
                                    } else {
                                        AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                                        val templateDetails = templateResponse.getJSONObject("template_details")
                                        val attachmentDetailsList = templateDetails.getJSONArray("attachments")
                                        if (attachmentDetailsList.length() > 0) {
                                            attachmentMap.clear()

                                            for (i in 0 until attachmentDetailsList.length()) {
                                                val attachmentJsonObject = attachmentDetailsList.getJSONObject(i)
                                                val fileName = attachmentJsonObject.getString("fileName")
                                                val fileId = attachmentJsonObject.getString("fileId")

                                                val map = HashMap<String, String>()
                                                map["from"] = "template"
                                                map["filename"] = fileName
                                                map["fileId"] = fileId
                                                map["id"] = fileId
                                                map["template_id"] = fileName
                                                attachmentMap.add(map)
                                            }
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onError(message: String) {
                        runOnUiThread {
                            AlertDialogCustom.dismissDialog(this@CampaignCreateActivity)
                            APIErrorHandling.displayHttpErrorHandling(this@CampaignCreateActivity, message)
                        }
                    }
                })
    }

    /**
     * Converts WhatsApp markup to HTML in fixed order: *bold* to strong, _italic_ to em, ~strike~
     * to del, triple backquotes to tt. *Hi* _you_ becomes <strong>Hi</strong> <em>you</em>. A
     * marker pair must enclose at least one character and no marker of the same kind.
     */
    private fun whatsappMessageFormatter(originalText: String): String {
        // Define the pattern for *text*
        var boldPattern = "\\*([^*]+)\\*"
        // Replace *text* with <strong>text</strong>
        var result = boldPattern.toRegex().replace(originalText) { "<strong>${it.groupValues[1]}</strong>" }

        // Define the pattern for _text_
        val italicPattern = "_([^_]+)_"
        // Replace italics with <em>
        result = italicPattern.toRegex().replace(result) { "<em>${it.groupValues[1]}</em>" }

        var strikethroughPattern = "~([^~]+)~"
        result = strikethroughPattern.toRegex().replace(result) { "<del>${it.groupValues[1]}</del>" }

        var monospacePattern = "```([^`]+)```"
        result = monospacePattern.toRegex().replace(result) { "<tt>${it.groupValues[1]}</tt>" }
        // Matches the sequence #", a newline, "# and turns it into <br>.
        var indentationPattern = "#\"\\n\"#"
        result = indentationPattern.toRegex().replace(result) { "<br>" }

        return result
    }

    private fun setSelectedOrUnSelected(
        txt_whatsApp_email_sms: IconicsTextView,
        set: Boolean,
        useIn: String,
        ListPos: Int,
        disable: Boolean,
        emailError: String
    ) {


        // Sets one channel icon to selected, disabled or unselected and stores the flag under
        // useIn in entry ListPos. A non-empty emailError on the email icon forces the disabled
        // state. Selected: border, bold, channel color, tag selected, flag true. Disabled: not
        // clickable, tag errorTemplate, faint, or red for email configuration errors, flag false.
        // Unselected: clickable, faint, tag unselected, flag false.
        var select = set
        var disable = disable

        // The message is kept for the tooltip a tap on a disabled icon shows.
        txt_whatsApp_email_sms.setTag(R.id.email_status, emailError)

        if (emailError.isNotEmpty() && useIn == "email") {
            disable = true
            select = false
        }


        if (select) {

            txt_whatsApp_email_sms.setTag(R.id.record_id, selected)
            txt_whatsApp_email_sms.background =
                ContextCompat.getDrawable(this, R.drawable.simple_border)
            txt_whatsApp_email_sms.setTypeface(txt_whatsApp_email_sms.typeface, Typeface.BOLD)
            txt_whatsApp_email_sms.isClickable = true
            changeIconColor(txt_whatsApp_email_sms, useIn)
            updateSequenceArray(ListPos, useIn, true, 0)
        } else {

            if (disable) {
                txt_whatsApp_email_sms.isClickable = false
                txt_whatsApp_email_sms.setTag(R.id.record_id, errorTemplate)
                txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.faint))

                if (emailError.contains("Check email configuration:")) {
                    txt_whatsApp_email_sms.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.red_app
                        )
                    )

                }
                txt_whatsApp_email_sms.background =
                    ContextCompat.getDrawable(this, R.drawable.simple_border_gray)
            } else {
                txt_whatsApp_email_sms.background =
                    ContextCompat.getDrawable(this, R.drawable.simple_border_gray)
                txt_whatsApp_email_sms.isClickable = true
                txt_whatsApp_email_sms.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.faint
                    )
                )
                txt_whatsApp_email_sms.setTag(R.id.record_id, unSelected)

            }
            txt_whatsApp_email_sms.setTypeface(null, Typeface.NORMAL)
            updateSequenceArray(ListPos, useIn, false, 0)

        }
    }

    /**
     * Channel colors of a selected icon; sms uses the email_Invalid color.
     */
    private fun changeIconColor(txt_whatsApp_email_sms: IconicsTextView, whatsapp_sms_email: String) {
        when (whatsapp_sms_email) {
            "sms" -> txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.email_Invalid))
            "email" -> txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.color_blue))
            "whatsapp" -> txt_whatsApp_email_sms.setTextColor(ContextCompat.getColor(this, R.color.checkinGreen))
        }
    }

    /**
     * Sets the three channel icons and the All icon of a row. With an empty hashMap the template
     * in the row's tag decides: a channel is selected when its content is present and disabled
     * with a tooltip message when missing, and email is also disabled by sender address or subject
     * problems. A non-empty hashMap, from a loaded record, selects exactly the stored flags
     * without disabling any. Click handlers are attached in both cases.
     */
    private fun doSelectOrUnselect(id: Int, relativeLayout: RelativeLayout, hashMap: HashMap<String, Any>) {
        val info_wa = relativeLayout.findViewById<IconicsTextView>(R.id.info_wa)
        val info_email = relativeLayout.findViewById<IconicsTextView>(R.id.info_email)
        val info_sms = relativeLayout.findViewById<IconicsTextView>(R.id.info_sms)
        val info_all = relativeLayout.findViewById<IconicsTextView>(R.id.info_all)

        val edt_template = relativeLayout.findViewById<EditText>(R.id.edt_template)

        var whatsappBox = false
        var smsBox = false
        var emailBox = false
        var isAllSelected: Boolean

        var email_error = ""
        if (hashMap.isEmpty()) {

            // An unknown template id gives an empty map, and all channels become unselected but
            // clickable.
            val hashMap1 = getReturnTemplateName(edt_template.getTag(R.id.record_id).toString())
            if (hashMap1.isNotEmpty()) {
                var email_subject = ""
                var emailFrom = ""
                if (hashMap1.containsKey("email_template_subject"))
                    email_subject = hashMap1["email_template_subject"].toString()

                if (hashMap1.containsKey("from_email_address"))
                    emailFrom = hashMap1["from_email_address"].toString()

                // For this provider the sender's domain with an @ prefix must be in the comma list
                // email_allow_domain: a sender domain d passes when @d is listed. An address that
                // does not split into exactly two parts at @ is not checked.
                if ("SendGrid" == myPreference.getData("email_provider")) {
                    val domains = myPreference.getData("email_allow_domain")
                        .split(",").filter { it.isNotEmpty() }.toTypedArray()
                    //from_email_address
                    val arrayEmail = emailFrom.split("@")
                    if (arrayEmail.size == 2) {
                        //Check email from
                        if (!domains.contains("@" + arrayEmail[1]))
                            email_error = "Check email configuration: Ensure From Email match template details."
                    }
                } else {

                    // With an SMTP provider the sender must equal one entry of the from_email JSON
                    // array; an empty array or a value that fails to parse adds no error.
                    if ("SMTP" == myPreference.getData("email_provider") && emailFrom.isNotEmpty()) {
                        try {
                            val data_from = JSONArray(myPreference.getData("from_email"))
                            val booleanArray = BooleanArray(data_from.length())
                            for (i in 0 until data_from.length()) {
                                booleanArray[i] = data_from[i].toString() == emailFrom
                            }
                            if (booleanArray.isNotEmpty() && !booleanArray.contains(true))
                                email_error = "Check email configuration: Ensure From Email match template details."
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // A channel counts as available when its content is not empty; subtitle holds the
                // WhatsApp text.
                whatsappBox = if (hashMap1.containsKey("subtitle")) hashMap1["subtitle"]!!.isNotEmpty() else false
                emailBox = if (hashMap1.containsKey("email_description")) hashMap1["email_description"]!!.isNotEmpty() else false
                smsBox = if (hashMap1.containsKey("sms_description")) hashMap1["sms_description"]!!.isNotEmpty() else false

                // Email problems are joined with line breaks, so a missing subject and missing
                // content give two lines.
                if (email_subject.isEmpty()) {
                    email_error = if (email_error.isNotEmpty()) {
                        email_error + "\n" + "Email Subject is missing"
                    } else {
                        "Email Subject is missing"
                    }
                }
                if (!emailBox) {
                    email_error = if (email_error.isNotEmpty()) {
                        email_error + "\n" + "Email Content missing"
                    } else {
                        "Email Content missing"
                    }
                }
                setSelectedOrUnSelected(info_wa, whatsappBox, "whatsapp", id, !whatsappBox, "WhatsApp Content missing")
                setSelectedOrUnSelected(info_email, emailBox, "email", id, !emailBox, email_error)
                setSelectedOrUnSelected(info_sms, smsBox, "sms", id, !smsBox, "SMS Content missing")
            } else {
                setSelectedOrUnSelected(info_wa, whatsappBox, "whatsapp", id, false, "")
                setSelectedOrUnSelected(info_email, emailBox, "email", id, false, "")
                setSelectedOrUnSelected(info_sms, smsBox, "sms", id, false, "")
            }
        } else {
            whatsappBox = if (hashMap.containsKey("whatsapp")) hashMap["whatsapp"] as Boolean else false
            smsBox = if (hashMap.containsKey("sms")) hashMap["sms"] as Boolean else false
            emailBox = if (hashMap.containsKey("email")) hashMap["email"] as Boolean else false
            setSelectedOrUnSelected(info_wa, whatsappBox, "whatsapp", id, false, "")
            setSelectedOrUnSelected(info_email, emailBox, "email", id, false, "")
            setSelectedOrUnSelected(info_sms, smsBox, "sms", id, false, "")
        }

        // All is marked only when all three channels are on and email has no error.
        isAllSelected = whatsappBox && emailBox && email_error.isEmpty() && smsBox

        getAllSelectedOrNot(info_all, isAllSelected)

        actionClick(info_wa, edt_template, "whatsapp", id, info_all, relativeLayout)
        actionClick(info_email, edt_template, "email", id, info_all, relativeLayout)
        actionClick(info_sms, edt_template, "sms", id, info_all, relativeLayout)

        // All toggles the three channels together.
        info_all.setOnClickListener {
            forAllSelectorDeselect(relativeLayout, true)
        }
    }

    /**
     * Keeps the All icon in step with the channels. After a tap on All it selects all three when
     * All was unselected and clears all three otherwise, but does nothing while any channel is
     * disabled. After a channel tap it marks All only when all three are selected.
     */
    private fun forAllSelectorDeselect(relativeLayout: RelativeLayout, isAllViewClick: Boolean) {
        val info_wa = relativeLayout.findViewById<IconicsTextView>(R.id.info_wa)
        val info_email = relativeLayout.findViewById<IconicsTextView>(R.id.info_email)
        val info_sms = relativeLayout.findViewById<IconicsTextView>(R.id.info_sms)
        val info_all = relativeLayout.findViewById<IconicsTextView>(R.id.info_all)

        val id = relativeLayout.id

        val sms = info_sms.getTag(R.id.record_id)
        val wa = info_wa.getTag(R.id.record_id)
        val email = info_email.getTag(R.id.record_id)
        if (isAllViewClick) {
            if (!sms.equals(errorTemplate) && !wa.equals(errorTemplate) && !email.equals(errorTemplate)) {
                if (info_all.getTag(R.id.record_id).equals(unSelected)) {
                    getAllSelectedOrNot(info_all, true)

                    setSelectedOrUnSelected(info_wa, true, "whatsapp", id, false, "")
                    setSelectedOrUnSelected(info_email, true, "email", id, false, "")
                    setSelectedOrUnSelected(info_sms, true, "sms", id, false, "")
                } else {
                    getAllSelectedOrNot(info_all, false)

                    setSelectedOrUnSelected(info_wa, false, "whatsapp", id, false, "")
                    setSelectedOrUnSelected(info_email, false, "email", id, false, "")
                    setSelectedOrUnSelected(info_sms, false, "sms", id, false, "")
                }
            }
        } else {
            //SMS,Email and WhatsApp click

            if (sms.equals(selected) && wa.equals(selected) && email.equals(selected)) {
                getAllSelectedOrNot(info_all, true)
            } else {
                getAllSelectedOrNot(info_all, false)
            }
        }
    }

    /**
     * Toggles one channel icon on tap, while a disabled icon shows its stored message as a tooltip
     * instead. When the when block finds the channel's content empty, that result is passed as the
     * disable flag, so deselecting such a channel disables it; selecting ignores the flag.
     */
    private fun actionClick(txt_whatsApp_email_sms: IconicsTextView, edt_template: EditText, selected_item_channel: String, id: Int, info_all: IconicsTextView, relativeLayout: RelativeLayout) {
        txt_whatsApp_email_sms.setOnClickListener {
            if (!txt_whatsApp_email_sms.getTag(R.id.record_id).equals(errorTemplate)) {
                var isEmpty = false
                val hashMap = getReturnTemplateName(edt_template.getTag(R.id.record_id).toString())
                when (selected_item_channel) {
                    "whatsApp" -> {
                        isEmpty = if (hashMap.containsKey("subtitle"))
                            hashMap["subtitle"]!!.isEmpty() else false
                    }
                    "email" -> {
                        isEmpty = if (hashMap.containsKey("email_description"))
                            hashMap["email_description"]!!.isEmpty() else false
                    }
                    "sms" -> {
                        isEmpty = if (hashMap.containsKey("sms_description"))
                            hashMap["sms_description"]!!.isEmpty() else false
                    }
                }
                // Deselecting clears All; selecting checks whether all three are now on.
                if (txt_whatsApp_email_sms.getTag(R.id.record_id).equals(selected)) {
                    setSelectedOrUnSelected(txt_whatsApp_email_sms, false, selected_item_channel, id, isEmpty, "")
                    getAllSelectedOrNot(info_all, false)
                } else {
                    setSelectedOrUnSelected(txt_whatsApp_email_sms, true, selected_item_channel, id, isEmpty, "")
                    forAllSelectorDeselect(relativeLayout, false)
                }
            } else {
                if (txt_whatsApp_email_sms.getTag(R.id.email_status) != null) {
                    TooltipWindows(this).showToolTip(txt_whatsApp_email_sms, txt_whatsApp_email_sms.getTag(R.id.email_status).toString()
                    )
                }
            }
        }
    }

    /**
     * Marks All as selected, black with border and bold, or unselected, faint with gray border,
     * storing the matching tag.
     */
    private fun getAllSelectedOrNot(info_all: IconicsTextView, isSelected: Boolean) {
        if (isSelected) {
            info_all.setTextColor(ContextCompat.getColor(this, R.color.black))
            info_all.background = ContextCompat.getDrawable(this, R.drawable.simple_border)
            info_all.setTypeface(info_all.typeface, Typeface.BOLD)
            info_all.setTag(R.id.record_id, selected)
        } else {
            //unSelected
            info_all.background = ContextCompat.getDrawable(this, R.drawable.simple_border_gray)
            info_all.setTypeface(null, Typeface.NORMAL)
            info_all.setTextColor(ContextCompat.getColor(this, R.color.faint))
            info_all.setTag(R.id.record_id, unSelected)
        }
    }

    /**
     * Opens a searchable dialog listing the templates in templatedata for this row. Search filters
     * the adapter on each text change and on the search action. Picking an item stores its id and
     * title in the field and the row's entry, recomputes the channels from that template and shows
     * the test button; the sync icon starts a background template sync.
     */
    private fun showTemplateSelectionPOP(edtTemplate: EditText, relativeLayout: RelativeLayout, id: Int) {
        val helpBuilder: AlertDialog.Builder
        val mainView: View
        val context: Context = this@CampaignCreateActivity
        val inflater = LayoutInflater.from(context)
        mainView = inflater.inflate(R.layout.sms_template_list, null)
        templateShownListview = mainView.findViewById<View>(R.id.list_view) as ListView
        val inputSearch = mainView.findViewById<EditText>(R.id.inputSearch)
        val emptyView = mainView.findViewById<View>(R.id.txtEmpty) as TextView
        val syncCompleted = mainView.findViewById<View>(R.id.sms_temp_sync) as ImageView
        val txt_error_layout = relativeLayout.findViewById<TextView>(R.id.txt_error)
        syncCompleted.visibility = View.VISIBLE
        helpBuilder = AlertDialog.Builder(context)
        helpBuilder.setCustomTitle(
                Utils.getAlertHeaderView("Select Templates", this@CampaignCreateActivity))
        helpBuilder.setIcon(R.mipmap.ic_launcher)
        helpBuilder.setView(mainView)
        helpBuilder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        templateShownAlertDialog = helpBuilder.create()
        searchFilterAdapter = SearchFilterAdapter(this@CampaignCreateActivity, templatedata)
        // Set the ListView adapter
        templateShownListview?.adapter = searchFilterAdapter
        templateShownAlertDialog?.let {
            if (!it.isShowing) it.show()
            else {
                templateChecklist = getTemplateSelectPOP(templateModulename)
                if (templateChecklist.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    templateShownListview?.emptyView = emptyView
                } else emptyView.visibility = View.GONE
                ToastMsgCustom.ShowSuccessMsg(context, getString(R.string.template_updated))
                // Set the ListView adapter
                searchFilterAdapter = SearchFilterAdapter(this@CampaignCreateActivity, templatedata)
                templateShownListview?.adapter = searchFilterAdapter
                searchFilterAdapter.notifyDataSetChanged()
                if (templateChecklist.isEmpty()) {
                    emptyView.visibility = View.VISIBLE
                    templateShownListview?.emptyView = emptyView
                } else emptyView.visibility = View.GONE
            }
        }
        inputSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFilterAdapter.filter.filter(inputSearch.text.toString())
                return@OnEditorActionListener true
            }
            false
        })

        templateShownListview?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            templateShownAlertDialog?.dismiss()
            val selectedTemplate = searchFilterAdapter.getItem(position)
            val s_title = selectedTemplate["title"].toString()
            val s_id = selectedTemplate["id"].toString()
            txt_error_layout.visibility = View.GONE
            edtTemplate.error = null
            edtTemplate.setText(FromHtml.getHtmlBoldUnderLine(s_title, false, false))
            edtTemplate.setTag(R.id.record_id, s_id)
            updateSequenceArray(id, "template", s_id, 0)
            updateSequenceArray(id, "template_name", s_title, 0)
            edtTemplate.setTag(R.id.record_id, s_id)
            // An empty map makes doSelectOrUnselect read the channels from the newly chosen
            // template.
            doSelectOrUnselect(id, relativeLayout, HashMap())
            test_camp.visibility = View.VISIBLE
        }
        syncCompleted.setOnClickListener {
            ToastMsgCustom.ShowInfoMsg(this@CampaignCreateActivity, getString(R.string.Notify_completed))
            // trigger background sync
            Utils.SyncDataInBackgroundServices(this@CampaignCreateActivity, "BACKGROUND_TEMPLATES_SYNC", "Show")
        }
        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                searchFilterAdapter.filter.filter(inputSearch.text.toString())
            }

            override fun afterTextChanged(arg0: Editable) {}

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        })
    }

    // This function is update sequence array using hashmap
    internal fun updateSequenceArray(id: Int, field_name: String, field_value: Any, deleted: Int) {
        // Sets one field of entry id and rewrites its Deleted flag with deleted on each call, so a
        // call with 0 marks the row live again. The entry must exist; an id past the end throws
        // IndexOutOfBoundsException.
        val sequence_value = templateSequenceData[id]
        sequence_value[field_name] = field_value
        sequence_value["Deleted"] = deleted
        templateSequenceData[id] = sequence_value
    }

    // Template
    // Get templates
    private fun getTemplateSelectPOP(campaignType: String): List<Map<String, String>> {
        // The generic type queries an empty module name with true as second argument, another type
        // its own name with false, and an empty type an empty name with false; templateModulename
        // is updated on the way.
        val list: ArrayList<HashMap<String, String>> = when {
            campaignType == Constant.KEY_GENERIC -> {
                templateModulename = ""
                dbHandler.getcamapgintemplates(templateModulename.trim(), true)
            }

            campaignType.isNotEmpty() -> {
                templateModulename = campaignType
                dbHandler.getcamapgintemplates(templateModulename.trim(), false)
            }

            else                     -> dbHandler.getcamapgintemplates("", false)
        }
        // The shared list is emptied, refilled and returned itself. Database keys are renamed,
        // name to title, whatsapp_description to subtitle and template_id to id, and a missing key
        // becomes an empty string.
        templatedata.clear()
        for (i in list.indices) {
            val map = list[i]
            val templatetitlemap: MutableMap<String, String> = HashMap()
            val template_id = if (map.containsKey("template_id")) map["template_id"].toString() else ""
            val template_name = if (map.containsKey("name")) map["name"].toString() else ""
            val whatsapp_description = if (map.containsKey("whatsapp_description")) map["whatsapp_description"].toString() else ""
            val email_description = if (map.containsKey("email_description")) map["email_description"].toString() else ""
            val sms_description = if (map.containsKey("sms_description")) map["sms_description"].toString() else ""
            val template_type = if (map.containsKey("template_type")) map["template_type"].toString() else ""
            val target_model = if (map.containsKey("target_model")) map["target_model"].toString() else ""
            val is_gallabox_templates = if (map.containsKey("is_gallabox_templates")) map["is_gallabox_templates"].toString() else ""
            val email_template_subject = if (map.containsKey("email_template_subject")) map["email_template_subject"].toString() else ""
            val from_email_address = if (map.containsKey("from_email_address")) map["from_email_address"].toString() else ""
            templatetitlemap["title"] = template_name
            templatetitlemap["subtitle"] = whatsapp_description
            templatetitlemap["id"] = template_id
            templatetitlemap["email_description"] = email_description
            templatetitlemap["sms_description"] = sms_description
            templatetitlemap["template_type"] = template_type
            templatetitlemap["target_model"] = target_model
            templatetitlemap["is_gallabox_templates"] = is_gallabox_templates
            templatetitlemap["email_template_subject"] = email_template_subject
            templatetitlemap["from_email_address"] = from_email_address
            if (templatetitlemap.isNotEmpty()) templatedata.add(templatetitlemap)
        }
        return templatedata
    }

    // Shows only the interval input that matches the selected interval option
    private fun getShowHideTemplateInterval(selectedOption: String, relativeLayout: RelativeLayout) {
        val ll_count = relativeLayout.findViewById<LinearLayout>(R.id.ll_count)
        val ll_dateTime = relativeLayout.findViewById<LinearLayout>(R.id.ll_dateTime)
        val ll_date = relativeLayout.findViewById<LinearLayout>(R.id.ll_date)

        // reset the values.
        updateSequenceArray(relativeLayout.id, "interval", selectedOption, 0)
        updateSequenceArray(relativeLayout.id, "interval-value", "", 0)

        // A known type leaves exactly one of the three inputs visible; an unknown one hides all
        // three.
        if (selectedOption == intervalText) ll_count.visibility = View.VISIBLE else ll_count.visibility = View.GONE
        if (selectedOption == intervalDatetime) ll_dateTime.visibility = View.VISIBLE else ll_dateTime.visibility = View.GONE
        if (selectedOption == intervalDate) ll_date.visibility = View.VISIBLE else ll_date.visibility = View.GONE
    }

    /**
     * Titles the toolbar Edit or Create plus the module's singular name, and routes both the
     * navigation icon and system back through the back dispatcher to finishAfterTransition.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_detail)

        val moduleName = db.getModuleName(moduleName, "module_name", "module_singular")
        if ("EDIT_RECORD" == Type && !create_duplicate) toolbar.title = "Edit $moduleName"
        else toolbar.title = "Create $moduleName"
        setSupportActionBar(toolbar)

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        onBackPressedDispatcher.addCallback(
                this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAfterTransition()
            }
        })
    }

    /**
     * While the template dialog is showing, reloads all templates into the shared list and gives
     * the list view a fresh adapter; exceptions are logged.
     */
    fun updateTemplateSelectionPOP() {
        try {
            if (templateShownAlertDialog != null) {
                if (templateShownAlertDialog!!.isShowing) {
                    templateListBasedOnCampaignType("")
                    // Set the ListView adapter
                    searchFilterAdapter = SearchFilterAdapter(this@CampaignCreateActivity, templatedata)
                    templateShownListview?.let {
                        it.adapter = searchFilterAdapter
                        searchFilterAdapter.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
