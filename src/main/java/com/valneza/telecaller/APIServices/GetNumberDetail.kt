/*
 * Looks up details for one phone number by posting it as JSON to the server's get-number-detail
 * endpoint, using the base URL and bearer token stored in shared preferences. getTrueNumberDetails
 * builds a new OkHttp client and sends the call asynchronously, but only when the network check
 * passes. A 200 reply with a body goes raw to the listener's onResponse. Any other status goes to
 * the shared error handler on the main thread, and a transport failure becomes a message for
 * onError. When offline, no request is made and a no-internet warning is shown instead.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Looper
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
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class GetNumberDetail {

    /**
     * Set by getInstance on the object it is called on; getTrueNumberDetails ignores it and uses
     * its own context parameter.
     */
    lateinit var context : Context

    /**
     * Stores ctx in this object's field, then returns a separate, newly constructed instance.
     */
    fun getInstance(ctx: Context): GetNumberDetail {
        context = ctx
        return GetNumberDetail()
    }

    /**
     * Per request at most one of these is called; neither is called on the non-200 path or when
     * offline.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    fun getTrueNumberDetails(context: Context, phoneNumber: String, listener: VolleyResponseListener) {
        val sp = MySharedPreference.getInstance(context)
        val loginUrl = sp.getData("LOGIN_URL")
        val url = "$loginUrl/api/v1/get-number-detail"

        // A fresh client is built for every call, and each timeout is 100 seconds, so a stalled
        // request can take well over a minute to reach onFailure.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val requestData = JSONObject()
        val restData = JSONObject()

        // Builds a body of the form {"rest_data":{"query":"<number>"}}; if a put fails, the trace
        // is printed and the request is still sent with whatever was added.
        try {
            restData.put("query", phoneNumber)
            requestData.put("rest_data",restData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBody = requestData.toString().toRequestBody("application/json".toMediaTypeOrNull())

        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+sp.getData("LOGIN_TOKEN").toString())
            .post(requestBody)
            .build()

        Log.e(" ", "get-number-detail REQUEST = "+requestData)

        // The call is only enqueued when Utils reports a network; enqueue returns at once, and
        // both callbacks below run on an OkHttp background thread.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // A body can be read only once, so it is read here and passed on as a raw
                    // string; the listener runs on the background thread and must switch threads
                    // itself before touching views.
                    if (response.code == 200 && response.body != null) {
                        response.body?.string()?.let {
                            Log.e(" ", "get-number-detail RESPONSE = "+it)
                            listener.onResponse(it)
                        }
                    } else {
                        // Stays empty if there is no body or reading it throws, and is then handed
                        // to the error handler as-is.
                        var responseData = ""
                        try {
                            if(response.body!=null){
                                responseData = response.body.let {
                                    it!!.string()
                                }
                            }
                            Log.e(" ", "get-number-detail Error_RESPONSE_DATA = " + responseData)
                        } catch (ex: java.lang.Exception) {
                            ex.message
                            Log.e(" ", "get-number-detail Error_RESPONSE = " + response)
                        }

                        // Dismissing the dialog and the error handling touch the UI, so they are
                        // posted to the main looper; the listener hears nothing on this path.
                        android.os.Handler(Looper.getMainLooper()).post(Runnable {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,responseData,context)
                        })

                    }
                }

                // Reached on connection errors, timeouts and cancellation; the exception text is
                // mapped to a message and sent to onError, without dismissing any dialog.
                override fun onFailure(call: Call, e: IOException) {
                    e.toString().let {
                        Log.e(" ", "get-number-detail ERROR = " + it)
                        var err = APIErrorHandling.getErrorStringFromHttpErrorException(context,it)
                        listener.onError(err)
                    }
                }
            })
        } else {
            // The dismiss runs on the calling thread, while the no-internet warning is posted to
            // the main looper; no request is sent and the listener is not called.
            AlertDialogCustom.dismissDialog(context)
            android.os.Handler(Looper.getMainLooper()).post(Runnable {
                AlertDialogCustom.showDialog(context,context.getString(R.string.no_internet_title) ,context.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")
            })
        }
    }

}
