/*
 * Posts a set_relationship action with a deleted flag and a set of field values to the server's
 * set-relationship endpoint, and reports back through a listener. setRelationship takes its base
 * URL and bearer token from MySharedPreference, builds rest_data from its arguments and enqueues
 * the POST with OkHttp. A 200 reply with a body reaches onResponse, and a transport failure
 * reaches onError; both are called off the main thread. Other replies go to APIErrorHandling on
 * the activity's UI thread after the progress dialog is dismissed. Without a network, the request
 * is skipped and a warning dialog appears.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import com.valneza.telecaller.kotlinRoom.APIErrorHandling

class SetRelationship {

    lateinit var context: Context

    fun getInstance(ctx: Context): SetRelationship {
        context = ctx
        return SetRelationship()
    }

    /**
     * An Activity is required because the error and offline paths use runOnUiThread.
     * parent_module_name is used only in the log lines. The endpoint is the stored LOGIN_URL plus
     * /api/v1/set-relationship.
     */
    fun setRelationship(activity: Activity, parent_module_name: String, module_name: String, child_module_id: String, deleted: Int, hashMap: Map<String, Any?>, listener: VolleyResponseListener) {

        val  sessionManager = MySharedPreference.getInstance(activity)
        val loginURL = sessionManager.getData("LOGIN_URL")
        val url = "$loginURL/api/v1/set-relationship"
        // GETTING CLIENT WITH BUILDER
        val client = SSLCertificateChecker.createOkHttpClient().apply {
            connectTimeout(100, TimeUnit.SECONDS)
            writeTimeout(100, TimeUnit.SECONDS)
            readTimeout(100, TimeUnit.SECONDS)
            retryOnConnectionFailure(true)
            addInterceptor(UserAgentInterceptor(activity))
        }.build()

        // Create the JSON payload
        val payload = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("action", "set_relationship")
            rest_data.put("module_name", module_name)
            // deleted is sent as a JSON number, not as text.
            rest_data.put("deleted", deleted)
            // The id key is added only when child_module_id has at least one character; otherwise
            // it is left out of rest_data.
            if(child_module_id.length > 0) {
                rest_data.put("id", child_module_id)
            }
            // hashMap becomes a nested object. For example, {"status":"Active"} with module Calls,
            // deleted 0 and id 7 produces rest_data holding action set_relationship, module_name
            // Calls, deleted 0, id "7" and name_value_list {"status":"Active"}.
            rest_data.put("name_value_list", JSONObject(hashMap))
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

        Log.e("set-relationship", "$module_name from $parent_module_name REQUEST : $payload")

        if (Utils.isNetworkAvailable(activity)) {
            // ENQUEUE THE REQUEST
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val err = e.toString()
                    Log.e("set-relationship", "$module_name from $parent_module_name ERROR : $err")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, err))
                }
                override fun onResponse(call: Call, response: Response) {
                    // A 200 reply without a body skips this branch and is handled like an error
                    // status.
                    if (response.code == 200 && response.body != null) {
                        val responseString = response.body?.string()
                        if (responseString != null) {
                            Log.e("set-relationship", "$module_name from $parent_module_name RESPONSE : $responseString")
                            listener.onResponse(responseString)
                        }
                    } else {
                        // errResponse stays empty when the body is absent or cannot be read. The
                        // listener gets no callback on this branch, so the outcome surfaces only
                        // through APIErrorHandling.
                        var errResponse = ""
                        try {
                            if (response.body != null)
                                errResponse = response.body!!.string()

                            Log.e(" ", "set-relationship Error_RESPONSE_DATA = $errResponse")
                        } catch (e: Exception) {
                            e.message
                            Log.e(" ", "set-relationship Error_RESPONSE = $response")
                        }
                        // The callback runs on an OkHttp worker thread, but the dialog and error
                        // handling touch the UI, so they are moved to the activity's UI thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, errResponse, activity)
                        }
                    }
                }
            })
        } else {
            // Offline, nothing is enqueued and the listener is never called. Both dialog steps run
            // on the UI thread.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }

    /**
     * onError receives the message APIErrorHandling derives from the exception text, and
     * onResponse receives the raw body. Both arrive off the main thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
