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

class CampaignCreateActivity : AppCompatActivity() {


    private lateinit var dbHandler: DBHandler
    private lateinit var db: DBDynamicForm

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
    private lateinit var testCampaignUser: TextInputLayout
    private lateinit var etUser:EditText
    private lateinit var searchFilterAdapter: SearchFilterAdapter
    private lateinit var txt_msg_owner: TextInputLayout
    private var moduleName:String ="Campaign"
    private lateinit var etAssignUserId: EditText
    private lateinit var setEntry: SetEntry
    private lateinit var getEntry: GetEntry
    private var count = 0
    internal lateinit var llAddTemplateSelection: LinearLayout
    private lateinit var typeListMsgOwner: HashMap<String, String>
    private var create_duplicate = false

    private val domIntervalNoOfDay = "Change to Interval"
    private val domIntervalDatetime = "Change to Date Time"
    private val domIntervalDate = "Change to Date"
    private val selected = "Selected"
    internal val intervalText = "interval-text"
    internal val intervalDatetime = "datetime"
    internal val intervalDate = "interval-date"
    private val errorTemplate = "ErrorTemplateContentEmpty"
    private val unSelected = "UnSelected"
    private var liveDate = ""
    private var Type = "CREATE_RECORD"
    private lateinit var rel_team: RelativeLayout
    internal lateinit var myPreference: MySharedPreference
    private var nameValueList: HashMap<String, Any> = HashMap()
    private var templateShownAlertDialog: AlertDialog? = null
    private var templateChecklist: List<Map<String, String>> = ArrayList()
    private var allTemplateData: List<Map<String, String>> = ArrayList()
    private var recordId = ""
    private val validateMap: HashMap<String, Boolean> = HashMap()
    private var templateModulename = "CheckList"
    private val templatedata: List<Map<String, String>> = ArrayList()

    private lateinit var templateShownListview: ListView
    private lateinit var fieldActivityResultLauncher: ActivityResultLauncher<Intent>
    private var attachmentMap: ArrayList<HashMap<String, String>> = ArrayList()

    private lateinit var campaign_status: String

    private lateinit var btnAddTemplate: TextView

    internal lateinit var emailTagList: ArrayList<HashMap<String, String>>
    private lateinit var templateSequenceData: ArrayList<HashMap<String, Any>>
    private var campaignTypeMap:LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * Validates the form and, if it passes, builds nameValueList and calls createRecord(). A
     * "draft" save checks only the subject; every other value of from also needs begin and end
     * times, at least one tag, a user when the number source is "User", and a valid sequence.
     */
    private fun validateSubmit(from: String) {
        // The progress dialog opened here is dismissed before any warning dialog is shown below.
        AlertDialogCustom.showProgressDialog(this, "Saving ...", false)
        // false when the selected user has no record id
        var valid = true
        var errorsequence = false
        var id = ""
        val validations = HashMap<String, Any>()
        // Reset on every call so keys from an earlier attempt, such as "teamsSet" or "live_date",
        // are not sent again.
        nameValueList = HashMap()
        val subject: String = txtSubject.editText!!.text.toString()
        val campaignDesc: String = txtDesc.editText!!.text.toString()
        val begin: String = etBegin.getText().toString()
        val end: String = etEnd.getText().toString()
        // The number source is read from the view tag; when the value is "User", a user record id
        // is also required.
        val campaignNumber:String = txt_msg_owner.getTag(R.id.record_id).toString()

        validations["subject"] =
            CustomValidation.checkEmptyOrNot(
                txtSubject.editText!!,
                this@CampaignCreateActivity
            )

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
            // Passes only when the tag view holds at least one tag id.
            validations["tag"] = !tagDataList().isEmpty()
            if(campaignNumber == "User"){
                validations["User"] =
                    CustomValidation.checkEmptyOrNot(
                        etUser,
                        this@CampaignCreateActivity
                    )
            }

            // A true result means the sequence has errors. The sequence is read only when there
            // are none, so an empty finalResultSequence here means it was invalid or held no
            // steps.
            errorsequence = checkValidationForSequence(true)
            if(!errorsequence){
                finalResultSequence = getSequenceData()
            }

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
        // Marks the user field even in draft mode, where id stays empty, so a draft with "User" as
        // the number source always shows this error and fails through valid.
        if( campaignNumber == "User" && (!valid || id.isEmpty()) ) {

            etUser.setError(getString(R.string.missing_required_fields))
        }

        // Any false check, a sequence error or a missing user id stops the save. The isDestroyed
        // guard keeps a dialog from being shown on an activity that is finishing.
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

            var emailTagIds = ""
            nameValueList["name"] = subject
            nameValueList["description"] = campaignDesc
            // Converts the shown time from the CRM display format to "HH:mm:ss" for the server.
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
            // The selected tags are kept as a list of maps on the view tag. With no selection, an
            // empty list gives an empty "tag" string.
            if (rl_select_tag.getTag(R.id.record_id) != null) {
                addEmailTag = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
            }

            val mTagIds = getAllTagIds(addEmailTag)
            // Joins the ids with commas, for example ids 4 and 9 become "4,9".
            emailTagIds = StringUtils.join(mTagIds, ",")
            nameValueList["tag"] = emailTagIds
            nameValueList["campaign_select_number"] = campaignNumber
            // The live date is stamped only for new records, as today's date in the device time
            // zone, for example "2024-03-05". In any other mode, the value already held in
            // liveDate is kept.
            if (Type == "CREATE_RECORD") {
                val date = SimpleDateFormat("yyyy-MM-dd")
                liveDate = date.format(Calendar.getInstance().time)
            }

            // Throws if no assigned user tag is set. This value is replaced by the login user id
            // before createRecord().
            nameValueList["assigned_user_id"] = etAssignUserId.getTag(R.id.record_id)!!
            if (rel_team.getTag(R.id.record_id) != null) {
                val teams_set = rel_team.getTag(R.id.record_id).toString()
                nameValueList["teamsSet"] = teams_set
            }


            // In this branch from is never "draft", so status comes from campaign_status: "pause"
            // stays paused, and anything else goes live with the live date.
            if (from == "draft") nameValueList["status"] = "save_as_draft" else {
                if(campaign_status == "pause"){
                    nameValueList["status"] = "pause"
                }else {
                    nameValueList["status"] = "live"
                    nameValueList["live_date"] = liveDate
                }
            }

            // Throws if no module type has been chosen, because the tag is read with !!.
            nameValueList["module_name"] = txt_type.getTag(R.id.record_id)!!
            if(campaignNumber == "User"){
                val id = etUser.getTag(R.id.record_id).toString()
                // The user id is appended to the source, for example "User,42".
                nameValueList["campaign_number"] = "$campaignNumber,$id"
            }else {
                nameValueList["campaign_number"] = campaignNumber
            }
            if(templateSequenceData.size > 0){
                // Reads the sequence again from the current views instead of reusing
                // finalResultSequence.
                nameValueList["sequence"] = getSequenceData()
            }

            val userId: String = myPreference.getData("LOGIN_USER_ID")
            // The record is always sent as assigned to the logged-in user, whatever the assign
            // field holds.
            nameValueList["assigned_user_id"] = userId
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

            var emailTagIds = ""
            nameValueList["name"] = subject
            nameValueList["description"] = campaignDesc
            // Begin and end may be empty here for a draft, and they are passed to the converter as
            // they are.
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

            // Drafts are saved with status "save_as_draft" and no live date.
            if (from == "draft") nameValueList["status"] = "save_as_draft" else {
                if(campaign_status == "pause"){
                    nameValueList["status"] = "pause"
                }else {
                    nameValueList["status"] = "live"
                    nameValueList["live_date"] = liveDate
                }
            }

            // Throws for a draft too if no module type has been chosen.
            nameValueList["module_name"] = txt_type.getTag(R.id.record_id)!!
            if(campaignNumber == "User"){
                val id = etUser.getTag(R.id.record_id).toString()
                nameValueList["campaign_number"] = "$campaignNumber,$id"
            }else {
                nameValueList["campaign_number"] = campaignNumber
            }
            if(templateSequenceData.size > 0){
                // A draft sends whatever sequence the views hold, without it having been checked.
                nameValueList["sequence"] = getSequenceData()
            }

            val userId: String = myPreference.getData("LOGIN_USER_ID")
            nameValueList["assigned_user_id"] = userId
            createRecord()
        }
    }

    /**
     * Returns the ids of the tags selected on rl_select_tag, or an empty list when none are
     * selected. The result feeds the "tag" required-field check.
     */
    private fun tagDataList():List<String>{
        var addEmailTag = ArrayList<HashMap<String, String>>()
        if (rl_select_tag.getTag(R.id.record_id) != null) {
            addEmailTag = rl_select_tag.getTag(R.id.record_id) as ArrayList<HashMap<String, String>>
        }

        return getAllTagIds(addEmailTag)
    }

}
