/*
 * Posts a TallyConfiguration request and hands the raw server reply to the caller.
 * getCompleteLedgerTally builds a rest_data object holding module_name "TallyConfiguration" and a
 * name_value_list of master_id and id. It posts this to the stored login URL plus "/api/v1/" and
 * the given api_name, then returns at once. Success and transport failures reach the
 * VolleyResponseListener on OkHttp's callback thread. Other HTTP codes and a missing network are
 * shown through APIErrorHandling or a dialog instead, and the listener is not called.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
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
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class TallyPdfApi {



    lateinit var context: Context

    fun getInstance(ctx: Context): TallyPdfApi {
        this.context = ctx
        return TallyPdfApi()
    }

    /**
     * For example, api_name "ledger" posts to LOGIN_URL + "/api/v1/ledger". The listener's methods
     * are not switched to the UI thread, so the caller must handle threading.
     */
    fun getCompleteLedgerTally(activity: Activity, api_name: String,id:String,master_id:String,listener: VolleyResponseListener){
        val mySharedPreference = MySharedPreference.getInstance(activity)

        val URL = mySharedPreference.getData("LOGIN_URL") + "/api/v1/" + api_name

        val client = SSLCertificateChecker.createOkHttpClient().connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS).retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity)).build()

        val json = JSONObject()

        val rest_data_obj  = JSONObject()
        try{

            val name_value_list = JSONObject()
            // master_id is sent as an integer, so "42" becomes 42. A non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle, so it leaves
            // this method before any request is built.
            name_value_list.put("master_id",Integer.parseInt(master_id))
            name_value_list.put("id",id)

            rest_data_obj.put("name_value_list",name_value_list)
            rest_data_obj.put("module_name","TallyConfiguration")
            json.put("rest_data",rest_data_obj)
        }catch (e: JSONException) {
            e.printStackTrace();
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(URL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()
        // Logs the request body, not the URL.
        Log.e(" ", "TallyPdfApi " + " REQUEST = " + json)
        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    val errorString = e.toString()
                    Log.e(" ", "TallyPdfApi " + " ERROR = " + errorString)
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, errorString))
                }

                override fun onResponse(call: Call, response: Response) {
                    // A 200 with a body passes the raw text to onResponse without parsing, so
                    // error statuses inside the JSON are left to the caller.
                    if (response.code == 200 && response.body != null) {
                        val Response = response.body?.string()
                        Log.e(" ", "TallyPdfApi " + " RESPONSE = " + Response)
                        if (Response != null) {
                            listener.onResponse(Response)
                        }
                    }
                    else {
                        // Any other code reaches APIErrorHandling on the UI thread with the raw
                        // body, or with an empty string if the body is missing or unreadable.
                        var responseData = ""
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string() // Get the response body content
                            }
                            Log.e(" ", "TallyPdfApi " + " Error_RESPONSE = " + responseData)

                        } catch (e: Exception) {
                            val errorMessage = e.message
                            Log.e(" ", "TallyPdfApi " + " Error_RESPONSE = " + response)
                        }
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, responseData, activity)
                        }
                    }
                }
            })
        }
        else {
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity, activity.getString(com.valneza.telecaller.R.string.no_internet_title), activity.getString(
                    com.valneza.telecaller.R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

}
