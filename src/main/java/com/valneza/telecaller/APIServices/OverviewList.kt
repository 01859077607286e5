/*
 * Posts a caller-supplied map, wrapped as "rest_data", to the entry-list endpoint under the stored
 * login URL and passes the raw reply text to a listener. The companion getInstance creates the
 * shared instance with its context field filled, and getOverviewList reads that field for the
 * network check and error handling, so it should be called on that instance. Success and transport
 * failure reach the listener on OkHttp's callback thread, while non-200 replies go to
 * APIErrorHandling on the main thread instead.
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
import java.net.HttpURLConnection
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

class OverviewList {

    /**
     * Read with !! inside getOverviewList; it stays null on instances made with the public
     * constructor.
     */
    private var context: Context? = null
    constructor()
    private constructor(ctx: Context) : this() {
        context = ctx
    }

    fun getInstance(ctx: Context): OverviewList {
        context = ctx
        return OverviewList()
    }

    /**
     * An empty map sends nothing and calls no listener method. Otherwise a map such as page=1
     * becomes the body {"rest_data":{"page":1}}, posted with the stored LOGIN_TOKEN as a bearer
     * token.
     */
    @Throws(JSONException::class)
    fun getOverviewList(
        context: Context,
        list: Map<String, Any>,
        listener: VolleyResponseListener
    ) {
        val sharedPreferences = MySharedPreference.getInstance(context)

        val loginURL = sharedPreferences.getData("LOGIN_URL")
        val finalURL = "$loginURL/api/v1/getentry-list-new"
        Log.e(" ", "getentry-list-new finalURL = $finalURL")

        // A new client is built on every call, with 100-second connect, write and read timeouts
        // and UserAgentInterceptor added.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        Log.e(" ", "getentry-list-new list = $list")

        val jsonObject = JSONObject()
        val jsonObjectDetails = JSONObject(list)
        if (list.isNotEmpty()) {
            jsonObject.put("rest_data", jsonObjectDetails)
            Log.e(" ", "getentry-list-new REQUEST = $jsonObject")
            val mediaType = "application/json".toMediaTypeOrNull()
            val body = jsonObject.toString().toRequestBody(mediaType)
            val request: Request = Request.Builder()
                .url(finalURL)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + sharedPreferences.getData("LOGIN_TOKEN"))
                .post(body)
                .build()

            // Uses the context field rather than the parameter; when the field is null this throws
            // before any request is sent. When the network is unavailable nothing is sent and the
            // listener's onError is called.
            if (Utils.isNetworkAvailable(context!!)) {
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        val responseString: String = e.toString()
                        Log.e(" ", "getentry-list-new ERROR = $responseString")
                        listener.onError(responseString)

                    }

                    override fun onResponse(call: Call, response: Response) {
                        // Success needs exactly status 200 and a body, so any other 2xx status
                        // takes the error branch.
                        if (response.code == HttpURLConnection.HTTP_OK && response.body != null) {
                            val responseData = response.body?.string()
                            Log.e(" ", "getentry-list-new RESPONSE = ${responseData}")
                            if (responseData != null) {
                                // This runs on OkHttp's callback thread, so listeners that touch
                                // views must switch to the main thread themselves.
                                listener.onResponse(responseData)
                            }
                        } else {
                            var errorBody = ""
                            try {
                                // The body can be read only once, so it is captured here before
                                // the main-thread post. If reading fails, errorBody stays empty.
                                if (response.body != null) errorBody =
                                    response.body!!.string()
                                Log.e(
                                    " ",
                                    "getentry-list-new Error_RESPONSE_DATA = $errorBody"
                                )
                            } catch (e: Exception) {
                                val msg = e.message
                                Log.e(" ", "getentry-list-new Error_RESPONSE = $response")
                            }
                            // Error handling is posted to the main looper, and the listener is
                            // never told about a non-200 reply.
                            val handler = Handler(Looper.getMainLooper())
                            handler.post {
                                APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                    response.code,
                                    response.message,
                                    errorBody,
                                    context!!
                                )
                            }
                        }
                    }

                })
            } else {
                // Unlike the callback paths, this onError runs synchronously on the caller's
                // thread.
                listener.onError(context.getString(R.string.no_internet_desc))
            }
        }
    }

    /**
     * Receives either the reply text or an error text, which is the exception string from
     * onFailure or the no-internet message.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    companion object {
        @Volatile
        private var mInstance: OverviewList? = null
        /**
         * Double-checked locking on the volatile field means concurrent first calls create one
         * instance. Later calls return that instance and ignore the context they pass.
         */
        fun getInstance(context: Context): OverviewList {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) mInstance = OverviewList(context)
                }
            }
            return mInstance!!
        }
    }
}
