/*
 * Runs a search across a list of modules by posting a query string and module names to the
 * server's global-search endpoint. getGlobalSearch takes the base URL and bearer token from shared
 * preferences, builds the JSON body and enqueues it on a new OkHttp client if a network is
 * available. A 200 reply with a body is passed raw to the listener. Other statuses are handled by
 * the shared error handler on the activity's UI thread, and transport failures reach onError.
 * Without a network, no call is made and a no-internet warning replaces any open dialog.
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

class GlobalSearchAPI {

    lateinit var context : Context

    /**
     * Stores ctx in this object's field, then returns a separate, newly constructed instance.
     */
    fun getInstance(ctx: Context): GlobalSearchAPI {
        context = ctx
        return GlobalSearchAPI()
    }

    /**
     * Unlike the other listeners, both methods take non-null strings; at most one is called per
     * request, and neither on non-200 or offline paths.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * Array_modules lists the module names to search, and its order is kept in the request; the
     * activity supplies the context and the UI thread for dialogs.
     */
    fun getGlobalSearch(activity: Activity, query: String, Array_modules: ArrayList<String>,listener: VolleyResponseListener) {
        val context = activity as Context
        val sp = MySharedPreference.getInstance(context)
        val loginUrl = sp.getData("LOGIN_URL")
        val url = "$loginUrl/api/v1/global-search"

        // A fresh client per call, and 100-second timeouts, mean a stalled search can take well
        // over a minute to fail.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val requestData = JSONObject()
        val restData = JSONObject()

        // Body: {"rest_data":{"query":"…","modules":["…",…]}}; an empty list sends "modules":[].
        // On a JSONException, the trace is printed and the partial body is still sent.
        try {
            restData.put("query",query)
            restData.put("modules",JSONArray(Array_modules))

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

        Log.e(" ", "global-search REQUEST = "+requestData)

        // Enqueue returns at once; both callbacks below run on an OkHttp background thread.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The body can be read only once; its raw text reaches the listener on the
                    // background thread, so any view updates must be moved to the main thread by
                    // the caller.
                    if (response.code == 200 && response.body != null) {
                        response.body?.string()?.let {
                            Log.e(" ", "global-search RESPONSE = "+it)
                            listener.onResponse(it)
                        }
                    } else {
                        // Stays empty if there is no body or reading it throws, and is then handed
                        // on unchanged.
                        var responseData = ""
                        try {
                            if(response.body!=null){
                                responseData = response.body.let {
                                    it!!.string()
                                }
                            }
                            Log.e(" ", "global-search Error_RESPONSE_DATA = " + responseData)
                        } catch (ex: java.lang.Exception) {
                            ex.message
                            Log.e(" ", "global-search Error_RESPONSE = " + response)
                        }

                        // UI work runs on the activity's thread, and the listener is not notified
                        // on this path.
                        activity.runOnUiThread {
                            val context = activity as Context
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,responseData,context)
                        }

                    }
                }

                // Reached on connection errors, timeouts and cancellation; the exception text is
                // mapped to a message for onError without dismissing any dialog.
                override fun onFailure(call: Call, e: IOException) {
                    e.toString().let {
                        Log.e(" ", "global-search ERROR = " + it)
                        var err = APIErrorHandling.getErrorStringFromHttpErrorException(context,it)
                        listener.onError(err)
                    }
                }
            })
        } else {
            // No request is sent; both the dismiss and the warning run on the activity's UI
            // thread.
            activity.runOnUiThread {
                val context = activity as Context
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(context,context.getString(R.string.no_internet_title) ,context.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")
            }
        }


    }
}
