/*
 * Saves a converted lead by posting its module name, record id and field values to the
 * save-convert-lead endpoint of the stored login server. The body nests these values under
 * rest_data, with the fields placed in name_value_list. Transport errors and 200 bodies reach the
 * listener on OkHttp's worker thread. Other statuses dismiss the dialog and go to APIErrorHandling
 * on the UI thread. With no network, nothing is sent and a warning dialog is shown instead.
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

class SaveConvertLead {

    lateinit var context: Context
    /**
     * Assigns context on the receiver and returns a different new instance; getSaveconvertlead
     * relies only on its activity parameter.
     */
    fun getInstance(ctx: Context) : SaveConvertLead {
        context = ctx
        return SaveConvertLead()
    }


    /**
     * Both parameters are nullable here, unlike the listener in RecurringActivityAPI.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }



    fun getSaveconvertlead(
        activity: Activity,
        Lead_backend_key: String,
        Lead_record_id: String,
        map: Map<String, Any>,
        listener: SaveConvertLead.VolleyResponseListener)
    {

        val my_shared_preferences = MySharedPreference.getInstance(activity)
        // The base URL and the bearer token below both come from shared preferences saved earlier,
        // so both must be present for the call to reach the right server with credentials.
        val login_url =  my_shared_preferences.getData("LOGIN_URL")+"/api/v1/save-convert-lead"

        val okHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).addInterceptor(UserAgentInterceptor(activity))
            .build()

        // For example, module "Leads", id "42" and map {"status":"Converted"} give
        // {"rest_data":{"module_name":"Leads","id":"42","name_value_list":{"status":"Converted"}}}.
        val main_json = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("module_name", Lead_backend_key)
            rest_data.put("id", Lead_record_id)
            rest_data.put("name_value_list", JSONObject(map))
            main_json.put("rest_data",rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val JSON = "application/json".toMediaTypeOrNull()
        val body: RequestBody = main_json.toString().toRequestBody(JSON)

        val request = Request.Builder()
            .url(login_url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+my_shared_preferences.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "save-convert-lead REQUEST = "+ main_json)


        if(Utils.isNetworkAvailable(activity)) {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {


                    val error_message = e.toString()
                    Log.e(" ", "save-convert-lead ERROR = " + error_message)
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(activity,
                            error_message
                        )
                    )

                }

                override fun onResponse(call: Call, response: Response) {

                    // Only an exact 200 with a body counts as success. Other 2xx codes take the
                    // error branch.
                    if(response.code == 200 && response.body != null){
                        val apiResponse = response.body?.string()

                        if (apiResponse != null) {
                            Log.e(" ", "save-convert-lead RESPONSE = "+apiResponse)
                            listener.onResponse(apiResponse.toString())
                        }

                    } else {

                        // The empty default means a missing or unreadable body still gives the
                        // error handler a string to work with.
                        var errorResponse = ""
                        try {

                            if (response.body != null) {
                                errorResponse = response.body!!.string()
                            }
                            Log.e(" ", "save-convert-lead Error_RESPONSE_DATA = "+errorResponse)

                        } catch (e: Exception) {
                            val error_message = e.message
                            Log.e(" ", "save-convert-lead Error_RESPONSE = "+response)

                        }

                        // The UI thread is needed for dismissing and showing dialogs. On this path
                        // the listener gets no callback, so APIErrorHandling alone informs the
                        // user.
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
            // Closes any pending progress dialog before showing the no-internet warning. Neither
            // listener method is called, so a caller must not wait for one.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity,activity.getString(R.string.no_internet_title),activity.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")
            }
        }
    }
}
