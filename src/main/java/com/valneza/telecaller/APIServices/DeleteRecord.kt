/*
 * Deletes a record of a given module by POSTing {"rest_data":{"module_name":...,"id":...}} to the
 * setentry-delete endpoint under the stored login URL, with the stored bearer token. deleteRecord
 * builds a client, enqueues the request and returns immediately. A 200 reply with a body goes to
 * the listener raw, and a transport failure goes to the listener as a mapped message. Any other
 * status is passed to the shared non-200 handler on the main looper after the progress dialog is
 * closed. Offline, a warning dialog is shown instead.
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

class DeleteRecord {

    /**
     * Written only by getInstance; inside deleteRecord, the context parameter shadows this field.
     */
    lateinit var context: Context

    /**
     * Stores ctx on the instance it is called on, then returns a separate new DeleteRecord.
     */
    fun getInstance(ctx: Context): DeleteRecord {
        context = ctx
        return DeleteRecord()
    }

    /**
     * Takes a plain Context and reaches the main thread through a main-looper Handler, so callers
     * need not pass an Activity.
     */
    fun deleteRecord(
        context: Context,
        module_name: String,
        record_id: String,
        listener: VolleyResponseListener
    ) {

        val preference = MySharedPreference.getInstance(context)

        val url = "${preference.getData("LOGIN_URL")}/api/v1/setentry-delete"

        // A new client is built on every call, with 100-second timeouts, retry on connection
        // failure and the user-agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val objectPayload = JSONObject()
        val objectData = JSONObject()

        // Both values are nested under rest_data. For example, module "Leads" and id "42" give
        // {"rest_data":{"module_name":"Leads","id":"42"}}.
        try {
            objectData.put("module_name", module_name)
            objectData.put("id", record_id)
            objectPayload.put("rest_data", objectData)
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

        Log.e(" ","setentry-delete REQUEST = $objectPayload")

        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                // Runs on OkHttp's thread; no dialog is dismissed here, and the listener gets the
                // mapped message on that thread.
                override fun onFailure(call: Call, e: IOException) {
                    val error = e.toString()
                    Log.e(" ","setentry-delete ERROR = $error")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            context,
                            error
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 with a body counts as success; the raw body is forwarded on
                    // the callback thread.
                    if (response.code == 200 && response.body != null) {
                        val responseBody = response.body!!.string()
                        Log.e(" ","setentry-delete RESPONSE = $responseBody")
                        listener.onResponse(responseBody)
                    } else {
                        // A body can be consumed only once. If reading it throws, errorResp keeps
                        // its initial value and the handler below still runs.
                        var errorResp = ""
                        try {
                            if (response.body != null) {
                                errorResp = response.body!!.string()
                            }

                            Log.e(" ","setentry-delete Error_RESPONSE_DATA = $errorResp")
                        } catch (e: java.lang.Exception) {
                            val message = e.message
                            Log.e(" ","setentry-delete Error_RESPONSE = $response")
                        }

                        // Posted to the main looper because dialogs need the UI thread; on this
                        // non-200 path the listener is never called.
                        Handler(Looper.getMainLooper()).post { AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, errorResp, context
                            ) }



                    }
                }
            })
        } else {
            // Offline, nothing is sent and the listener stays silent; the progress dialog is
            // closed and a no-internet warning is shown.
            Handler(Looper.getMainLooper()).post { AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context,
                    context.getString(R.string.no_internet_title),
                    context.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                ) }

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
