/*
 * Attaches a relationship to a parent record by POSTing JSON to the attach-relationship endpoint
 * under the stored base URL. attachRelationship reads the base URL and bearer token from
 * MySharedPreference, wraps the caller's map in a rest_data envelope and enqueues the call
 * asynchronously. The outcome goes to one of three places: the listener for a 200 reply or a
 * transport failure, the shared APIErrorHandling handler for any other status, or a no-internet
 * dialog when offline.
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
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class AddLineItem() {

    /**
     * Called by addLineItem. onResponse gets the raw text of a 200 body and onError gets a message
     * built by APIErrorHandling. Both run on an OkHttp worker thread, so UI work inside them must
     * be posted to the main thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    lateinit var context : Context


    /**
     * Sets context on the receiver and returns a different, new instance whose context is unset.
     * addLineItem never reads context, so calling it on the returned instance still works.
     */
    fun getInstance(ctx : Context): AddLineItem {
        context = ctx
        return AddLineItem()
    }

    fun addLineItem(
        activity: Activity,
        parentModuleName: String,
        parentModuleId: String,
        hashMap: HashMap<String,Any>,
        listener: VolleyResponseListener

    ) {
        val sharedPrefs = MySharedPreference.getInstance(activity)
        // The !! throws NullPointerException when LOGIN_URL has not been stored.
        val uri = sharedPrefs.getData("LOGIN_URL")!! + "/api/v1/add-lineitem"
        // A new client is built for each request. It has 100-second connect, write and read
        // timeouts and retries on connection failure.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        // For example, module "Quotes", id "7" and map {qty=2} give
        // {"rest_data":{"module_name":"Quotes","id":"7","name_value_list":{"qty":2}}}. rest_data
        // is attached last, so if a put throws, the request is still sent with the body {}.
        val jsonObject = JSONObject()
        try {
            val json = JSONObject()
            json.put("module_name", parentModuleName)
            json.put("id", parentModuleId)
            json.put("name_value_list", JSONObject(hashMap))
            jsonObject.put("rest_data", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body: RequestBody = jsonObject.toString().toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url(uri)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sharedPrefs.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "add-lineitem REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(activity)) {
            okHttpClient.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    val textResponseError = e.toString()
                    Log.e(" ", "add-lineitem ERROR = $textResponseError")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, textResponseError))
                }

                override fun onResponse(call: Call, response: Response) {
                    val textResponseBody: ResponseBody? = response.body
                    // Only exactly 200 counts as success, so a 201 or 204 reply takes the error
                    // branch below.
                    if (response.code == 200 && textResponseBody != null) {
                        val textResponseSuccess = textResponseBody.string()
                        Log.e(" ", "add-lineitem RESPONSE = $textResponseSuccess")
                        listener.onResponse(textResponseSuccess)
                    }else {
                        // The body is still unread in this branch, so reading it here succeeds.
                        // The listener gets no callback on this path.
                        var errorFullResponse = ""
                        try {
                            if (response.body != null) {
                                errorFullResponse = response.body!!.string()
                            }
                            Log.e(" ", "add-lineitem Error_RESPONSE_DATA = $errorFullResponse")
                        } catch (e: Exception) {
                            e.message
                            Log.e(" ", "add-lineitem Error_RESPONSE = $response")
                        }
                        // Dismissing dialogs and error handling touch views, so they are posted
                        // from the worker thread to the UI thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,errorFullResponse,activity)
                        }
                    }
                }
            })
        } else {
            // Offline, no call is enqueued and the listener is never invoked. Only the dialogs
            // report the state.
            AlertDialogCustom.dismissDialog(activity)
            activity.runOnUiThread {
                AlertDialogCustom.showDialog(
                    activity,
                    activity.resources.getString(R.string.no_internet_title),
                    activity.resources.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }
}
