/*
 * Sends a campaign test request: startCampaignTest wraps the given map as rest_data in a JSON body
 * and POSTs it to the test-campaign endpoint with the stored bearer token. Unlike the other
 * request classes here, the client comes straight from OkHttpClient.Builder rather than
 * SSLCertificateChecker. A 200 reply's text goes to VolleyResponseListener.onResponse and a
 * transport failure's raw exception text goes to onError, both on OkHttp's worker thread. Other
 * status codes go to APIErrorHandling on the main thread. The companion object keeps one lazily
 * created shared instance.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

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

class CampaignTest {
    /**
     * Written only by the constructors and by getInstance; startCampaignTest uses its own context
     * parameter instead.
     */
    private var context: Context? = null
    /**
     * Member variant: it sets this object's context and returns a fresh instance, not the
     * companion's shared one.
     */
    fun getInstance(ctx: Context): CampaignTest {
        context = ctx
        return CampaignTest()
    }

    /**
     * Used by the companion factory, so the shared instance keeps the context from the first call.
     */
    private constructor(context: Context) : this() {
        this.context = context
    }

    constructor()

    fun startCampaignTest(
        context: Context,
        list: Map<String, Any>,
        listener: VolleyResponseListener,
    ) {
        val mySharedPreference = MySharedPreference.getInstance(context)
        val serverURL = mySharedPreference.getData("LOGIN_URL")
        val url = "$serverURL/api/v2/test-campaign"

        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val restData = JSONObject()
        val jsonObject = JSONObject(list)
        // An empty map returns with no request and no listener call. A map such as "id" to 5 is
        // sent as {"rest_data":{"id":5}}.
        if (list.size > 0) {
            restData.put("rest_data", jsonObject)
        } else {
            return
        }
        Log.e(" ", "test-campaign REQUEST = $restData")

        val mediaType = "application/json".toMediaTypeOrNull()
        val body = restData.toString().toRequestBody(mediaType)

        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(body)

        val request: Request = requestBuilder.build()
        // Without a network connection nothing is sent and neither listener method runs.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorMsg = e.toString()
                    Log.e(" ", "test-campaign ERROR = $errorMsg")
                    // Passes the exception's toString text unchanged, without the APIErrorHandling
                    // translation the other request classes apply.
                    listener.onError(errorMsg)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200 && null != response.body) {
                        val responseData = response.body?.string()
                        Log.e(" ", "test-campaign RESPONSE = $responseData")
                        // string() returns a non-null String, so every 200 reply with a body
                        // reaches onResponse.
                        if (responseData != null) {
                            listener.onResponse(responseData)
                        }
                    } else {
                        // Stays empty when the body is missing or unreadable. The listener is not
                        // called for non-200 replies.
                        var failureResponse = ""
                        try {
                            if (null != response.body) {
                                failureResponse = response.body!!.string()
                            }
                            Log.e(
                                " ", "test-campaign Error_RESPONSE_DATA = $failureResponse"
                            )
                        } catch (e: Exception) {
                            val error = e.message
                            Log.e(
                                " ", "test-campaign Error_RESPONSE = $response"
                            )
                        }
                        val handler = Handler(Looper.getMainLooper())
                        // Here context is the non-null method parameter, which shadows the
                        // nullable field.
                        handler.post(Runnable {
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                failureResponse, context
                            )
                        })
                    }
                }
            })
        }
    }

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    // Lazily created shared instance
    companion object {
        /**
         * Volatile together with the second null check inside synchronized lets racing threads
         * create at most one instance. Later calls ignore their context argument.
         */
        @Volatile
        private var mInstance: CampaignTest? = null
        fun getInstance(context: Context): CampaignTest {
            return mInstance ?: synchronized(this) {
                mInstance ?: CampaignTest(context).also { mInstance = it }
            }
        }
    }
}
