/*
 * Fetches the module list by posting an empty JSON body with the stored bearer token to the
 * module-list endpoint under the saved base URL, and passes the raw reply to a
 * VolleyResponseListener. getModulesList builds a dedicated client, checks connectivity and then
 * enqueues the call. A 200 with a body reaches onResponse, and a transport failure reaches onError
 * after APIErrorHandling translates it. Other statuses are handled by APIErrorHandling on the UI
 * thread with no listener call, and when offline only a warning dialog appears.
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
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class MobileModules {
    fun getInstance(ctx: Context): MobileModules {
        context = ctx
        return MobileModules()
    }


    lateinit var context: Context

    /**
     * onResponse receives the raw body text. Both callbacks run on an OkHttp worker thread, so
     * callers must move any view work to the UI thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    fun getModulesList(
        activity: Activity,
        listener: VolleyResponseListener
    ) {
        val context: Context = activity
        val MySingle = MySharedPreference.getInstance(context)
        var Url = MySingle.getData("LOGIN_URL")
        // The saved base is used as stored, with "/api/v1/module-list" appended directly.
        Url = "${Url}/api/v1/module-list"

        // Each call gets its own client with 100-second connect, write and read limits, retry on
        // connection failure and the user-agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()


        // The body is "{}", so the request relies only on the Authorization header to identify the
        // user.
        var json = JSONObject()
        val JSON = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(Url).addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + MySingle.getData("LOGIN_TOKEN"))
            .post(body).build()
        Log.e(" ", "module-list REQUEST = $Url")
        // When the check fails, nothing is sent and the listener is never called.
        if (Utils.isNetworkAvailable(context)) {

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    val ERROR = error.toString()
                    Log.e(" ", "module-list ERROR = $ERROR")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            ERROR
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                     // Logs the Response object's summary (protocol, code, message, URL) before
                     // the body is read.
                     Log.e(" ", "module-list RESPONSE = $response")
                    // Only an exact 200 with a body is passed to the listener; for example, a 204
                    // goes to the error branch.
                    if (response.code == 200 && response.body != null) {

                        val responseData = response.body!!.string()
                        Log.e(" ", "module-list RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        var responseData = ""

                        // The body can be consumed only once; if reading it throws, responseData
                        // stays empty and is still handed to the error handler.
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string()
                            }
                            Log.e(" ", "module-list Error_RESPONSE_DATA = $responseData")
                        }catch (e: Exception){
                            val errorMessage = e.message

                            Log.e(" ", "module-list Error_RESPONSE = $response")
                        }
                        // Dialogs need the main thread, while this callback runs on an OkHttp
                        // worker thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code ,response.message, responseData, context)
                        }
                    }
                }
            })
        } else {
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context,
                    activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }
}
