/*
 * Posts a module name and record id to the sub-layout endpoint and returns the raw reply through a
 * listener. getSubpanel takes the base URL and bearer token from MySharedPreference, wraps both
 * values in a rest_data object and enqueues the call on a fresh OkHttp client. Replies with status
 * 200 and a body go to listener.onResponse and I/O failures to listener.onError, both on OkHttp's
 * worker thread. Other status codes and a missing connection are handled with dialogs on the UI
 * thread and never reach the listener.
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
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class SubPanel {
    lateinit var context: Context

    /**
     * Both methods are called from OkHttp's worker thread, not the main thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * ctx is stored on the receiver, while the returned object is a separate new instance.
     */
    fun getInstance(ctx: Context): SubPanel {
        context = ctx
        return SubPanel()
    }

    fun getSubpanel(
        activity: Activity,
        module_name: String,
        id: String,
        listener: VolleyResponseListener,
    ) {

        val mySharedPreference = MySharedPreference.getInstance(activity)
        val url = mySharedPreference.getData("LOGIN_URL") + "/api/v1/sub-layout"

        // Each call builds its own client with 100-second timeouts, connection retry and
        // UserAgentInterceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        var jsonParam = JSONObject()
        var jsonData = JSONObject()
        try {

            jsonData.put("module_name", module_name)
            jsonData.put("id", id)

            // If a put throws JSONException, rest_data is never attached and the body sent is an
            // empty object.
            jsonParam.put("rest_data", jsonData)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body = jsonParam.toString().toRequestBody(JSON)

        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        android.util.Log.e(" ", "sub-layout REQUEST = $jsonParam")

        // Offline, nothing is sent and the listener is not called; a warning dialog replaces any
        // open one instead.
        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorString = e.toString()

                    Log.e(" ", "sub-layout ERROR = " + errorString)

                    val message = APIErrorHandling.getErrorStringFromHttpErrorException(activity, errorString)
                    listener.onError(message)
                }

                override fun onResponse(call: Call, response: Response) {

                    if (response.code == 200 && response.body != null) {
                        // The body can be consumed only once, so its text is kept for both the log
                        // line and the listener.
                        var responseString : String? = response.body?.string()

                        if(responseString!= null){
                            android.util.Log.e(" ", "sub-layout RESPONSE = " + responseString)

                            listener.onResponse(responseString)
                        }
                    } else {
                        // Non-200 replies skip the listener; the error body, status code and
                        // message are passed to APIErrorHandling on the UI thread after any open
                        // dialog is dismissed.
                        var errorResponse = ""
                        try {
                            if (response.body != null) {
                                errorResponse = response.body!!.string()
                            }
                            android.util.Log.e(" ", "sub-layout Error_RESPONSE_DATA = " + errorResponse)
                        } catch (e2: Exception) {
                            e2.message
                            android.util.Log.e(" ", "sub-layout Error_RESPONSE = " + response)
                        }

                        activity.runOnUiThread(Runnable {
                            AlertDialogCustom.dismissDialog(activity)

                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message,errorResponse,activity)
                        })
                    }
                }
            })
        } else {
            activity.runOnUiThread(Runnable {
                AlertDialogCustom.dismissDialog(activity)

                AlertDialogCustom.showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")

            })
        }
    }

}
