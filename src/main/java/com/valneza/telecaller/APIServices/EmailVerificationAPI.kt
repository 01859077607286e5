/*
 * Sends an email address to the server's email-verify endpoint and returns the raw JSON reply to a
 * VolleyResponseListener. emailVerification reads the base URL and bearer token from
 * MySharedPreference and wraps the address in a rest_data object. It posts the request
 * asynchronously with an OkHttp client taken from SSLCertificateChecker. A 200 reply goes straight
 * to the listener from the OkHttp thread. Other replies and offline checks switch to the
 * activity's UI thread to dismiss the progress dialog and show an error.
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

class EmailVerificationAPI {

    /**
     * emailVerification never reads this field; it uses a local context taken from its activity
     * argument.
     */
    lateinit var context: Context

    fun getInstance(ctx: Context): EmailVerificationAPI {
        context = ctx
        return EmailVerificationAPI()
    }

    /**
     * An Activity is required, not just a Context, because the UI work in the error paths runs
     * through runOnUiThread.
     */
    fun emailVerification(
        activity: Activity, email_id: String, listener: VolleyResponseListener
    ) {

        val context: Context = activity
        val mySharedPreference =
            MySharedPreference.getInstance(context)
        val login_url: String = mySharedPreference.getData("LOGIN_URL")

        val url = "$login_url/api/v1/email-verify"

        // The builder from createOkHttpClient gets the same 100-second timeouts, retry flag and
        // interceptor used by the other API calls.
        val client: OkHttpClient = SSLCertificateChecker
            .createOkHttpClient()
            .connectTimeout(
                100,
                TimeUnit.SECONDS
            )
            .writeTimeout(
                100,
                TimeUnit.SECONDS
            )
            .readTimeout(
                100,
                TimeUnit.SECONDS
            )
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        // BODY PART
        var jsonObject = JSONObject()
        val jsonObjectInsideRestData = JSONObject()
        try {
            jsonObjectInsideRestData.put(
                "check_email", email_id
            )
////             ADDING ABOVE JSON OBJECT TO ANOTHER OBJECT
            jsonObject.put("rest_data", jsonObjectInsideRestData)
        } catch (e: JSONException) {
            // A JSONException is only printed, and the request is still sent with whatever was
            // built up to that point.
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()

        val body = jsonObject.toString().toRequestBody(JSON);

        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader(
                "Accept",
                "application/json"
            )
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(body)
            .build()

        Log.e(" ", "email-verify REQUEST = $jsonObject")
        // With no network the request is skipped and neither listener method runs.
        if (Utils.isNetworkAvailable(
                context
            )
        ) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    var errorMessage = e.toString()
                    Log.e(" ", "email-verify ERROR = $errorMessage")
                    // This runs on an OkHttp worker thread, so a listener that updates views must
                    // switch threads itself.
                    listener!!.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            errorMessage)
                    )
                }

                override fun onResponse(
                    call: Call,
                    response: Response
                ) {
                    // Success needs both status 200 and a non-null body, and the body is read
                    // exactly once.
                    if (response.code == 200 && response.body != null) {
                        var message = response.body!!.string()
                        Log.e(
                            " ",
                            "email-verify RESPONSE = $message"
                        )
                        listener!!.onResponse(message)
                    } else {
                        // Unlike the success path, a non-200 reply never reaches the listener.
                        // Only the shared status handler sees the body text, which is "" if it is
                        // missing or can't be read.
                        var responseBody: String = ""
                        try {
                            if (response.body != null) {
                                responseBody = response.body!!.string()
                            }
                            Log.e(
                                " ",
                                "email-verify Error_RESPONSE_DATA = $responseBody"
                            )
                        } catch (e: Exception) {
                            e.message
                            Log.e(
                                " ",
                                "email-verify Error_RESPONSE = $response"
                            )
                        }
                        val finalResponseBody: String = responseBody
                        // The status code and message are read inside the UI block; the body text
                        // was already read above, because it can't be read a second time.
                        activity.runOnUiThread(Runnable {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                finalResponseBody,
                                activity
                            )

                        })

                    }
                }
            })
        } else {
            // The warning dialog replaces any progress dialog that is still showing.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context, activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }

    }

    /**
     * Both callbacks take non-null strings. onResponse runs only for a 200 reply, and onError only
     * for a transport failure.
     */
    interface VolleyResponseListener {
        fun onResponse(
            Response: String
        )

        fun onError(message: String)
    }

}
