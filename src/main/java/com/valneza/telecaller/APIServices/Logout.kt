/*
 * Sends an authenticated POST with an empty JSON body to the logout endpoint under the base URL
 * saved in shared preferences, and reports back through VolleyResponseListener. logOutAPI builds
 * its own OkHttp client, checks connectivity and then enqueues the call. A 200 reply with a body
 * goes to onResponse, and a transport failure goes to onError as a translated message. Any other
 * status goes to APIErrorHandling on the UI thread without calling the listener, and when offline
 * no request is sent and a warning dialog is shown instead.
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

class Logout {
    fun getInstance(ctx: Context): Logout {
        context = ctx
    return Logout()
    }



    lateinit var context: Context

    /**
     * Both callbacks are called from an OkHttp worker thread, so an implementation that touches
     * views must switch to the UI thread itself.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
    fun logOutAPI(activity: Activity,
                              listener: VolleyResponseListener) {
        val context: Context = activity
        val MySingle = MySharedPreference.getInstance(context)
        var Url = MySingle.getData("LOGIN_URL")
        // The stored base is used exactly as saved, and "/api/v1/logout" is appended directly to
        // it.
        Url= "${Url}/api/v1/logout"

        // Each call builds a separate client with 100-second connect, write and read limits, retry
        // on connection failure and the user-agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()


        // The server receives "{}", so the session is identified only by the bearer token header
        // added below.
        var json = JSONObject()
        val JSON = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(Url).addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+MySingle.getData("LOGIN_TOKEN"))
            .post(body).build()
        Log.e(" ", "logout REQUEST = $Url")
        // If this check fails, nothing is enqueued and neither listener callback ever runs, so
        // callers must not wait for one.
        if (Utils.isNetworkAvailable(context)) {

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    val ERROR = error.toString()
                    Log.e(" ", "logout ERROR = $ERROR")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity , ERROR))
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only an exact 200 counts as success, so a 201 or 204 falls through to the
                    // error branch. The body can be consumed only once, which is why each branch
                    // reads it a single time.
                    if (response.code == 200 && response.body != null) {

                        val responseData = response.body!!.string()
                        Log.e(" ", "logout RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        var responseData = ""

                        // Reading the body can throw while streaming; responseData then stays
                        // empty and is still passed to the error handler.
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string()
                            }
                            Log.e(" ", "logout Error_RESPONSE_DATA = $responseData")
                        }catch (e: Exception){
                            val errorMessage = e.message

                            Log.e(" ", "logout Error_RESPONSE = $response")
                        }
                        // Dialog work has to run on the main thread, while this callback runs on
                        // an OkHttp worker thread.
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
