package com.valneza.telecaller.activity.create

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.APIServices.GetEntry
import com.valneza.telecaller.APIServices.SetEntry
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.details.CampaignDetailActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import org.json.JSONException
import org.json.JSONObject

class CampaignCreateActivity : AppCompatActivity() {

    private lateinit var templateSequenceData: ArrayList<HashMap<String, Any>>
    private var create_duplicate = false
    private var moduleName = "Campaign"

    private lateinit var getEntry: GetEntry
    private lateinit var setEntry: SetEntry
    private lateinit var db: DBDynamicForm

    private var recordId: String? = null
    private var Type: String? = null

    private lateinit var nameValueList: HashMap<String, Any>

    private fun getSequenceData(): ArrayList<LinkedHashMap<String, Any>> {
        val count = templateSequenceData.size

        val datalist = ArrayList<LinkedHashMap<String, Any>>()
        for (i in 0 until count) {
            val map = LinkedHashMap<String, Any>()
            val templateSequenceDataMap = templateSequenceData[i]
            val delStatus = templateSequenceDataMap["Deleted"].toString()
            val templateName = templateSequenceDataMap["template"].toString()
            val from = templateSequenceDataMap["from"].toString()

            // Rows with no chosen template are dropped; toString on a missing key yields "null",
            // which is why that text is checked too.
            if (templateName != "null" && templateName.isNotEmpty()) {
                // Deleted rows that were only added during creation are skipped
                if (!(delStatus == "1" && from == "CREATE_RECORD")) {

                    // Rows flagged as deleted are still sent, with action "true", so the server
                    // can remove them from an existing record.
                    if (delStatus == "1") {
                        map["action"] = "true"
                    } else {
                        map["action"] = "false"
                    }

                    // The sequence must be parseable as an integer; a blank or missing sequence
                    // throws NumberFormatException and aborts building the whole list.
                    map["sequence"] = templateSequenceDataMap["sequence"].toString().toInt()
                    map["template"] = templateName

                    // Interval and its value travel as one comma-joined string, e.g. interval
                    // "days" with interval-value 3 becomes "days,3"; a missing key shows up as the
                    // text "null".
                    map["interval"] = templateSequenceDataMap["interval"].toString()+","+ templateSequenceDataMap["interval-value"].toString()

                    val rList =
                        ArrayList<HashMap<String, Any>>()
                    val rMap = HashMap<String, Any>()
                    // The channel flags must be Booleans when present; any other stored type makes
                    // the cast throw, and a missing flag counts as false.
                    rMap["email"] = templateSequenceDataMap.getOrDefault("email", false) as Boolean
                    rMap["sms"] = templateSequenceDataMap.getOrDefault("sms", false) as Boolean
                    rMap["whatsapp"] = templateSequenceDataMap.getOrDefault("whatsapp", false) as Boolean
                    // The channel flags are sent as a one-element list under "type".
                    rList.add(rMap)
                    map["type"] = rList

                    if(map.isNotEmpty()) datalist.add(map)
                }
            }
        }
        return datalist
    }

    private fun createRecord() {
        AlertDialogCustom.dismissDialog(this)
        AlertDialogCustom.showProgressDialog(this, "Saving...", false)
        var action = "setentry-create"
        // Only an edit that is not a duplicate updates the existing record; a new record and a
        // duplicate of an edited one are both sent as creates.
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
                                // The status is compared as a boxed Integer; a status sent as the
                                // string "200" does not equal 200 and falls through to the generic
                                // error dialog.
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
                                        // On edit, CLEAR_TOP drops the older instance of the
                                        // detail screen from the stack so the refreshed detail
                                        // replaces it instead of stacking on top.
                                        if (Type == "EDIT_RECORD") {
                                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        }
                                        startActivity(i)
                                        // This screen is finished after a successful save so Back
                                        // does not return to the form.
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
            // A null layout from the database is put into the cache as well, so the next call sees
            // no entry and reads the database again.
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
                // A relate field named team_id is requested as team_set_id instead, so the
                // response carries the team set rather than the single team.
                if (nLType == "relate" && nLName == "team_id") selectFields.add("team_set_id") else selectFields.add(
                    nLName
                )
            }
        }
        // These fields are always requested whether or not the edit layout lists them, so some may
        // be requested twice.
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
                                    // name_value_list is read as a string and parsed again, so it
                                    // may arrive either as a nested object or as JSON text.
                                    val nameValueObj = JSONObject(keyedInjectedRespObj.getString("name_value_list"))
                                    val nameObjIterator = nameValueObj.keys()
                                    while (nameObjIterator.hasNext()) {
                                        jsonKey = nameObjIterator.next()!!
                                        try {
                                            // Each field is itself an object; a field whose value
                                            // is not an object throws here, is skipped by the
                                            // outer catch, and is left out of the map.
                                            val jsonObjInj = JSONObject(nameValueObj.getString(jsonKey))
                                            val innerObjIterator = jsonObjInj.keys()
                                            while (innerObjIterator.hasNext()) {
                                                val keyedInnerObj = innerObjIterator.next()
                                                // Only plain (non-object) entries carry the field value
                                                try {
                                                    // Parsing succeeds only for nested objects, which
                                                    // are ignored; plain entries fail the parse and are
                                                    // handled in the catch.
                                                    JSONObject(jsonObjInj.getString(keyedInnerObj))
                                                } catch (f: Exception) {
                                                    try {
                                                        // Only the "value" entry fills the field; any other
                                                        // plain entry sets it to an empty string, so the
                                                        // result depends on key order and a later entry can
                                                        // overwrite an earlier value.
                                                        if (keyedInnerObj == "value") {
                                                            jsonVal = jsonObjInj.getString(keyedInnerObj)
                                                            respectiveMap[jsonKey] = jsonVal
                                                        } else {
                                                            jsonVal = ""
                                                            respectiveMap[jsonKey] = jsonVal
                                                        }
                                                    } catch (f1: Exception) {
                                                        f1.printStackTrace()
                                                        // On a read failure the remaining entries of this
                                                        // field are skipped, but the loop over the other
                                                        // fields goes on.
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
                                // This runs even after the error_message dialog, and when
                                // entry_list is absent, so setRecordDetails can receive an empty
                                // list.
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
}
