/*
 * Fetches tag counts for a campaign from the server stored under LOGIN_URL and reports them
 * through a VolleyResponseListener. One shared instance comes from the companion's getInstance.
 * getOverview does the work: it skips empty input, wraps the rest under "rest_data", posts it with
 * the stored bearer token and delivers a 200 body or error text to the listener. Non-200 replies
 * go to APIErrorHandling on the main looper instead of the listener.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class Overview() {

    private var context: Context? = null

    private constructor(ctx: Context) : this() {
        context = ctx
    }

    fun getInstance(ctx: Context): Overview {
        context = ctx
        return Overview()
    }

    companion object {
        // For Singleton instantiation
        @Volatile
        private var mInstance: Overview? = null

        fun getInstance(context: Context): Overview {
            return mInstance ?: synchronized(this) {
                mInstance ?: Overview(context)
                    .also { mInstance = it }
            }
        }
    }

    fun getOverview(
        context: Context, list: Map<String, Any>,
        listener: VolleyResponseListener
    ) {

        val mSharedPreference = MySharedPreference.getInstance(context)

        val base_url: String = mSharedPreference.getData("LOGIN_URL")
        val MODULE_NAME = "/api/v2/get-tag-count-campaign"
        val finalURL: String = base_url + MODULE_NAME
        Log.e(" ", "get-tag-count-campaign finalURL = $finalURL")

        // Built directly from OkHttpClient.Builder rather than SSLCertificateChecker, with
        // 100-second timeouts and retry on connection failure.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val json = JSONObject()
        val jsonResData = JSONObject(list)
        // An empty map sends nothing and never calls the listener. A map {"campaign_id":"7"} is
        // posted as {"rest_data":{"campaign_id":"7"}}.
        if (list.isNotEmpty()) {
            json.put("rest_data", jsonResData)
            Log.e(" ", "get-tag-count-campaign REQUEST = $json")
            val requestBodyJson: MediaType? = "application/json".toMediaTypeOrNull()
            val body = json.toString().toRequestBody(requestBodyJson)
            val request: Request = Request.Builder()
                .url(finalURL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + mSharedPreference.getData("LOGIN_TOKEN"))
                .post(body)
                .build()
            // Offline, nothing is sent and the listener's onError gets the no-internet text.
            if (Utils.isNetworkAvailable(context)) {
                client.newCall(request).enqueue(object : Callback {
                    // Runs on an OkHttp background thread and passes the raw exception text, not a
                    // translated message, to onError.
                    override fun onFailure(call: Call, e: IOException) {
                        Log.e(" ", "get-tag-count-campaign ERROR = " + e.toString())
                        listener.onError(e.toString())
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        if (response.code == 200 && response.body != null) {
                            val responseString = response.body?.string()
                            Log.e(" ", "get-tag-count-campaign RESPONSE = $responseString")
                            if (responseString != null) {
                                listener.onResponse(responseString)
                            }
                        } else {
                            // Stays empty if the body is absent or reading it throws.
                            var errorResponseData = ""
                            try {
                                if (response.body != null) {
                                    errorResponseData = response.body!!.string()
                                }

                                Log.e(
                                    " ", "get-tag-count-campaign" +
                                            " Error_RESPONSE_DATA = $errorResponseData"
                                )
                            } catch (e: Exception) {
                                val errorString: String? = e.message

                                Log.e(" ", "get-tag-count-campaign Error_RESPONSE = $response")
                            }

                            // This callback runs on a background thread, so the handling is posted
                            // to the main looper. Unlike the other request paths in this document,
                            // no AlertDialogCustom dialog is dismissed here, and the listener is
                            // not told.
                            val mainThread = Handler(Looper.getMainLooper())
                            mainThread.post {
                                APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                    response.code,
                                    response.message,
                                    errorResponseData,
                                    context
                                )
                            }
                        }
                    }
                })
            } else {
                listener.onError(context.getString(R.string.no_internet_desc))
            }
        }
    }

    /**
     * onError receives either the raw IOException text or the no-internet string, and onResponse
     * receives the body of a 200 reply.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
