/*
 * Removes a record from a campaign on the server by posting a JSON request over OkHttp.
 * removeWhatsapp reads the base URL and token from MySharedPreference, builds rest_data from its
 * arguments, and enqueues an authorised POST. A 200 reply is passed raw to the listener, and
 * transport failures go to onError. Other status codes and the offline case are handled on the
 * activity's UI thread with dialogs, without calling the listener.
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class SetEntryRemoveCampaign {
    lateinit var context: Context
    /**
     * onResponse gets the raw body of a 200 reply, and onError gets a readable message built from
     * a transport exception.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
    /**
     * Stores ctx on this instance but returns a new, separate instance.
     */
    fun getInstance(ctx: Context):SetEntryRemoveCampaign {
        context = ctx
        return SetEntryRemoveCampaign()
    }
    fun removeWhatsapp(activity: Activity,
                       module_name: String,
                       Campaign_id: String,
                       record_id: String,
                       Whatsapp_remove_flag: String,
                       listener:VolleyResponseListener) {
        val mcontext: Context = activity
        val mySharedPreference = MySharedPreference.getInstance(mcontext)
        val LOGIN_URL = mySharedPreference.getData("LOGIN_URL")
        val finalURL = "$LOGIN_URL/api/v1/setentry-remove-campaign"
        // A new client is made per call, with 100-second timeouts and retry on connection failure.
        val client: OkHttpClient =SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(mcontext))
            .retryOnConnectionFailure(true)
            .build()

        val jsonRequest = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("module_name", module_name)
            rest_data.put("campaign_id", Campaign_id)
            // The record id is sent under the key check_list_id, and the flag string is passed
            // through unchanged.
            rest_data.put("check_list_id", record_id)
            rest_data.put("flag", Whatsapp_remove_flag)
            jsonRequest.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val JSON: MediaType? = "application/json".toMediaTypeOrNull()

        val body = jsonRequest.toString().toRequestBody(JSON)
        val requestBuilder = Request.Builder().url(finalURL).addHeader("Content-Type", "application/json").addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")).post(body)
        val request = requestBuilder.build()
        Log.e(" ", "setentry-remove-campaign REQUEST = $jsonRequest")
        // Offline, no request is made and the listener is never called. Only the dialog tells the
        // user.
        if (Utils.isNetworkAvailable(mcontext)) {
            client.newCall(request)
                .enqueue(object : Callback {
                    // Runs on an OkHttp background thread. Unlike the success path, this failure
                    // is not reported anywhere else.
                    override fun onFailure(call: Call, error: IOException) {
                        val errorStr = error.toString()
                        Log.e(" ", "setentry-remove-campaign ERROR = $errorStr")
                        listener.onError( APIErrorHandling.getErrorStringFromHttpErrorException(activity, errorStr))

                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                            val responseCode = response.code
                            // Only status 200 counts as success. Every other code goes to the
                            // error branch below.
                            if(responseCode == 200 && response.body!=null){
                                val responseBody: String? = response.body?.string()
                                if(responseBody!=null){
                                    Log.e(" ", "setentry-remove-campaign RESPONSE = $responseBody")
                                    listener.onResponse(responseBody)
                                }
                            }
                            else {
                                var errorBody = ""
                                try {
                                    if(response.body!=null) {
                                        // The body can be consumed once, so it is read a single
                                        // time for logging and for the error handler.
                                        errorBody = response.body!!.string()
                                    }
                                    Log.e(" ", "setentry-remove-campaign Error_RESPONSE_DATA = $errorBody")
                                } catch (e: Exception) {
                                    e.message
                                    Log.e(" ", "setentry-remove-campaign Error_RESPONSE = $response")
                                }

                                // UI work is posted to the activity's thread because this callback
                                // runs on a background thread.
                                activity.runOnUiThread {
                                    AlertDialogCustom.dismissDialog(activity)
                                    APIErrorHandling.handleNetworkResponseWithout200StatusCode(responseCode, response.message, errorBody, activity)
                                }

                            }
                        }

                })
        } else {
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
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
