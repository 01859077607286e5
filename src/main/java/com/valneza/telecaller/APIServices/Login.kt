package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Constant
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

/**
 * Signs in to the CRM at the address the user typed; no token is sent, the answer carries one.
 */
class Login {
    fun getInstance(ctx: Context): Login {
        context = ctx
        return Login()
    }

    lateinit var context: Context

    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    /**
     * Posts {"rest_data":{"user_name","password"}} to <loginUrl>/api/v1/login. The raw body of a 200
     * reply goes to the listener; other status codes and the offline case are shown here.
     */
    fun loginAPI(activity: Activity, loginUrl: String, userName: String, password: String,
                 listener: VolleyResponseListener) {
        // The activity stands in wherever a Context is needed, including the interceptor and the
        // dialogs.
        val context: Context = activity
        // The base address comes from the caller rather than the stored LOGIN_URL. KEY_API_V1 and
        // API_URL_LOGIN are appended as they are, so loginUrl must not end in a stray slash the
        // constants also carry.
        val Url = loginUrl + Constant.KEY_API_V1 + Constant.API_URL_LOGIN

        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val restData = JSONObject()
        restData.put("user_name", userName)
        restData.put("password", password)
        val json = JSONObject()
        json.put("rest_data", restData)
        val JSON = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(JSON)
        // No Authorization header is sent, because this call is the one whose answer carries the
        // token.
        val request: Request = Request.Builder()
            .url(Url).addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .post(body).build()
        // Only the URL is logged; the payload holds the password.
        Log.e(" ", "login REQUEST = $Url")
        if (Utils.isNetworkAvailable(context)) {

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    val ERROR = error.toString()
                    Log.e(" ", "login ERROR = $ERROR")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, ERROR))
                }

                override fun onResponse(call: Call, response: Response) {
                    // Success needs both a 200 and a body. A 200 with no body takes the error
                    // branch with empty data.
                    if (response.code == 200 && response.body != null) {
                        val responseData = response.body!!.string()
                        Log.e(" ", "login RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        var responseData = ""
                        // Reading the error body can throw. In that case responseData stays "" and
                        // the handler still gets the code and message.
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string()
                            }
                            Log.e(" ", "login Error_RESPONSE_DATA = $responseData")
                        } catch (e: Exception) {
                            Log.e(" ", "login Error_RESPONSE = $response")
                        }
                        // The callback runs on an OkHttp thread, so the dialog work is posted to
                        // the UI thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, responseData, context)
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
