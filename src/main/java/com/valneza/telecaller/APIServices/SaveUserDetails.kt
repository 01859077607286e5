package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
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
 * Saves the logged-in user's details and preferences (save-user); the answer's entry_list carries
 * the user's settings back.
 */
class SaveUserDetails {

    lateinit var context: Context

    fun getInstance(ctx: Context): SaveUserDetails {
        context = ctx
        return SaveUserDetails()
    }

    /**
     * Posts {"rest_data": parameters}. Without an Activity, failures reach the listener instead of
     * a dialog.
     */
    fun saveUserDetails(context: Context, parameters: Map<String, Any?>, listener: VolleyResponseListener) {
        val preference = MySharedPreference.getInstance(context)
        val url = "${preference.getData("LOGIN_URL")}/api/v1/${Constant.API_URL_SAVE_USER}"

        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val objectPayload = JSONObject()
        // parameters become the fields of rest_data directly, with no module_name or id wrapper.
        objectPayload.put("rest_data", JSONObject(parameters))

        val request: Request = Request.Builder().url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + preference.getData("LOGIN_TOKEN"))
            .post(objectPayload.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()

        Log.e("save-user", " REQUEST = $objectPayload")

        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("save-user", " ERROR = $e")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(context, e.toString()))
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read once, before the status check, so each branch sees the same
                    // text. It is "" when there is no body.
                    val responseBody = response.body?.string() ?: ""
                    if (response.code == 200) {
                        Log.e("save-user", " RESPONSE = $responseBody")
                        listener.onResponse(responseBody)
                    } else if (context is Activity) {
                        // A plain Context has no runOnUiThread, so the dialog work is posted to
                        // the main looper from the OkHttp thread.
                        Handler(Looper.getMainLooper()).post {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, responseBody, context
                            )
                        }
                    } else {
                        // For a non-Activity context the listener gets "<code> <message>", e.g.
                        // "500 Internal Server Error". It is called on the OkHttp thread.
                        listener.onError(response.code.toString() + " " + response.message)
                    }
                }
            })
        } else if (context is Activity) {
            context.runOnUiThread {
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context,
                    context.getString(R.string.no_internet_title),
                    context.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        } else {
            // Offline without an Activity, onError is called at once on the caller's thread with
            // the no-internet text.
            listener.onError(context.getString(R.string.no_internet_desc))
        }
    }

    interface VolleyResponseListener {
        fun onResponse(response: String)

        fun onError(message: String)
    }
}
