/*
 * Posts a request for a message template's content to a server endpoint chosen by the caller, then
 * hands the raw reply to a listener. The one request method builds an OkHttp client and shapes the
 * JSON body according to the endpoint name. It attaches the stored bearer token and enqueues the
 * call. Successful replies and transport failures go to the listener. Non-200 replies and a
 * missing connection are handled in place with dialogs on the UI thread.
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
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WhatsAppSMSEmailTemplate {
    lateinit var context: Context
    fun getInstance(ctx: Context): WhatsAppSMSEmailTemplate {
        context = ctx
        return WhatsAppSMSEmailTemplate()
    }

    /**
     * Both callbacks are invoked from OkHttp's background thread, not the main thread, so
     * implementations that touch views must switch threads themselves.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * from becomes the last path segment, so "get-template" posts to LOGIN_URL +
     * "/api/v1/get-template"; it also decides the body layout below.
     */
    fun getTemplateDescription(
        activity: Activity,
        from: String,
        template_id: String,
        module_name: String,
        record_id: String,
        type: String,
        listener: VolleyResponseListener
    ) {
        val mSharedPreference = MySharedPreference.getInstance(activity)
        val url = mSharedPreference.getData("LOGIN_URL") + "/api/v1/" + from
        // A fresh client with 100-second connect, write and read timeouts is built on every call,
        // so no connection state is shared between requests.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val jsonData = JSONObject()
        try {
            // "get-template" expects the fields wrapped in a rest_data array
            if (from.equals("get-template")){
                // JSONArray wraps each map as an object, so the body becomes
                // {"rest_data":[{"type":…,"template_id":…,"module_name":…,"record_id":…}]} with
                // exactly one element.
                val rest_data = java.util.ArrayList<HashMap<String, String>>()
                val kv = HashMap<String, String>()
                kv["type"] = type
                kv["template_id"] = template_id
                kv["module_name"] = module_name
                kv["record_id"] = record_id
                rest_data.add(kv)
                jsonData.put("rest_data", JSONArray(rest_data))
            } else {
                // Other endpoints get the three identifiers as flat top-level fields, and type is
                // not sent at all.
                jsonData.put("template_id", template_id)
                jsonData.put("module_name", module_name)
                jsonData.put("record_id", record_id)
            }
        } catch (e: JSONException) {
            // A failed put is only logged; the request still goes out with whatever fields were
            // already set.
            e.printStackTrace()
        }
        val JSON: MediaType? = "application/json".toMediaTypeOrNull()
        val body = jsonData.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mSharedPreference.getData("LOGIN_TOKEN"))
            .post(body).build()
        Log.e(from, " REQUEST = $jsonData")
        // Connectivity is checked before enqueueing; without it no request is sent and the
        // listener is never called, only the warning dialog below appears.
        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorMessage = e.toString()
                    Log.e(" $from", " ERROR = $errorMessage")
                    // Transport failures are turned into a user-facing message by APIErrorHandling
                    // before reaching the listener; no dialog is dismissed on this path.
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity,errorMessage))
                }
                override fun onResponse(call: Call, response: Response) {
                    // Only an exact 200 counts as success; any other code, including other 2xx
                    // codes, takes the error branch.
                    if (response.code == 200 && response.body != null) {
                        // string() consumes the body, so it is read once and the same text is both
                        // logged and passed on.
                        val responseData = response.body!!.string()
                        Log.e("$from ", " RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        // Stays empty if there is no body or reading it throws, and the error
                        // handler then receives an empty string.
                        var responseData = ""
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string()
                            }
                            Log.e(from, " Error_RESPONSE_DATA = $responseData")
                        } catch (exception: Exception) {
                            exception.message
                            Log.e(from, " Error_RESPONSE = $response")
                        }
                        // Dialog work must run on the main thread, so the progress dialog is
                        // dismissed and the code, message and body go to APIErrorHandling there;
                        // the listener gets no callback on this path.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, responseData, activity)
                        }
                    }
                }
            })
        } else {
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }
}
