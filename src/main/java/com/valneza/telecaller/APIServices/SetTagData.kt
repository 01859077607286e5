/*
 * Sends the tag list for one record to the server's set-tagdata endpoint and passes the result to
 * a listener. setTag pulls the base URL and bearer token from MySharedPreference, puts the tag
 * maps into a JSON array inside rest_data, and enqueues the POST on a newly built OkHttp client. A
 * 200 reply with a body goes to onResponse, and a transport failure goes to onError, both on
 * OkHttp's thread. Other replies go to APIErrorHandling on the main looper once the progress
 * dialog is closed. With no network, nothing is sent and a warning dialog is posted.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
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

import com.valneza.telecaller.kotlinRoom.APIErrorHandling

class SetTagData {

    lateinit var context: Context

    fun getInstance(ctx: Context): SetTagData {
        context = ctx
        return SetTagData()
    }

    /**
     * LOGIN_URL and LOGIN_TOKEN must already be saved. The endpoint is LOGIN_URL with
     * /api/v1/set-tagdata appended, and all client timeouts are 100 seconds.
     */
    fun setTag(context: Context, module_name: String, record_id: String, tag_list: ArrayList<HashMap<String, String>>, listener: VolleyResponseListener ) {

        val sessionManager = MySharedPreference.getInstance(context)
        val loginURL = sessionManager.getData("LOGIN_URL")
        val url = "$loginURL/api/v1/set-tagdata"

        // GETTING CLIENT WITH BUILDER
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        // Create the JSON payload
        val payload = JSONObject()
        val rest_data = JSONObject()
        // A JSONException is only printed. The request still goes out with whatever keys were
        // added before the exception.
        try {
            rest_data.put("module_name", module_name)
            rest_data.put("record_id", record_id)
            // Each map in tag_list becomes one object in the array. For example, [{name=urgent}]
            // for module Leads and record 42 gives rest_data
            // {"module_name":"Leads","record_id":"42","name_value_list":[{"name":"urgent"}]}, and
            // an empty list sends [].
            rest_data.put("name_value_list", JSONArray(tag_list))
            payload.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Create the request body
        val requestBody = payload.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // create the request object
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sessionManager.getData("LOGIN_TOKEN"))
            .post(requestBody)
            .build()

        Log.e(" ", "set-tagdata REQUEST = " + payload)

        if (Utils.isNetworkAvailable(context)) {
            // ENQUEUE THE REQUEST
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val err = e.toString()
                    Log.e(" ", "set-tagdata ERROR = $err")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(context, err))
                }
                override fun onResponse(call: Call, response: Response) {

                    // A body can be read only once, so this branch returns right after reading it.
                    // A 200 reply without a body continues to the error path.
                    if (response.code == 200 && response.body != null) {
                        val responseString = response.body!!.string()
                        Log.e(" ", "set-tagdata RESPONSE = $responseString")
                        listener.onResponse(responseString)
                        return
                    }

                    // errResponse stays empty if the body is missing or reading it throws. The
                    // listener is not called for these replies.
                    var errResponse = ""
                    try {
                        if (response.body != null)
                            errResponse = response.body!!.string()

                        Log.e(" ", "set-tagdata Error_RESPONSE_DATA = $errResponse")
                    } catch (e: Exception) {
                        e.message
                        Log.e(" ", "set-tagdata Error_RESPONSE = $response")
                    }

                    // This callback runs on an OkHttp worker thread, so the UI work is posted to
                    // the main looper.
                    Handler(Looper.getMainLooper()).post {
                        AlertDialogCustom.dismissDialog(context)
                        APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, errResponse, context)
                    }
                    return
                }
            })
        } else {
            // Offline, the request is never enqueued and the listener gets no callback. The
            // dismiss happens on the caller's thread, and the warning is posted to the main
            // looper.
            AlertDialogCustom.dismissDialog(context)
            Handler(Looper.getMainLooper()).post {
                AlertDialogCustom.showDialog(
                    context,
                    context!!.resources.getString(R.string.no_internet_title),
                    context!!.resources.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

    /**
     * onResponse gets the raw body text, and onError gets the message APIErrorHandling derives
     * from the exception. Both are called on OkHttp's background thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }
}
