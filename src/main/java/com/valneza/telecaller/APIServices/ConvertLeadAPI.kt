/*
 * Posts one record's id and module name to the converted-lead-suggestions endpoint of the
 * session's server and hands back the raw response text. getConvertLeadSuggestions wraps the two
 * values in a rest_data JSON object, sends it with the stored bearer token and enqueues the call.
 * A 200 response with a body reaches onResponse, and an I/O failure reaches onError. Other
 * statuses and the no-network case go through dialogs on the UI thread and never reach the
 * listener.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ConvertLeadAPI {

    lateinit var context: Context

    fun getInstance(ctx: Context): ConvertLeadAPI {
        context = ctx
        return ConvertLeadAPI();
    }

    /**
     * Returns before any result arrives. The listener is called later from a background thread, or
     * not at all on the non-200 and offline paths.
     */
    fun getConvertLeadSuggestions(activity: Activity, id: String, module_name: String, listener: VolleyResponseListener) {

        val Url: String
        val sessionManager = MySharedPreference.getInstance(activity)
        val loginUrl: String = sessionManager.getData("LOGIN_URL")
        Url = "$loginUrl/api/v1/converted-lead-suggestions"

        val okHttpClient: OkHttpClient.Builder = SSLCertificateChecker.createOkHttpClient()
        val client = okHttpClient
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()
        val jsonObjectMain = JSONObject()
        val jsonObject = JSONObject()
        try{
            jsonObject.put("id", id)
            jsonObject.put("module_name", module_name)

            // For example, id 7 and module Leads give the body
            // {"rest_data":{"id":"7","module_name":"Leads"}}.
            jsonObjectMain.put("rest_data", jsonObject)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val mediaType = "application/json".toMediaTypeOrNull()

        val body = jsonObjectMain.toString().toRequestBody(mediaType);

        // The token is looked up through the session object each time this method runs, and it is
        // sent as "Bearer " followed by the token.
        val request = Request.Builder()
            .url(Url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sessionManager.getData("LOGIN_TOKEN").toString())
            .post(body)
            .build()

        // Only the URL is logged here, not the id or the module name.
        Log.e(" ", "converted-lead-suggestions REQUEST = $Url")

        // The connectivity check comes after the request is built, so an offline call sends
        // nothing but still builds a client.
        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val exceptionString = e.toString()
                    Log.e(" ", "converted-lead-suggestions ERROR = $exceptionString")
                    val error = APIErrorHandling.getErrorStringFromHttpErrorException(activity, exceptionString)
                    listener.onError(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any status other than 200, or a missing body, goes to the error branch, even
                    // when the server returned usable JSON.
                    if (response.code == 200 && response.body != null) {
                        val responseData = response.body!!.string()
                        Log.e(" ", "converted-lead-suggestions RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        var responseData: String? = ""
                        try {
                            if (response.body != null)
                                // The body stream is consumed here, so it cannot be read again
                                // later.
                                responseData = response.body!!.string()
                            Log.e(" ", "converted-lead-suggestions Error_RESPONSE_DATA = $responseData")
                        } catch (e: Exception) {
                            var eString = e.message
                            Log.e(" ", "converted-lead-suggestions Error_RESPONSE = $response")
                        }

                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            // The status code, message and body text are passed to the shared
                            // handler, which decides what to show; a failed read leaves the text
                            // as "".
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, responseData, activity)
                        }
                    }

                }
            })
        } else {
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }

    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }
}
