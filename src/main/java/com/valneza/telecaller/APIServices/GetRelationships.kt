/*
 * Fetches one record, with selected related records, by posting a "show" request for a module name
 * and record id to the getentry-detail endpoint. getRelationship reads the base URL and token from
 * shared preferences, builds the JSON body and enqueues it on a new OkHttp client when a network
 * is available. A 200 reply with a body is given raw to the listener. Non-200 replies go to the
 * shared error handler on the activity's UI thread, and transport failures reach onError as a
 * message. Offline, the open dialog is closed and a no-internet warning is shown.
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
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetRelationships {

    lateinit var context : Context

    /**
     * Stores ctx in this object's field, then returns a separate, newly constructed instance.
     */
    fun getInstance(ctx: Context): GetRelationships {
        context = ctx
        return GetRelationships()
    }

    /**
     * Per request at most one of these is called; neither is called on the non-200 path or when
     * offline.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    /**
     * parentModuleName and recordID choose the record; moduleName is only used in log text. The
     * activity supplies the context and the UI thread used for dialogs.
     */
    fun getRelationship(activity: Activity, parentModuleName: String, recordID: String, moduleName: String, selectRelateFields: List<Map<String, Any?>>,listener: VolleyResponseListener) {
        val context = activity as Context
        val sp = MySharedPreference.getInstance(context)
        val loginUrl = sp.getData("LOGIN_URL")
        val url = "$loginUrl/api/v1/getentry-detail"

        // A fresh client is built for every call, and each timeout is 100 seconds, so a stalled
        // request can take well over a minute to fail.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val requestData = JSONObject()
        val restData = JSONObject()

        // Body:
        // {"rest_data":{"action":"show","module_name":…,"id":…,"select_fields":[],"select_relate_fields":[…]}}.
        // select_fields is always empty, and each map becomes a JSON object in the array. On a
        // JSONException, the partial body is still sent.
        try {
            restData.put("action","show")
            restData.put("module_name",parentModuleName)
            restData.put("id",recordID)
            restData.put("select_fields",JSONArray())
            restData.put("select_relate_fields",JSONArray(selectRelateFields))

            requestData.put("rest_data",restData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBody = requestData.toString().toRequestBody("application/json".toMediaTypeOrNull())

        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+sp.getData("LOGIN_TOKEN").toString())
            .post(requestBody)
            .build()

        Log.e(" ", "get_relationship "+moduleName+" REQUEST = "+requestData)

        // Enqueue returns at once; both callbacks below run on an OkHttp background thread.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The body can be read only once; its text goes to the listener on the
                    // background thread, so UI work there must be moved to the main thread by the
                    // caller.
                    if (response.code == 200 && response.body != null) {
                        response.body?.string()?.let {
                            Log.e(" ", "get_relationship "+moduleName+" RESPONSE = "+it)
                            listener.onResponse(it)
                        }
                    } else {
                        // Stays empty if there is no body or reading it throws, and is then passed
                        // on as-is.
                        var responseData = ""
                        try {
                            if(response.body!=null){
                                responseData = response.body.let {
                                    it!!.string()
                                }
                            }
                            Log.e(" get_relationship ", " Error_RESPONSE_DATA = " + responseData)
                        } catch (ex: java.lang.Exception) {
                            ex.message
                            Log.e(" get_relationship ", " Error_RESPONSE = " + response)
                        }

                        // UI work is moved to the activity's thread; the listener is not told
                        // about this outcome.
                        activity.runOnUiThread {
                            val context = activity as Context
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,responseData,context)
                        }

                    }
                }

                // Covers connection errors, timeouts and cancellation; the text is mapped to a
                // message for onError and no dialog is dismissed here.
                override fun onFailure(call: Call, e: IOException) {
                    e.toString().let {
                        Log.e(" ", "getentry-detail ERROR = " + it)
                        var err = APIErrorHandling.getErrorStringFromHttpErrorException(context,it)
                        listener.onError(err)
                    }
                }
            })
        } else {
            // No request is made; both the dismiss and the warning run on the activity's UI
            // thread.
            activity.runOnUiThread {
                val context = activity as Context
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(context,context.getString(R.string.no_internet_title) ,context.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")
            }
        }


    }
}
