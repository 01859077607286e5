/*
 * Processes the save-user-details reply on the UI thread. It turns the server's entry_list object
 * into many preference entries: quotation and email config, list field count, module lists,
 * attendance, OTP and approval config, user preferences, geofencing and masking. Server error
 * messages, non-200 statuses and bad JSON each show an alert dialog and send an Intercom event
 * through UniversalSingletons instead. onResponse and onError both end by handing control back to
 * the calling activity: saveUserDataHandle for MainActivity or IsFromNotification for
 * SplashScreenActivity. eventData is the caller's map and gains response or error keys before each
 * report.
 */
package com.valneza.telecaller.kotlinRoom

import android.app.Activity
import com.valneza.telecaller.APIServices.SaveUserDetails
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.activity.others.SplashScreenActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.quotation.QuotationClassRoom
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * context must be an Activity because every UI step goes through runOnUiThread and the dialogs
 * need it.
 */
class SaveUserDetailsListener (
    private val eventData: MutableMap<String, Any>,
    val context:Activity,
    private val myPreference: MySharedPreference

) : SaveUserDetails.VolleyResponseListener
{
    override fun onResponse(response: String) {
        // Parsing, preference writes and dialogs all run inside runOnUiThread, so they happen on
        // the main thread whatever thread delivers the response.
        context.runOnUiThread {
            // An empty body or the literal "null" skips parsing and shows the empty_response
            // dialog, and the activity callback at the end still runs.
            if (response.isNotEmpty() && response != "null") {
                try {
                    val jsonObject = JSONObject(response)
                    // get returns whatever type was parsed, so this matches only a numeric 200,
                    // and a status sent as the string "200" goes to the else branch. A missing
                    // status key throws JSONException, which the outer catch handles.
                    if(jsonObject.get("status") == 200){
                        // A 200 reply can still carry error_message, and its presence alone routes
                        // to the warning dialog whatever entry_list holds.
                        if (!jsonObject.has("error_message")) {

                            // getJSONObject throws if entry_list is missing or not an object,
                            // which lands in the outer catch with the catch_error dialog and no
                            // preferences written.
                            val entryList: JSONObject = jsonObject.getJSONObject("entry_list")
                            eventData["response"] = response
                            // The Lat-App-SaveUser event is sent with the full response even when
                            // entry_list turns out to be empty.
                            UniversalSingletons.intercomEventCall(context, "Lat-App-SaveUser", eventData)
                            // An empty entry_list skips every preference write below and leaves
                            // the values from the previous save in place.
                            if (entryList.length() > 0){
                                // An exception inside this block stops the remaining writes where
                                // it happens: earlier keys stay written, later ones keep their old
                                // values, and the failure is only reported as
                                // Sangam-App-SaveUser-Error.
                                try {
                                    var quoteConfig = ""
                                    if (entryList.has("quotation_configuration")) {
                                        quoteConfig = entryList.getString("quotation_configuration")
                                    }
                                    // When quotation_configuration is absent this is called with
                                    // an empty string.
                                    QuotationClassRoom.SaveQuoteConfig(context,quoteConfig)
                                    CheckConfig.storeEmailConfigurationPreferences(context = context,jsonObj = entryList)
                                    // The default is 5 list fields. getInt throws if the value
                                    // can't be read as an int, which aborts the rest of this
                                    // block.
                                    var number_of_list_fields = 5

                                    if (entryList.has("listview_field_selection"))
                                        number_of_list_fields = entryList.getInt("listview_field_selection")

                                    myPreference.saveDataInt("LISTVIEW_MAXIMUM_FIELDS", number_of_list_fields)
                                    // google_calendar is written on every save, as false when
                                    // absent, so a flag turned off on the server doesn't linger.
                                    if(entryList.has("google_calendar"))
                                        myPreference.saveBooleanData("google_calendar",entryList.getBoolean("google_calendar"))
                                    else
                                        myPreference.saveBooleanData("google_calendar",false)

                                    // Server values are stored as their JSON text through toString
                                    // whatever their type, and each key's fallback is a fixed JSON
                                    // array string.
                                    if(entryList.has("checkin_modules")) {
                                        myPreference.saveData(
                                            "CHECKIN_MODULES",
                                            entryList["checkin_modules"].toString()
                                        )
                                    }else{
                                        myPreference.saveData(
                                            "CHECKIN_MODULES",
                                            Constant.CHECKIN_DEFAULT_MODULES
                                        )
                                    }

                                    if(entryList.has("sangam_enrich_modules")) {
                                        myPreference.saveData(
                                            "sangam_enrich_modules",
                                            entryList["sangam_enrich_modules"].toString()
                                        )
                                    }else{
                                        myPreference.saveData(
                                            "sangam_enrich_modules",
                                            "[\"Contact\",\"Lead\",\"EventMember\",\"FreeCrm\"]"
                                        )
                                    }

                                    if(entryList.has("inline_edit_modules")) {
                                        myPreference.saveData(
                                            "inline_edit_modules",
                                            entryList["inline_edit_modules"].toString()
                                        )
                                    }else{
                                        myPreference.saveData(
                                            "inline_edit_modules",
                                            "[\"Lead\"]"
                                        )
                                    }

                                    // recent_view_enable defaults to true, while google_calendar
                                    // defaults to false.
                                    var isRecentView = true
                                    if(entryList.has("recent_view_enable")) {
                                       isRecentView = entryList.getBoolean("recent_view_enable")
                                    }
                                    myPreference.saveBooleanData("recent_view_enable", isRecentView)

                                    // Attendance has its own try, so a failure here is reported as
                                    // Lat-App-SaveUser-Error-catch and the module lists below are
                                    // still saved.
                                    try {
                                        // This is cleared first so a reply without an attendance
                                        // object never leaves the previous JSON behind.
                                        myPreference.saveData("attendance_in_out", "")
                                        if(entryList.has("attendance_in_out") && entryList["attendance_in_out"] is JSONObject) {
                                            myPreference.saveData("attendance_in_out", (entryList["attendance_in_out"] as JSONObject).toString())
                                        }else{
                                            // Without an attendance object the stored check-in
                                            // state is reset as well: id, in and out times, status
                                            // and availability.
                                            myPreference.saveData("id", "")
                                            myPreference.saveData("in_time", "")
                                            myPreference.saveData("out_time", "")
                                            myPreference.saveData("attendance_status", "")
                                            myPreference.saveBooleanData("is_employee_available", false)
                                        }

                                        // attendance_config is cleared and set the same way, but
                                        // its absence doesn't reset the check-in state.
                                        myPreference.saveData("attendance_config", "")
                                        if(entryList.has("attendance_config") && entryList["attendance_config"] is JSONObject) {
                                            myPreference.saveData("attendance_config", (entryList["attendance_config"] as JSONObject).toString())
                                        }

                                    }catch (e:Exception){
                                        val eventDataError : MutableMap<String, Any?> = HashMap()
                                        eventDataError["Error"] = e.message
                                        UniversalSingletons.intercomEventCall(context,"Lat-App-SaveUser-Error-catch",eventDataError)

                                    }

                                    // Defaults to ["Generic"]; the same key is set to the same
                                    // default further down and rewritten only when the server sends
                                    // an array, so that later step is the one that decides the
                                    // final value.
                                    myPreference.saveData("campaign_modules_list", "[\"Generic\"]")
                                    if(entryList.has("campaign_modules_list") && entryList["campaign_modules_list"] is JSONArray) {
                                        val campaignModules = entryList.getJSONArray("campaign_modules_list")
                                        myPreference.saveData("campaign_modules_list", campaignModules.toString())
                                    }

                                    // Each list below follows one pattern: clear the key to an
                                    // empty string, then store the array text only when the key
                                    // holds a JSONArray, so a value of any other type leaves the
                                    // empty string.
                                    myPreference.saveData("global_search_module_list", "")
                                    if(entryList.has("global_search_modules") && entryList["global_search_modules"] is JSONArray) {
                                        val globalSearchModules = entryList.getJSONArray("global_search_modules")
                                        myPreference.saveData("global_search_module_list", globalSearchModules.toString())
                                    }

                                    myPreference.saveData("recurring_activity_enable_module_list", "")
                                    if(entryList.has("recurring_activity_enable_module_list") && entryList["recurring_activity_enable_module_list"] is JSONArray) {
                                        val recurringActivityModules = entryList.getJSONArray("recurring_activity_enable_module_list")
                                        myPreference.saveData("recurring_activity_enable_module_list", recurringActivityModules.toString())
                                    }

                                    myPreference.saveData("APPROVAL_MANAGEMENT_CONFIG", "")
                                    if (entryList.has("approval_management_modules") && entryList["approval_management_modules"] is JSONArray) {
                                        val approvalManagementConfig = entryList.getJSONArray("approval_management_modules")

                                        // An empty approval array keeps the empty string, so an
                                        // empty array and a missing key store the same value.
                                        if (approvalManagementConfig.length() > 0) {
                                            myPreference.saveData(
                                                "APPROVAL_MANAGEMENT_CONFIG",
                                                approvalManagementConfig.toString()
                                            )
                                        }
                                    }


                                    myPreference.saveData("OTP_VERIFICATION_CONFIG", "")
                                    // The server key contains a space and must match exactly. An
                                    // empty object leaves the cleared value.
                                    if (entryList.has("OTP Authentication") && entryList["OTP Authentication"] is JSONObject) {
                                        val otpAuthenticationConfig = entryList.getJSONObject("OTP Authentication")

                                        if (otpAuthenticationConfig.length()>0) {
                                            myPreference.saveData(
                                                "OTP_VERIFICATION_CONFIG",
                                                otpAuthenticationConfig.toString()
                                            )
                                        }
                                    }

                                    myPreference.saveData("de_duplication_modules", "")

                                    if (entryList.has("de_duplication_modules") && entryList["de_duplication_modules"] is JSONArray) {
                                        val deDuplication = entryList.getJSONArray("de_duplication_modules")
                                        myPreference.saveData("de_duplication_modules", deDuplication.toString())
                                    }

                                    // Runs after the ["Generic"] default above and repeats it, so
                                    // without an array from the server the stored value stays
                                    // ["Generic"].
                                    myPreference.saveData("campaign_modules_list", "[\"Generic\"]")
                                    if(entryList.has("campaign_modules_list") && entryList["campaign_modules_list"] is JSONArray) {
                                        val campaignModulesList_ = entryList.getJSONArray("campaign_modules_list")
                                        myPreference.saveData("campaign_modules_list", campaignModulesList_.toString())
                                    }

                                    // Storing user preferences
                                    if (entryList.has("user_preference")) {
                                        // getJSONObject throws if user_preference isn't an object,
                                        // and the enclosing catch then skips the geofencing and
                                        // masking steps below.
                                        val userPreference = entryList.getJSONObject("user_preference")
                                        UniversalSingletons.userPreference(context,userPreference)
                                    }

                                    CheckConfig.storeGeoFencingPreferences(context = context, jsonObj = entryList)
                                    CheckConfig.storeMaskingInPreferences(context = context, jsonObj = entryList)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    val eventDataError : MutableMap<String, Any?> = HashMap()
                                    eventDataError["Attedance_Error"] = e.message
                                    UniversalSingletons.intercomEventCall(context,"Sangam-App-SaveUser-Error",eventDataError)
                                }
                            }
                        } else {

                            try {
                                // Any open dialog is dismissed before the server's message is
                                // shown.
                                AlertDialogCustom.dismissDialog(context)
                                AlertDialogCustom.showDialog(
                                    context, context.resources.getString(R.string.alert),
                                    jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE"
                                )
                                // Adds the status and the server message to the shared eventData
                                // before reporting it.
                                eventData["status"] = "200"
                                eventData["error_message"] = jsonObject.getString("error_message")
                                UniversalSingletons.intercomEventCall(context,"Lat-App-SaveUser-ErrorMessage",eventData)
                            } catch (e: JSONException) {

                                // This is reached if getString fails, and the generic catch_error
                                // dialog is shown instead of the server text.
                                e.printStackTrace()
                                AlertDialogCustom.dismissDialog(context)
                                AlertDialogCustom.showDialog(
                                    context, context.getString(R.string.error), context.getString(R.string.catch_error),
                                    "MESSAGE_ERROR_TYPE"

                                )
                                val eventDataError : MutableMap<String, Any?> = HashMap()
                                eventDataError["Error"] = e.message
                                UniversalSingletons.intercomEventCall(context,"Lat-App-SaveUser-Error-catch",eventDataError)

                            }
                        }
                    }else {
                        // The raw status value, converted to text, becomes the dialog title.
                        AlertDialogCustom.showDialog(
                            context,
                            jsonObject.get("status").toString(),
                            context.resources.getString(R.string.generic_error),
                            "MESSAGE_ERROR_TYPE"
                        )
                        // The whole parsed response object goes in under Error-200-status-code,
                        // and the event reuses the event name Lat-App-SaveUser.
                        eventData["Error-200-status-code"] = jsonObject
                        UniversalSingletons.intercomEventCall(context,"Lat-App-SaveUser",eventData)

                    }
                } catch (e: JSONException) {
                    // This covers unparseable JSON, a missing status and a missing or non-object
                    // entry_list.
                    e.printStackTrace()
                    AlertDialogCustom.dismissDialog(context)
                    AlertDialogCustom.showDialog(
                        context, context.resources.getString(R.string.error),
                        context.resources.getString(R.string.catch_error),
                        "MESSAGE_ERROR_TYPE"
                    )
                    val eventDataError : MutableMap<String, Any?> = HashMap()
                    eventDataError["Error"] = e.message
                    UniversalSingletons.intercomEventCall(context,"Lat-App-SaveUser-Error-catch",eventDataError)

                }

            } else
                AlertDialogCustom.showDialog(
                    context, context.resources.getString(R.string.error),
                    context.resources.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE"
                )
            // This runs after every branch, including the errors and the empty reply, so the
            // calling screen always gets control back. Other Activity types get no callback.
            if(context is MainActivity){
                context.saveUserDataHandle("")
            }else if(context is SplashScreenActivity){
                context.IsFromNotification()
            }
        }

    }
        // Failures are reported to Intercom before switching threads. On the UI thread the
        // activity callback runs first, then APIErrorHandling shows the message.
        override fun onError(message: String) {
            eventData["Error"] = message
            UniversalSingletons.intercomEventCall(context,"Lat-SaveUser-Error",eventData)
            context.runOnUiThread {
                if (context is MainActivity) context.saveUserDataHandle("")
                else if (context is SplashScreenActivity) context.IsFromNotification()
                APIErrorHandling.displayHttpErrorHandling(context, message)
            }

        }
}
