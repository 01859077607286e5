/*
 * Fetches one record's detail from the server with an authenticated JSON POST and hands the raw
 * reply text to a listener supplied by the caller. getEntry reads the base URL and bearer token
 * from shared preferences, adds fields to the requested list, builds the rest_data body and
 * enqueues the call on an OkHttp client. Transport failures reach the listener's onError, and a
 * 200 with a body reaches onResponse. Any other status is shown through the app's dialog and error
 * handlers on the UI thread, not through the listener. Without a network, no call is made and a
 * no-internet warning is shown.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetEntry {
    lateinit var context: Context
    fun getInstance(ctx: Context): GetEntry {
        context = ctx
        return  GetEntry()
    }

    /**
     * Callback contract for getEntry: onResponse receives the unparsed body of a 200 reply, and
     * onError receives a message built from an IOException. Both run on OkHttp's background
     * thread, so UI work in them must be posted to the main thread. Non-200 replies and the
     * offline case call neither method.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * selectFields is changed in place, so the fields appended below stay in the caller's list
     * after the call returns.
     */
    fun getEntry(
        activity: Activity,
        moduleName: String, recordId: String,
        selectFields: MutableList<String>, selectRelateFields: List<Any>,
        listener: VolleyResponseListener
    ){
        val context: Context = activity
        val MSP = MySharedPreference.getInstance(context)
        val DATA_DOMAIN_URL: String = MSP.getData("LOGIN_URL")
        // The stored base is joined without checking for a trailing slash, so a base of B yields
        // B/api/v1/getentry-detail.
        val LOGIN_URL = "$DATA_DOMAIN_URL/api/v1/getentry-detail"

        // A new client is built on every call, with 100-second connect, write and read timeouts
        // and a UserAgentInterceptor.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient().connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(UserAgentInterceptor(context)).build()


        // Four approval fields are requested only when the module has the approval configuration,
        // while assigned_user_id is requested for every module.
        if(CheckConfig.ifModuleConfigApplied(context, moduleName,"APPROVAL_MANAGEMENT_CONFIG")) {
            selectFields.add("approval_job_status")
            selectFields.add("job_id")
            selectFields.add("show_approval_type")
            selectFields.add("self_cancel_by")
        }
        selectFields.add("assigned_user_id")

        val obj = JSONObject()
        val rest_obj = JSONObject()
        try {
            rest_obj.put("action", "show")
            rest_obj.put("module_name", moduleName)
            rest_obj.put("id", recordId)
            rest_obj.put("select_fields", JSONArray(Utility.getUniqueArrayList(selectFields)))

            // Emails always load their notes, recipients and events as related records
            if("Email" == moduleName) {
                val notes = mutableMapOf<String, Any>(
                    "name" to "notes",
                    "value" to arrayListOf(
                        "name",
                        "description",
                        "filename",
                        "id",
                        "assigned_user_id"
                    )
                )
                val emails_recipients = mutableMapOf<String, Any>(
                    "name" to "emails_recipients",
                    "value" to arrayListOf(
                        "to_email",
                        "receipient_type",
                        "last_event_status",
                        "deliver_status",
                        "last_event_date",
                        "opened",
                        "clicked",
                        "mark_as_spam",
                        "unsubscribed"
                    )
                )
                val emails_events = mutableMapOf<String, Any>(
                    "name" to "emails_events",
                    "value" to arrayListOf(
                        "time_stamp",
                        "email",
                        "clicked_url",
                        "event"
                    )
                )
                // Each map becomes a JSON object such as {name: notes, value: [name, description,
                // ...]}, and for emails the caller's selectRelateFields is not used.
                rest_obj.put("select_relate_fields", JSONArray(arrayListOf(notes, emails_recipients, emails_events )))
            } else {
                if(selectRelateFields.isEmpty()){
                    rest_obj.put("select_relate_fields", JSONArray())
                }
                // For other modules the caller's relate list is sent as given, so an empty list is
                // sent as [].
                rest_obj.put("select_relate_fields", JSONArray(selectRelateFields))
            }
            // The body sent is {rest_data: {action, module_name, id, select_fields,
            // select_relate_fields}}. A JSONException is only printed, and the request still goes
            // out with whatever was put before it.
            obj.put("rest_data", rest_obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()
        val body = obj.toString().toRequestBody(MEDIA_TYPE)


        val request = Request.Builder()
            .url(LOGIN_URL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + MSP.getData("LOGIN_TOKEN"))
            .post(body)
            .build()
        Log.e(" ", "getentry-detail $moduleName REQUEST = $obj")

        if (Utils.isNetworkAvailable(context)) {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val error = e.toString()
                    Log.e(" ", "getentry-detail $moduleName ERROR = $error")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(activity, error)
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    val webresponse: String
                    if (response.code == 200 && response.body != null) {
                        // The body can be read only once, so it is read into a string before being
                        // logged and passed on.
                        webresponse = response.body!!.string()
                        Log.e(" ", "getentry-detail $moduleName RESPONSE = $webresponse")
                        listener.onResponse(webresponse)
                    } else {
                        // The error body is read when present. If reading fails, the Response
                        // itself is logged and msg stays empty.
                        var msg: String = ""
                        try {
                            if (response.body != null) {
                                msg = response.body!!.string()
                            }
                            Log.e(" ", "getentry-detail $moduleName Error_RESPONSE_DATA = $msg")
                        } catch (e: Exception) {
                            e.message
                            Log.e(" ", "getentry-detail $moduleName Error_RESPONSE = $response")
                        }

                        // This callback runs off the main thread, so the progress dialog is
                        // dismissed and the status code, message and body are handed to the error
                        // handler on the UI thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, msg, context
                            )
                        }
                    }
                }
            })
        } else {
            // When offline, no request is made and the listener is never called; the only sign is
            // the warning dialog.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context,
                    activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }
}
