package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Constant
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

import org.json.JSONObject

/**
 * Sends a mail request (send-email), such as cancelling a scheduled mail.
 */
class SendEmailAPI {

    lateinit var context: Context

    fun getInstance(ctx: Context): SendEmailAPI {
        context = ctx
        return SendEmailAPI()
    }

    /**
     * Posts {"rest_data": paramValues}; the answer carries status, mail_status and record_id.
     */
    fun getSendEmailAPI(activity: Activity, paramValues: Map<String, Any?>, listener: VolleyResponseListener) {
        val preference = MySharedPreference.getInstance(activity)
        val url = "${preference.getData("LOGIN_URL")}/api/v1/${Constant.API_URL_SEND_EMAIL}"

        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val objectPayload = JSONObject()
        // paramValues become the fields of rest_data as given; EmailComposeActivity.sendEmail
        // builds them.
        objectPayload.put("rest_data", JSONObject(paramValues))

        val request: Request = Request.Builder().url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + preference.getData("LOGIN_TOKEN"))
            .post(objectPayload.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()

        Log.e("send-email", " REQUEST = $objectPayload")

        if (Utils.isNetworkAvailable(activity)) {
            // Both listener methods are called on an OkHttp worker thread, so callers switch to
            // the UI thread themselves.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("send-email", " ERROR = $e")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, e.toString()))
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read once, before the status check; it is "" when there is no
                    // body.
                    val responseBody = response.body?.string() ?: ""
                    // Only exactly 200 reaches onResponse; the status inside the JSON is left to
                    // the caller.
                    if (response.code == 200) {
                        Log.e("send-email", " RESPONSE = $responseBody")
                        listener.onResponse(responseBody)
                    } else {
                        activity.runOnUiThread {
                            // Closes the caller's progress dialog before the error is shown.
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, responseBody, activity
                            )
                        }
                    }
                }
            })
        } else {
            // Offline, the caller's progress dialog is closed and a warning is shown; the listener
            // is never called.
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
        fun onError(message: String)

        fun onResponse(response: String)
    }
}
