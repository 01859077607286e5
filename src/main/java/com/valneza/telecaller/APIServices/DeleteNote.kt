/*
 * Asks the server to delete a note attachment by POSTing a JSON payload with entryPoint,
 * delete_attacment and flag to index.php under the stored login URL. deleteNote builds a client
 * and sends the request asynchronously, then reports the outcome in one of three ways. On HTTP 200
 * the listener gets the raw body. On a transport failure the listener gets an error string. On any
 * other status the progress dialog is dismissed and the shared non-200 handler runs on the UI
 * thread. With no network, a warning dialog is shown instead of sending.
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
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class DeleteNote {

    /**
     * Written only by getInstance; deleteNote never reads it and takes an Activity parameter
     * instead.
     */
    lateinit var context: Context

    /**
     * Stores ctx on the instance it is called on, then returns a separate new DeleteNote.
     */
    fun getInstance(ctx: Context): DeleteNote {
        context = ctx
        return DeleteNote()
    }

    /**
     * Needs an Activity rather than a plain Context because the error and no-network dialogs are
     * shown through runOnUiThread.
     */
    fun deleteNote(activity: Activity, record_id: String, listener: VolleyResponseListener) {

        val preference = MySharedPreference.getInstance(activity)

        val url = "${preference.getData("LOGIN_URL")}/index.php?"

        // A new client is built on every call, with 100-second timeouts, retry on connection
        // failure and the user-agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val objectPayload = JSONObject()

        try {
            // The server action is chosen by the body rather than the path: entryPoint selects the
            // handler and flag the operation, with record_id sent under the delete_attacment key
            // as spelled.
            objectPayload.put("entryPoint","sg_deletenote")
            objectPayload.put("delete_attacment",record_id)
            objectPayload.put("flag","delete_note")

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body: RequestBody = objectPayload.toString().toRequestBody(JSON)

        val request: Request = Request.Builder().url(url).addHeader(
            "Content-Type",
            "application/json"
        ).addHeader(
            "Accept",
            "application/json"
        ).addHeader(
            "Authorization",
            "Bearer " + preference.getData("LOGIN_TOKEN")
        ).post(body).build()

        Log.e("Delete attachment "," REQUEST = $objectPayload")

        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                // Runs on OkHttp's thread; unlike the non-200 path, no dialog is dismissed here,
                // and the listener gets the mapped message on that same thread.
                override fun onFailure(call: Call, e: IOException) {
                    val error = e.toString()
                    Log.e("Delete attachment ", " ERROR = $error")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            error
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {


                    // Only status 200 with a body counts as success; the listener then gets the
                    // raw body on the callback thread.
                    if (response.code == 200 && response.body != null) {
                        val responseBody = response.body!!.string()
                        Log.e("Delete attachment ", " RESPONSE = $responseBody")
                        listener.onResponse(responseBody)
                    } else {

                        // For any other status the listener is never called; the code, reason
                        // phrase and body text go to the shared non-200 handler instead.
                        var errorResp = ""
                        try {

                            // A body can be consumed only once. If reading it throws, errorResp
                            // keeps its initial value and the handler still runs.
                            if (response.body != null) {
                                errorResp = response.body!!.string()
                            }

                            Log.e(" Delete attachment", " Error_RESPONSE_DATA = $errorResp")
                        } catch (e: java.lang.Exception) {
                            val message = e.message
                            Log.e("Delete attachment ", " Error_RESPONSE = $response")
                        }


                        val context = activity
                        // Dialogs must be touched on the UI thread, so the progress dialog is
                        // closed before the error handling presents its own result.
                        context.runOnUiThread { 
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, errorResp, context
                            )
                        }

                    }
                }
            })
        } else {
            val context = activity
            // Offline, no request is made and the listener is not called; the progress dialog is
            // closed and a warning dialog is shown.
            context.runOnUiThread {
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

    /**
     * In this class onError fires only for transport failures, and onResponse only for a 200 reply
     * with a body.
     */
    interface VolleyResponseListener {
        fun onResponse(response: String)

        fun onError(message: String)
    }
}
