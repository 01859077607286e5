/*
 * Fetches the saved searches of one module by posting a rest_data object holding module_name to
 * the get-savesearchlist endpoint of the stored login server. Replies are split the same way as in
 * the other API classes. Transport errors and 200 bodies go to the listener on OkHttp's worker
 * thread. Other statuses close the dialog and are handled by APIErrorHandling on the UI thread.
 * When the device reports no network, the request is skipped and a warning dialog is shown.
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

class SaveSearchListAPI {

    lateinit var context: Context
    /**
     * Sets context on the object it is invoked on, yet returns another fresh instance;
     * getSavesearchList reads everything it needs from its parameters.
     */
    fun getInstance(ctx: Context) : SaveSearchListAPI {
        context = ctx
        return SaveSearchListAPI()
    }

    /**
     * onResponse gets the raw 200 body, and onError gets the text produced by APIErrorHandling.
     * Neither callback runs on the main thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    fun getSavesearchList(
        activity: Activity,
        module_name: String,
        listener: SaveSearchListAPI.VolleyResponseListener
    ) {

        val my_shared_preferences = MySharedPreference.getInstance(activity)
        val download_url =  my_shared_preferences.getData("LOGIN_URL")+"/api/v1/get-savesearchlist"

        val okHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).addInterceptor(UserAgentInterceptor(activity))
            .build()

        // For example, module_name "Contacts" produces the body
        // {"rest_data":{"module_name":"Contacts"}}.
        val main_json = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("module_name", module_name)
            main_json.put("rest_data",rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body: RequestBody = main_json.toString().toRequestBody(JSON)

        val request = Request.Builder()
            .url(download_url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+my_shared_preferences.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "get-savesearchlist REQUEST = "+main_json)


        if(Utils.isNetworkAvailable(activity)) {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {


                    val error_message = e.toString()
                    Log.e(" ", "get-savesearchlist ERROR = " + error_message)
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(activity,
                            error_message
                        )
                    )

                }

                override fun onResponse(call: Call, response: Response) {

                    // The body is consumed once by string(), so it has to be captured here before
                    // anything else reads it.
                    if(response.code == 200 && response.body != null){
                        val apiResponse = response.body?.string()

                        if (apiResponse != null) {
                            Log.e(" ", "get-savesearchlist RESPONSE = "+apiResponse)
                            listener.onResponse(apiResponse.toString())
                        }

                    } else {

                        // Left empty when the body is null or reading it throws, so the handler
                        // below always receives a string.
                        var errorResponse = ""
                        try {

                            if (response.body != null) {
                                errorResponse = response.body!!.string()
                            }
                            Log.e(" ", "get-savesearchlist Error_RESPONSE_DATA = "+errorResponse)

                        } catch (e: Exception) {
                            val error_message = e.message
                            Log.e(" ", "get-savesearchlist Error_RESPONSE = "+response)

                        }

                        // Dialog changes must run on the main thread. This branch reports the
                        // error through APIErrorHandling instead of the listener.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)

                            APIErrorHandling
                                .handleNetworkResponseWithout200StatusCode(
                                    response.code,
                                    response.message,
                                    errorResponse,
                                    activity
                                )

                        }

                    }
                }
            })
        } else{
            // Replaces the progress dialog with the no-internet warning, and neither listener
            // method is invoked.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity,activity.getString(R.string.no_internet_title),activity.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")
            }
        }
    }
}
