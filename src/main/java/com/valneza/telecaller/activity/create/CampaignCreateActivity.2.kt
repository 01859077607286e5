package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.TooltipWindows
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.list.RecordsListActivity
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.iconics.view.IconicsTextView
import kotlinx.coroutines.launch

/**
 * Create screen for campaign records.
 */
@SuppressLint("MissingInflatedId")
class CampaignCreateActivity : AppCompatActivity() {
    private var moduleName = "Campaign"
    private var Type: String? = ""
    private var campaign_status = ""
    private var recordId: String? = ""
    private var create_duplicate: Boolean = false
    private var testCampaignUser: TextInputLayout? = null

    private lateinit var crossBtnBegin: IconicsTextView
    private lateinit var crossBtnEnd: IconicsTextView
    private lateinit var etBegin: EditText
    private lateinit var etUser: EditText
    private lateinit var txtDesc: TextInputLayout
    private lateinit var txtSubject: TextInputLayout
    private lateinit var txtUser: TextInputLayout
    private lateinit var etEnd: EditText
    private lateinit var btnAddTemplate: TextView
    lateinit var llAddTemplateSelection: LinearLayout
    private lateinit var rl_select_tag: RelativeLayout
    private lateinit var txt_msg_owner: TextInputLayout
    private lateinit var txt_type: EditText
    private lateinit var etAssignUserId: EditText
    private lateinit var rel_team: RelativeLayout
    lateinit var test_camp: ExtendedFloatingActionButton
    private lateinit var time_error: TextView
    lateinit var myPreference: MySharedPreference
    private lateinit var setEntry: SetEntry
    private lateinit var dbHandler: DBHandler
    private lateinit var getEntry: GetEntry
    private lateinit var db: DBDynamicForm
    private var templateModulename: String? = ""
    private lateinit var campaignTypeMap: LinkedHashMap<String, String>
    private lateinit var fieldActivityResultLauncher: ActivityResultLauncher<Intent>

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

        // A present but null "module_name" extra throws here; an absent one leaves moduleName
        // empty, replacing the "Campaign" default.
        moduleName = if (intent.hasExtra("module_name")) intent.getStringExtra("module_name")!! else ""
        // Extras are read only when present, so recordId, campaign_status and Type keep their
        // empty defaults on a fresh create.
        if (intent.hasExtra("record_id")) recordId = intent.getStringExtra("record_id")!!
        if (intent.hasExtra("campaign_status")) campaign_status = intent.getStringExtra("campaign_status")!!
        if (intent.hasExtra("CREATE_TYPE")) Type = intent.getStringExtra("CREATE_TYPE")!!
        // Defaults to false when the caller does not pass the flag.
        create_duplicate =intent.getBooleanExtra("create_duplicate",false)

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
                // A cancelled pick or an OK result without data leaves the test user field
                // untouched.
                val data: Intent? = result.data
                if (data != null) {
                    val recordId = data.getStringExtra("record_id")
                    val fieldText = data.getStringExtra("field_text")
                    // Clears any earlier validation error before showing the picked user.
                    testCampaignUser?.editText?.error = null
                    testCampaignUser?.editText?.setText(fieldText)
                    // The picked id rides in the view tag under R.id.record_id, separate from the
                    // visible name.
                    testCampaignUser?.editText?.setTag(R.id.record_id, recordId)
                }
            }
        }

        // 2. Then set the button click
        test_camp.setOnClickListener {
            // Reads the campaign type at click time, so the popup follows later changes to the
            // type field.
            showCampaignTestPop(
                type = txt_type.text.toString(),
                resultLauncher = testCampUserActivityResultLauncher
            )
        }

        manageHeaders()
        createTagField()

        // Seeds the assignee with the logged-in user, so the form is valid without opening the
        // picker.
        val first_Name = "${myPreference.getData("LOGIN_FNAME")} ${myPreference.getData("LOGIN_LNAME")}"
        etAssignUserId.setText(first_Name)
        etAssignUserId.setTag(R.id.record_id, myPreference.getData("LOGIN_USER_ID"))

        findViewById<TextInputLayout>(R.id.txt_assign_user_id).hint = getFieldIsReadonlyOrNot("assigned_user_id","display_label")

        // One launcher serves two pickers; the returned "name" extra decides which field receives
        // the result.
        fieldActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            val data = result.data
            val name = data?.getStringExtra("name") ?: ""
            val recordId = data?.getStringExtra("record_id") ?: ""
            val fieldText = data?.getStringExtra("field_text") ?: ""

            // Only "etUser" is matched explicitly; any other name, including a missing one that
            // falls back to "", fills the assignee field.
            if (name == "etUser") {
                etUser.setText(fieldText)
                etUser.setTag(R.id.record_id, recordId)
                // Only the user pick refreshes the second header; an assignee change does not.
                update2ndHeader()
            } else {
                etAssignUserId.setText(fieldText)
                etAssignUserId.setTag(R.id.record_id, recordId)
            }
         }
       }

        etAssignUserId.setOnClickListener {
            // The current id is sent to the list screen, falling back to "" when no tag is set.
            val tag1 = etAssignUserId.getTag(R.id.record_id)?.toString() ?: ""
            val intent = Intent(applicationContext, RecordsListActivity::class.java).apply {
                putExtra("relate_module", "User")
                // This "assign_user_id" name is not "etUser", so the result lands in the assignee
                // field.
                putExtra("name", "assign_user_id")
                putExtra("record_id", tag1)
                putExtra("field_text", "")
                putExtra("LIST_TYPE", "RELATE_LIST")
            }
            fieldActivityResultLauncher.launch(intent)
        }

        // campaignTypeMap is lateinit and is assigned only inside this coroutine; reading it
        // elsewhere before this point throws.
        lifecycleScope.launch {
            // Loads templates with an empty type first, before any type is known.
            templateListBasedOnCampaignType("")
            campaignTypeMap = campaignTypeData()

            // With no campaign types, the type field stays blank and no default is applied.
            if(campaignTypeMap.isNotEmpty()){
                val allEntries = campaignTypeMap.entries
                // The map keeps insertion order, so first() is the first type as loaded, used as
                // the default.
                val defaultValueEntry = allEntries.first()
                // In edit mode the existing record's type must not be overwritten by the default.
                if(Type != "EDIT_RECORD") {
                    runOnUiThread {
                        txt_type.setText(defaultValueEntry.value)
                        txt_type.setTag(R.id.record_id, defaultValueEntry.key)
                        // templateModulename follows the chosen type key, which also drives the
                        // template reload below.
                        templateModulename = defaultValueEntry.key
                        // Reloads the templates for the default type, replacing the list loaded
                        // with the empty type.
                        templateListBasedOnCampaignType(defaultValueEntry.key)
                    }
                }
            }
        }

        txt_type.setOnClickListener {
            campaignTypeFieldClick("",txt_type)
        }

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

        // The asterisk marks the subject as required, matching the day begin and end labels.
        txtSubject.hint = "${getString(R.string.subject)} *"
        // Throws if the subject layout has no EditText child.
        txtSubject.editText!!.requestFocus()
        // Runs last, after all views, listeners and launchers above are set up.
        createForm()
    }

}
