/*
 * Sends a caller-supplied map as JSON to the recurring-activity endpoint of the stored login
 * server and reports the result through VolleyResponseListener. The base URL and bearer token are
 * both read from MySharedPreference, so they must already be stored before recurringActivity is
 * called. Transport failures and 200 replies go straight to the listener on OkHttp's worker
 * thread. Any other status dismisses the progress dialog and is passed to APIErrorHandling on the
 * UI thread.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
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
import org.json.JSONObject

class RecurringActivityAPI {

    lateinit var context: Context
    /**
     * Sets context on the instance it is called on, but returns a separate new instance;
     * recurringActivity takes its Activity from its own parameter, not from context.
     */
    fun getInstance(ctx: Context) : RecurringActivityAPI {
        context = ctx
        return RecurringActivityAPI()
    }

    /**
     * onError receives the message already mapped by APIErrorHandling, and onResponse receives the
     * raw body of a 200 reply. Both run on OkHttp's dispatcher thread, so any view work inside
     * them must be posted to the main thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    fun recurringActivity(
        activity: Activity,
        rest_data: MutableMap<String, Any>,
        listener: RecurringActivityAPI.VolleyResponseListener
    ) {

        val my_shared_preferences = MySharedPreference.getInstance(activity)
        val download_url =  my_shared_preferences.getData("LOGIN_URL")+"/api/v1/recurring-activity"

        // The map itself becomes the whole request body, with no rest_data wrapper, unlike the
        // other endpoints in this package.
        val rest_data_map = JSONObject(rest_data)

        // A new client is built on every call from the SSLCertificateChecker builder, with
        // 100-second connect, write and read timeouts and UserAgentInterceptor added.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).addInterceptor(UserAgentInterceptor(activity))
            .build()

        val JSON = "application/json".toMediaTypeOrNull()
        val body: RequestBody = rest_data_map.toString().toRequestBody(JSON)

        val request = Request.Builder()
            .url(download_url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+my_shared_preferences.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "recurring-activity REQUEST = "+download_url + " \n "+rest_data_map)


        // When no network is reported, no request is sent and neither listener method is called.
        if(Utils.isNetworkAvailable(activity)) {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {


                    val error_message = e.toString()
                    Log.e(" ", "recurring-activity ERROR = " + error_message)
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(activity,
                        error_message
                    )
                    )

                }

                override fun onResponse(call: Call, response: Response) {

                    // string() consumes the response stream, so the body is read exactly once,
                    // here, and then passed on.
                    if(response.code == 200 && response.body != null){
                        val apiResponse = response.body?.string()

                        if (apiResponse != null) {
                            Log.e(" ", "recurring-activity RESPONSE = "+apiResponse)
                            listener.onResponse(apiResponse.toString())
                        }

                    } else {

                        // This stays empty if there is no body or reading it throws, so the error
                        // handler always receives a non-null string.
                        var errorResponse = ""
                        try {

                            if (response.body != null) {
                                errorResponse = response.body!!.string()
                            }
                            Log.e(" ", "recurring-activity Error_RESPONSE_DATA = "+errorResponse)

                        } catch (e: Exception) {
                            val error_message = e.message
                            Log.e(" ", "recurring-activity Error_RESPONSE = "+response)

                        }

                        // Dismissing the dialog and showing the error both touch views, which is
                        // why this hops to the UI thread. The listener is not notified on this
                        // path.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)

                            APIErrorHandling
                                .handleNetworkResponseWithout200StatusCode(
                                    response.code,
                                    response.message,
                                    errorResponse,
                                    activity
                                )

                        }

                    }
                }
            })
        }
    }
}
