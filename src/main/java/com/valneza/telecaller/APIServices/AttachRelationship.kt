/*
 * Links records by POSTing JSON to the attach-relationship endpoint under the base URL stored in
 * MySharedPreference. attachRelationship reads the URL and bearer token, nests the parent module
 * name, parent id and the caller's map inside rest_data, and enqueues the request on a newly built
 * OkHttp client. A 200 reply with a body reaches the listener as raw text, and an IOException
 * reaches it as a message from APIErrorHandling. Other status codes are handled by
 * APIErrorHandling on the UI thread, and a missing connection shows a warning dialog. In both of
 * those cases the listener stays silent.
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

class AttachRelationship() {

    /**
     * Receives attachRelationship's outcome. onResponse carries the unparsed body of a 200 reply
     * and onError a readable message for a failed call. Both are invoked off the main thread by
     * OkHttp.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

     lateinit var context : Context


    /**
     * The ctx is kept on the receiver, not on the returned new instance. attachRelationship uses
     * only its activity parameter, so the unset context on the new object is never read.
     */
    fun getInstance(ctx : Context) : AttachRelationship {
        context = ctx
        return AttachRelationship()
    }

    fun attachRelationship(activity: Activity,
                           parentModuleName: String,
                           parentModuleId: String,
                           hashMap: HashMap<String,Any>,
                           listener: VolleyResponseListener
    ) {
        val sharedPrefs = MySharedPreference.getInstance(activity)
        // Throws NullPointerException through !! if no LOGIN_URL is saved in preferences.
        val uri = sharedPrefs.getData("LOGIN_URL")!! + "/api/v1/attach-relationship"
        // Every call creates its own client with 100-second timeouts for connecting, writing and
        // reading, plus the UserAgentInterceptor tied to this activity.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        // The caller's map becomes name_value_list as-is. For example, {"link":"contacts"} becomes
        // "name_value_list":{"link":"contacts"} beside module_name and id. On a JSONException the
        // outer object stays empty and {} is posted.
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

        Log.e(" ", "attach-relationship REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(activity)) {
            okHttpClient.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    val textResponseError = e.toString()
                    Log.e(" ", "attach-relationship ERROR = $textResponseError")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, textResponseError))
                }

                override fun onResponse(call: Call, response: Response) {
                    val textResponseBody: ResponseBody? = response.body
                    // A status other than 200, such as 201, or a missing body counts as failure
                    // here.
                    if (response.code == 200 && textResponseBody != null) {
                        val textResponseSuccess = textResponseBody.string()
                        Log.e(" ", "attach-relationship RESPONSE = $textResponseSuccess")
                        listener.onResponse(textResponseSuccess)
                    } else {
                        // The error text stays empty if the body is absent or reading it throws.
                        // The handler then works from the status code and message alone.
                        var errorFullResponse = ""
                        try {
                            if (response.body != null) {
                                errorFullResponse = response.body!!.string()
                            }
                            Log.e(" ", "attach-relationship Error_RESPONSE_DATA = $errorFullResponse")
                        } catch (e: Exception) {
                            e.message
                            Log.e(" ", "attach-relationship Error_RESPONSE = $response")
                        }
                        // APIErrorHandling and the dialog need the main thread, while this
                        // callback runs on OkHttp's dispatcher thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,errorFullResponse,activity)
                        }
                    }
                }
            })
        } else {
            // The progress dialog is dismissed on the caller's thread, and the warning is shown
            // via runOnUiThread. No request is sent and the listener gets no call.
            AlertDialogCustom.dismissDialog(activity)
            activity.runOnUiThread {
                AlertDialogCustom.showDialog(
                    activity,
                    activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }


}
