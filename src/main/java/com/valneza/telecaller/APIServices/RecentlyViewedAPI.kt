/*
 * Fetches the recently viewed records by posting an empty JSON object, with the stored bearer
 * token, to the recently-view endpoint under the stored login URL. A 200 reply goes to the
 * listener as raw text, and a transport failure as a message from APIErrorHandling, both on
 * OkHttp's callback thread. A non-200 reply or no connectivity dismisses the shared progress
 * dialog and shows an error via the main looper, without calling the listener.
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
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class RecentlyViewedAPI {

    /**
     * Filled only by the member getInstance, because the request method uses its context parameter
     * instead.
     */
    lateinit var context: Context

    fun getInstance(ctx: Context): RecentlyViewedAPI {
        context = ctx
        return RecentlyViewedAPI()
    }

    fun geRecentlyViewedRecords(
        context: Context,
        listener: VolleyResponseListener
    ) {

        val sharedPreferences = MySharedPreference.getInstance(context)

        var loginURL = sharedPreferences.getData("LOGIN_URL")
        val finalURL = "$loginURL/api/v1/recently-view"

        // The client has 100-second connect, write and read timeouts, connection retry on, and the
        // user-agent interceptor.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient().
            connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        // No fields are added, so the posted body is just {}.
        val jsonObject = JSONObject()

        val mediaType = "application/json".toMediaTypeOrNull()
        val body = jsonObject.toString().toRequestBody(mediaType)

        val request: Request = Request.Builder()
            .url(finalURL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sharedPreferences.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "recently-view REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(context)) {

            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val responseString: String = e.toString()
                    Log.e(" ", "recently-view ERROR = $responseString")
                    var message = APIErrorHandling.getErrorStringFromHttpErrorException(context, responseString)
                    listener.onError(message)

                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code == HttpURLConnection.HTTP_OK && response.body != null) {
                        // The 200 check above ensures a body exists, so !! holds. string() reads
                        // the whole body, giving the listener the complete text.
                        val responseData = response.body!!.string()
                        Log.e(" ", "recently-view RESPONSE = ${responseData}")
                        listener.onResponse(responseData)
                    } else {
                        var errorBody = ""
                        try {
                            // Captured before the post because the body can be read only once. A
                            // read failure leaves errorBody empty and logs the response line
                            // instead.
                            if (response.body != null) errorBody =
                                response.body!!.string()
                            Log.e(" ", "recently-view Error_RESPONSE_DATA = $errorBody")
                        } catch (e: Exception) {
                            val msg = e.message
                            Log.e(" ", "recently-view Error_RESPONSE = $response")
                        }
                        // Posted to the main looper because this callback runs on an OkHttp thread
                        // and the dialog calls belong on the UI thread.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post() {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                errorBody,
                                context
                            )
                        }
                    }
                }
            })
        } else {
            // This dismissal runs on the caller's thread, while the warning dialog is posted to
            // the main looper and appears afterwards.
            AlertDialogCustom.dismissDialog(context)
            val handler = Handler(Looper.getMainLooper())
            handler.post() {
                AlertDialogCustom.showDialog(
                    context,
                    context.getString(R.string.no_internet_title),
                    context.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

    /**
     * onError receives a translated failure message and onResponse the raw reply. Neither is
     * called for non-200 replies or when offline.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
