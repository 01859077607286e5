/*
 * Sends one record's favourite flag to the server's set-favorite endpoint and reports the result
 * through a listener. setFavourite reads the base URL and bearer token from MySharedPreference,
 * wraps its arguments in a rest_data JSON object, and posts it asynchronously with OkHttp. A 200
 * reply with a body goes to onResponse, and a transport failure goes to onError. Any other reply
 * goes to APIErrorHandling on the main looper after the progress dialog is closed. With no
 * network, nothing is sent and a warning dialog is shown.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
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

import com.valneza.telecaller.kotlinRoom.APIErrorHandling

class SetFavouriteAPI {

    lateinit var context: Context

    fun getInstance(ctx: Context): SetFavouriteAPI {
        context = ctx
        return SetFavouriteAPI()
    }

    /**
     * LOGIN_URL and LOGIN_TOKEN must already be stored. The endpoint is LOGIN_URL with
     * /api/v1/set-favorite appended.
     */
    fun setFavourite(context: Context, module_name: String, record_id: String, favourite: Int, listener: VolleyResponseListener ) {

        val  sessionManager = MySharedPreference.getInstance(context)
        val loginURL = sessionManager.getData("LOGIN_URL")
        val url = "$loginURL/api/v1/set-favorite"

        // GETTING CLIENT WITH BUILDER
        val client = SSLCertificateChecker.createOkHttpClient().apply {
                // Each call builds its own client, and all three timeouts are 100 seconds.
                // retryOnConnectionFailure lets OkHttp retry some connection problems before
                // onFailure runs.
                connectTimeout(100, TimeUnit.SECONDS)
                writeTimeout(100, TimeUnit.SECONDS)
                readTimeout(100, TimeUnit.SECONDS)
                retryOnConnectionFailure(true)
                addInterceptor(UserAgentInterceptor(context))
            }.build()

        // Create the JSON payload
        val payload = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("module_name", module_name)
            rest_data.put("record_id", record_id)
            // The flag is sent as text. For example, favourite 1 for module Leads and record 42
            // sends {"rest_data":{"module_name":"Leads","record_id":"42","favorite":"1"}}.
            rest_data.put("favorite", favourite.toString())
            payload.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Create the request body
        val requestBody = payload.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // create the request object
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sessionManager.getData("LOGIN_TOKEN"))
            .post(requestBody)
            .build()

        Log.e(" ", "set-favorite REQUEST = " + payload)

        if (Utils.isNetworkAvailable(context)) {
            // ENQUEUE THE REQUEST
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val err = e.toString()
                    Log.e(" ", "set-favorite ERROR = $err")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(context, err))
                }
                override fun onResponse(call: Call, response: Response) {

                    // A body can be read only once, so this branch returns straight after reading
                    // it.
                    if (response.code == 200 && response.body != null) {
                        val responseString = response.body!!.string()
                        Log.e(" ", "set-favorite RESPONSE = $responseString")
                        listener.onResponse(responseString)
                        return
                    }

                    // This path handles any status other than 200, and also a 200 reply without a
                    // body. errResponse stays empty if the body is missing or the read throws, and
                    // the listener gets no callback.
                    var errResponse = ""
                    try {
                        if (response.body != null)
                            errResponse = response.body!!.string()

                        Log.e(" ", "set-favorite Error_RESPONSE_DATA = $errResponse")
                    } catch (e: Exception) {
                        e.message
                        Log.e(" ", "set-favorite Error_RESPONSE = $response")
                    }

                    // This callback runs on an OkHttp worker thread, so the dialog and error
                    // handling are posted to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        AlertDialogCustom.dismissDialog(context)
                        APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, errResponse, context)
                    }
                    return
                }
            })
        } else {
            // Nothing is enqueued and the listener is not called. The dismiss runs on the caller's
            // thread, while the warning is posted.
            AlertDialogCustom.dismissDialog(context)
            Handler(Looper.getMainLooper()).post {
                AlertDialogCustom.showDialog(context, context!!.getString(R.string.no_internet_title), context.getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }

    /**
     * Both methods are called on OkHttp's background thread. onResponse receives the raw body, and
     * onError receives the message APIErrorHandling builds from the exception text.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }
}
