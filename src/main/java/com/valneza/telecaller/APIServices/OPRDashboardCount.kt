/*
 * Posts a dashboard-count request to the server whose base address is kept in shared preferences
 * and reports the result. getOPRDashboardAPI builds an OkHttp client, wraps the caller's map under
 * "rest_data", adds the stored bearer token and, when a network is available, sends the call
 * asynchronously. A 200 reply with a body goes to the VolleyResponseListener's onResponse and an
 * IOException to onError. Other status codes and the offline case are handled on the UI thread
 * through dialogs and APIErrorHandling instead of the listener.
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
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class OPRDashboardCount {
    lateinit var context: Context

    fun getInstance(ctx: Context): OPRDashboardCount {
        context = ctx
        return OPRDashboardCount()
    }

    /**
     * OPR_type only labels the log lines and does not change the URL or body. The listener is
     * never called for a non-200 reply or when offline, so a caller waiting on it must also cope
     * with the dialogs shown in those cases.
     */
    fun getOPRDashboardAPI(
        activity: Activity, OPR_type: String,
        map: Map<String, Any>, listener: VolleyResponseListener
    ) {
        val mSharedPreference = MySharedPreference.getInstance(activity)
        val base_url: String = mSharedPreference.getData("LOGIN_URL")

        // The path is appended as is, so a stored base ending in "/app" gives
        // "/app/api/v1/dashboard-count".
        val MODULE_NAME = "/api/v1/dashboard-count"
        val finalURL = base_url + MODULE_NAME

        // Every call builds a fresh client with 100-second connect, write and read timeouts, so a
        // stalled request can take minutes before onFailure runs.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        // A map {"type": "all"} is sent as {"rest_data":{"type":"all"}}.
        val json = JSONObject()
        val jsonResData = JSONObject(map)
        json.put("rest_data", jsonResData)

        val requestBodyJson: MediaType? = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(requestBodyJson)
        val request = Request.Builder()
            .url(finalURL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mSharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "$OPR_type finalURL = $finalURL")
        Log.e(" ", "$OPR_type REQUEST = $json")

        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                // OkHttp runs this on a background thread, so onError reaches the listener off the
                // main thread and the listener must switch threads before touching views.
                override fun onFailure(call: Call, e: IOException) {
                    val errorString = e.toString()
                    Log.e(" ", "$OPR_type ERROR = $errorString")
                    val errorMessage =
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            errorString
                        )
                    listener.onError(errorMessage)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // ResponseBody.string() consumes the stream, so the body is read once into
                    // responseString and that copy is both logged and passed on.
                    if (response.code == 200 && response.body != null) {
                        val responseString = response.body?.string()
                        if (responseString != null) {
                            Log.e(" ", "$OPR_type RESPONSE = $responseString")

                            listener.onResponse(responseString)
                        }
                    } else {
                        var errorReponseData = ""
                        try {
                            if (response.body != null) {
                                errorReponseData = response.body!!.string()
                            }

                            Log.e(
                                " ",
                                "$OPR_type Error_RESPONSE_DATA = $errorReponseData"
                            )
                        } catch (e: Exception) {
                            val errorString = e.message

                            Log.e(" ", "$OPR_type Error_RESPONSE = $errorReponseData")
                        }
                        // The error branch is moved to the main thread, where any open
                        // AlertDialogCustom dialog is dismissed and the code, status message and
                        // error body go to APIErrorHandling.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                errorReponseData,
                                activity
                            )
                        }
                    }
                }
            })
        } else {
            // Offline, nothing is sent and only the no-internet warning dialog appears.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(
                    activity,
                    activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }
}
