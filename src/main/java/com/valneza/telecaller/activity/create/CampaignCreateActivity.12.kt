package com.valneza.telecaller.activity.create

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.MultiFieldSingletonUI
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.userList.UserViewModel
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray

class CampaignCreateActivity : AppCompatActivity() {
    private var moduleName = "Campaign"
    private var count = 0

    private var liveDate: String? = null
    private var campaign_status : String? = null

    private lateinit var db: DBDynamicForm

    private lateinit var txtSubject: TextInputLayout
    private lateinit var txtDesc: TextInputLayout

    private lateinit var rel_team: RelativeLayout
    private lateinit var txt_type: EditText
    private lateinit var etAssignUserId: EditText
    private lateinit var txt_msg_owner: TextInputLayout
    private lateinit var txtUser: TextInputLayout
    private lateinit var etUser: EditText
    private lateinit var etBegin: EditText
    private lateinit var etEnd: EditText

    lateinit var llAddTemplateSelection: LinearLayout
    lateinit var test_camp: ExtendedFloatingActionButton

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

        // Each record overwrites the same fields, so with several records the last one decides
        // what stays on screen, while template rows for every record are still added.
        for (i in arrayListRecords.indices) {
            hashMapRecordItem = arrayListRecords[i]
            name = if (hashMapRecordItem.containsKey("name")) hashMapRecordItem["name"] else ""
            day_begin = if (hashMapRecordItem.containsKey("day_begin")) hashMapRecordItem["day_begin"] else ""
            description = if (hashMapRecordItem.containsKey("description")) hashMapRecordItem["description"] else ""
            day_end = if (hashMapRecordItem.containsKey("day_end")) hashMapRecordItem["day_end"] else ""
            tag = if (hashMapRecordItem.containsKey("tag")) hashMapRecordItem["tag"] else ""
            module_name = if (hashMapRecordItem.containsKey("module_name")) hashMapRecordItem["module_name"] else ""
            // Unlike the other fields, status goes through toString, so a present key with a null
            // value becomes the text "null".
            campaign_status = if (hashMapRecordItem.containsKey("status")) hashMapRecordItem["status"].toString() else ""
            val moduleName = db.getModuleName(module_name, "module_name", "module_plural")
            txt_type.setText(moduleName)
            txt_type.setTag(R.id.record_id, module_name)
            try {
                // An unparsable tag only skips the tag chips; the rest of the record still fills.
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

            try {
                // team_set_id must be a JSON array of team ids; an empty or invalid value throws
                // and only skips the team display.
                val JArryTeamId = JSONArray(teamSetId)
                val mapTeams = HashMap<String,String>()
                for(l in 0..JArryTeamId.length()-1){
                    val itemId = JArryTeamId.getString(l)
                    // Ids are trimmed for the name lookup, but the untrimmed id stays the map key.
                    val teamName = db.getTeamName(itemId.trim())
                    mapTeams.put(itemId,teamName)
                }
                MultiFieldSingletonUI.displayTeamData(this, mapTeams, rel_team, HashMap())
            }catch (e:Exception){
                e.printStackTrace()
            }



            // Same rule for live_date: a present key with a null value throws here, which would
            // stop the rest of this record from filling.
            liveDate = if (hashMapRecordItem.containsKey("live_date")) hashMapRecordItem["live_date"]!! else ""

            txtSubject.editText!!.setText(name)
            txtDesc.editText!!.setText(description)
            etBegin.setText(Utility.getTime(this, day_begin, "HH:mm:ss", "CRM_TIME_FORMAT"))
            etEnd.setText(Utility.getTime(this, day_end, "HH:mm:ss", "CRM_TIME_FORMAT"))

            updateHeader1subTitle()
            // campaign_number is never null here because a missing key gives "", but a key stored
            // with a null value would make this throw.
            if (campaign_number!!.isNotEmpty()) {
                // campaign_number holds the message owner type first and, for type "User", the
                // user id second; with only one part the user id is "".
                val campaignArray = Utils.GetReturnArraylistBasedOnString(campaign_number)
                if (campaignArray.size > 0) {
                    val userSelectValue = if (campaignArray.isNotEmpty()) campaignArray[0] else ""
                    val userSelectUserId = if (campaignArray.size > 1) campaignArray[1] else ""

                    if (!userSelectValue.isNullOrEmpty()) {
                        selectSpinnerValue(txt_msg_owner.editText, userSelectValue)
                        txt_msg_owner.setTag(R.id.record_id, userSelectValue)
                        // Only the "User" owner shows the user field and stores the user id on
                        // both user fields; any other owner type clears the id on etUser.
                        if (userSelectValue == "User") {
                            txtUser.visibility = View.VISIBLE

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
                        // A blank template_name is looked up by template id; if the lookup has no
                        // "title", the row shows an empty name.
                        if (template_name.isEmpty()) {
                            val templatelinkedhashMap = getReturnTemplateName(templateId)
                            template_name = if (templatelinkedhashMap.containsKey("title")) {
                                templatelinkedhashMap["title"].toString()
                            } else {
                                ""
                            }
                        }

                        // The interval string splits into at most two used parts: the first is the
                        // interval, the second the interval value, and either falls back to ""
                        // when missing.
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
                        // Any single entry whose action is exactly "false" shows test_camp;
                        // nothing here hides it again.
                        if(action.isNotEmpty() && action=="false")
                            test_camp.visibility = View.VISIBLE
                        val _interval = if (intervalArray.isNotEmpty()) intervalArray[0] else ""
                        hashMapRecordItem["interval"] = _interval
                        val _intervalValue: String = if (intervalArray.size > 1) intervalArray[1] else ""
                        hashMapRecordItem["interval-value"] = _intervalValue
                        hashMapRecordItem["template_name"] = template_name
                        // Each object in the "type" array adds its keys to the row map as Boolean
                        // flags, so a later key overwrites an earlier one of the same name, and a
                        // non-boolean value throws and ends the sequence parsing for this record.
                        for(l in 0 until  actionArr.length()){
                            val jObjType = actionArr.getJSONObject(l)
                            val iterator = jObjType.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                val value = jObjType.getBoolean(key).toString()
                                hashMapRecordItem[key] = value.toBoolean()
                            }
                        }

                        // The first sequence entry never creates a row: it fills the template row
                        // already at index 0 of llAddTemplateSelection, and is dropped if that
                        // layout has no children yet.
                        if (j == 0) {
                            if (llAddTemplateSelection.childCount > 0) {
                                // An entry whose action is "true" only passes its deleted_at value
                                // into the sequence array for index 0 and leaves the visible first
                                // row untouched.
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
                                    // A record with any non-empty live_date is treated as an edit,
                                    // otherwise as a create; the same test decides the mode passed
                                    // for the later rows.
                                    if (liveDate!!.length > 0) {
                                        updateSequenceArray(0, "from", "EDIT_RECORD", 0)
                                    } else {
                                        updateSequenceArray(0, "from", "CREATE_RECORD", 0)
                                    }

                                    doSelectOrUnselect(0, RLTemplateLayout, hashMapRecordItem)

                                    if (jArrSequence.length() == 1) {
                                        updateThirdHeader()
                                    }
                                }
                            }
                        } else {
                            // Every sequence entry after the first is built in its own coroutine
                            // on the main thread, so those rows are added only after this loop,
                            // the rest of the record and the closing dismissDialog have run; count
                            // goes up once per added row at that later point.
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
        // Runs once after all records, even if one of the caught parse steps failed, so the
        // loading dialog never stays open from those errors.
        AlertDialogCustom.dismissDialog(this)
    }
}
