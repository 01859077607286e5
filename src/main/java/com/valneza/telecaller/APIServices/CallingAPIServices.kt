/*
 * Asks the server to start a call through its asterisk connector. callingIntegratedAPIS posts a
 * JSON body with the selected IVR, the stored mobile number as source extension, the destination
 * number, and the related module and record id. Server URL, phone number and token come from
 * MySharedPreference, and OkHttp runs the request asynchronously. A 200 reply with a body goes to
 * VolleyResponseListener.onResponse and a transport failure goes to onError, both on OkHttp's
 * worker thread. Any other status closes the AlertDialogCustom dialog and reports the error on the
 * main thread. A missing connection closes the dialog and posts a no-internet warning dialog to
 * the main thread.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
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
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class CallingAPIServices {

    lateinit var context: Context
    /**
     * Stores ctx on this object and returns a separate new instance.
     */
    fun getInstance(ctx: Context): CallingAPIServices {
        this.context = ctx
        return CallingAPIServices()
    }
    fun callingIntegratedAPIS(
        context: Context, ReceiverNumber: String, CallingServiceSelected: String, moduleName: String, RecordID: String, listener: VolleyResponseListener
    ) {
        val mySharedPreference = MySharedPreference.getInstance(context)
        val senderNumber = mySharedPreference.getData("LOGIN_PHONE_MOBILE")
        val serverURL = mySharedPreference.getData("LOGIN_URL")
        val url = "$serverURL/api/v1/asterisk-connector/initiate-call"

        // A new client is built on each call, with 100-second connect, write and read timeouts,
        // retry on connection failure, and the User-Agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val restData = JSONObject()
        // If any put throws, the catch only logs, and the request is still sent with whatever
        // fields were added before the failure.
        try {
            restData.put("ivr_name", CallingServiceSelected)
            // source_ext is the user's own stored mobile number, and destination is the number
            // being called.
            restData.put("source_ext", senderNumber)
            restData.put("destination", ReceiverNumber)

            restData.put("module_name", moduleName)
            restData.put("record_id", RecordID)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val mediaType = "application/json".toMediaTypeOrNull()
        val body: RequestBody = restData.toString().toRequestBody(mediaType)

        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"))
            .post(body)

        val request: Request = requestBuilder.build()
        Log.e(" ", "asterisk-connector/initiate-call REQUEST = $restData")
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorMsg = e.toString()
                    Log.e(" ", "asterisk-connector/initiate-call ERROR = $errorMsg")
                    val error = APIErrorHandling.getErrorStringFromHttpErrorException(context, errorMsg)
                    // Only the listener is told on this path. It runs on the worker thread, and
                    // this path does not dismiss the dialog.
                    listener.onError(error)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200 && null != response.body) {
                        // string() consumes the body, so it is read once and passed on as raw
                        // text.
                        val responseData = response.body!!.string()
                        Log.e(" ", "asterisk-connector/initiate-call RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        // Empty when the body is missing or cannot be read. The listener is not
                        // called for non-200 replies.
                        var failureResponse = ""
                        try {
                            if (null != response.body) {
                                failureResponse = response.body!!.string()
                            }
                            Log.e(
                                " ",
                                "asterisk-connector/initiate-call Error_RESPONSE_DATA = $failureResponse"
                            )
                        } catch (e: Exception) {
                            val error = e.message
                            Log.e(
                                " ", "asterisk-connector/initiate-call Error_RESPONSE = $response"
                            )
                        }
                        // Dismissing the dialog and handling the error both touch the UI, so they
                        // are posted to the main looper.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                failureResponse, context
                            )
                        })
                    }
                }
            })
        } else {
            // This dismiss runs on the calling thread; only the warning dialog below is posted to
            // the main looper.
            AlertDialogCustom.dismissDialog(context)
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                AlertDialogCustom.showDialog(
                    context,
                    context.getString(R.string.no_internet_title),
                    context.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
