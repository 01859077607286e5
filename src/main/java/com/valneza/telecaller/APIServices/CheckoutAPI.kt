/*
 * Posts a checkout for one task record, together with fields for its parent record, to the
 * session's server as a JSON body wrapped in rest_data. checkOutApi assembles the nested JSON,
 * builds a client and an authorized request, and enqueues the call when the network check passes.
 * Success and I/O failure go to the listener. Non-200 responses and the offline case only dismiss
 * the current dialog and show feedback on the UI thread.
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class CheckoutAPI {
    
    lateinit var context: Context
    fun getInstance(ctx: Context) : CheckoutAPI {
        context = ctx
        return CheckoutAPI();
    }

    /**
     * parent_Module_name is sent under the key parent_name, and both maps become nested JSON
     * objects rather than top-level fields.
     */
    fun checkOutApi(activity: Activity, task_module: String, task_id: String, name_value_list: Map<String, Any?>, parent_id: String, parent_Module_name: String, parent_fields: Map<String, Any?>, listener: VolleyResponseListener) {
        val Url: String
        val sessionManager = MySharedPreference.getInstance(activity)
        val loginUrl: String = sessionManager.getData("LOGIN_URL")
        Url = "$loginUrl/api/v1/checkout"

        val okHttpClient: OkHttpClient.Builder = SSLCertificateChecker.createOkHttpClient()
        val client = okHttpClient
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val jsonObject = JSONObject()
        val riderdata = JSONObject()

        try{

            riderdata.put("module_name", task_module)
            riderdata.put("id", task_id)

            // Nesting yields a body such as
            // {"rest_data":{"module_name":"M","id":"1","name_value_list":{...},"parent_id":"2","parent_name":"P","parent_fields":{...}}},
            // with every value taken as given.
            riderdata.put("name_value_list", JSONObject(name_value_list as MutableMap<*, *>))
            riderdata.put("parent_id", parent_id)
            riderdata.put("parent_name", parent_Module_name)
            riderdata.put("parent_fields", JSONObject(parent_fields as MutableMap<*, *>))

            jsonObject.put("rest_data", riderdata)

        } catch (e: JSONException) {
            // A failing put is only printed, and the request still goes out with whatever was
            // built so far; for example, the body is just {} if the failure comes before rest_data
            // is attached.
            e.printStackTrace()
        }
        val mediaType = "application/json".toMediaTypeOrNull()

        val body = jsonObject.toString().toRequestBody(mediaType);

        val request = Request.Builder()
            .url(Url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer " + sessionManager.getData("LOGIN_TOKEN").toString()
            )
            .post(body)
            .build()

        // The whole body, including both field maps, is written to the error log.
        Log.e(" ", "checkout REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val exceptionString = e.toString()
                    Log.e(" ", "checkout ERROR = $exceptionString")
                    val error = APIErrorHandling.getErrorStringFromHttpErrorException(activity, exceptionString)
                    listener.onError(error)
                }

                override fun onResponse(call: Call, response: Response) {
                    // A 200 with a null body is handled as an error below, so onResponse only ever
                    // receives text read from a 200 response.
                    if (response.code == 200 && response.body != null) {
                        val responseData = response.body!!.string()
                        Log.e(" ", "checkout RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        var responseData: String? = ""
                        // Reading can throw partway through. In that case responseData keeps its
                        // "" default, and the Response object itself is logged instead of its
                        // body.
                        try {
                            if (response.body != null)
                                responseData = response.body!!.string()
                            Log.e(" ", "checkout Error_RESPONSE_DATA = $responseData")
                        } catch (e: Exception) {
                            var eString = e.message
                            Log.e(" ", "checkout Error_RESPONSE = $response")
                        }

                        // Both the dialog dismissal and the status-specific handling run on the
                        // main thread, since OkHttp delivers this callback on a worker thread.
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

    /**
     * Both parameters are nullable. The callbacks arrive on an OkHttp worker thread, so
     * implementations must switch to the main thread before touching views.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }
}
