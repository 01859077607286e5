/*
 * Sends a JSON POST to the change-password endpoint, using the base URL and bearer token stored in
 * the session, and reports the outcome asynchronously. requestChangePassword builds a client, a
 * body and a request, checks connectivity and then enqueues the call. A 200 response with a body
 * goes to the listener's onResponse, and an I/O failure goes to onError. Other statuses and the
 * offline case are handled with dialogs on the UI thread instead of through the listener.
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
import org.json.JSONObject

class ChangePasswordAPI {

    lateinit var context: Context

    fun getInstance(ctx: Context): ChangePasswordAPI {
        context = ctx
        return ChangePasswordAPI();
    }

    fun requestChangePassword(activity: Activity, hashMap: HashMap<String, Any?>, listener: VolleyResponseListener) {

        val Url: String
        val sessionManager = MySharedPreference.getInstance(activity)
        val loginUrl: String = sessionManager.getData("LOGIN_URL")
        Url = "$loginUrl/api/v1/change-password"

        // Each call builds a new client from the builder SSLCertificateChecker returns, so these
        // timeouts, the retry and the interceptor apply to this request only.
        val okHttpClient: OkHttpClient.Builder = SSLCertificateChecker.createOkHttpClient()
        val client = okHttpClient
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()
        val mediaType = "application/json".toMediaTypeOrNull()
        // Each map entry becomes a top-level JSON field; for example, a map of a to "x" gives the
        // body {"a":"x"}.
        val jsonObject = JSONObject(hashMap as MutableMap<*, *>)

        val body = jsonObject.toString().toRequestBody(mediaType);

        val request = Request.Builder()
            .url(Url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sessionManager.getData("LOGIN_TOKEN").toString())
            .post(body)
            .build()

        // The request body carries passwords, so only the URL is logged
        Log.e(" ", "change-password REQUEST = $Url")

        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                // OkHttp runs both callbacks on a worker thread. This one fires when no HTTP
                // response arrives, such as a timeout after 100 seconds; the listener is told, but
                // the dialog is left open.
                override fun onFailure(call: Call, e: IOException) {
                    val exceptionString = e.toString()
                    Log.e(" ", "change-password ERROR = $exceptionString")
                    val error = APIErrorHandling.getErrorStringFromHttpErrorException(activity, exceptionString)
                    listener.onError(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only exactly 200 counts as success, so a 201 or 204 goes to the error
                    // branch.
                    if (response.code == 200 && response.body != null) {
                        val responseData = response.body!!.string()
                        Log.e(" ", "change-password RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        // Stays "" when the body is null or reading it throws.
                        var responseData: String? = ""
                        try {
                            if (response.body != null)
                                responseData = response.body!!.string()
                            Log.e(" ", "change-password Error_RESPONSE_DATA = $responseData")
                        } catch (e: Exception) {
                            var eString = e.message
                            Log.e(" ", "change-password Error_RESPONSE = $response")
                        }

                        // The listener is not called on this path. The dialog work is posted to
                        // the main thread because this callback runs on a worker thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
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
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
