/*
 * Posts a mass action for a named module, with a map of field values, to the server's mass-action
 * endpoint and turns the JSON reply into a dialog or a snackbar. getMassAction handles transport:
 * it wraps the arguments in a rest_data object and sends it with the stored bearer token. It
 * routes a 200 body to the listener, transport failures to onError and other statuses to
 * APIErrorHandling. setMassActionAPI is the entry point callers use: it supplies that listener,
 * moves every reaction onto the UI thread and reads the status, error_message and message fields.
 * Its dialogs read the class's context field, so the instance must come from getInstance.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.RelativeLayout
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import com.google.android.material.snackbar.Snackbar
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class MassActionAPI {
    lateinit var context: Context
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
    /**
     * Returns a new instance with context set to ctx and also sets ctx on the receiver.
     * setMassActionAPI reads that field when a reply arrives, and reading it before it is set
     * throws.
     */
    fun getInstance(ctx: Context): MassActionAPI {
        context = ctx
        val instance = MassActionAPI()
        instance.context = ctx
        return instance
    }
    fun getMassAction(
        activity: Activity,
        moduleName: String,
        nameValueList: Map<String, Any>,
        listener: VolleyResponseListener)
    {
        val context: Context = activity
        val MySingle = MySharedPreference.getInstance(context)
        var Url = MySingle.getData("LOGIN_URL")
        Url= "${Url}/api/v1/mass-action"


        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()
        // Payload shape: {"rest_data":{"module_name":moduleName,"name_value_list":{...}}}, where
        // each map entry becomes an object member, e.g. mapOf("k" to 1) becomes {"k":1}.
        val rest_data = JSONObject()
        val jsonParams = JSONObject()

        try {
            rest_data.put("module_name", moduleName)
            rest_data.put("name_value_list", JSONObject(nameValueList))
            jsonParams.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body = jsonParams.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(Url).addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+MySingle.getData("LOGIN_TOKEN"))
            .post(body).build()
        // The full request body is logged, including every value from nameValueList.
        Log.e("", "mass-action REQUEST = $jsonParams")
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    val ERROR = error.toString()
                    Log.e("", "mass-action ERROR = $ERROR")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity , ERROR))
                }

                override fun onResponse(call: Call, response: Response) {
                    // Success means exactly 200 with a body; any other code, e.g. 201, takes the
                    // error branch. The body stream is read once in each branch.
                    if (response.code == 200 && response.body != null) {

                        val responseData = response.body!!.string()
                        Log.e("", "mass-action RESPONSE = $responseData")
                        listener.onResponse(responseData)
                    } else {
                        var responseData = ""

                        // If reading the body throws, responseData stays empty and error handling
                        // still runs.
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string()
                            }
                            Log.e(" ", "mass-action Error_RESPONSE_DATA = $responseData")
                        }catch (e: Exception){
                            val errorMessage = e.message
                            Log.e(" ", "mass-action Error_RESPONSE = $response")
                        }
                        // This callback runs on an OkHttp worker thread, so dialog work is posted
                        // to the main thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code ,response.message, responseData, context)
                        }
                    }
                }
            })
        } else {
            // Offline: no request is sent and the listener is never called; only the warning
            // dialog appears.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context,
                    activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }

    fun setMassActionAPI(activity: Activity, moduleName: String, nameValueList: Map<String, Any>,   relMain: RelativeLayout)
    {


        // The listener callbacks arrive on an OkHttp worker thread, which is why both wrap their
        // work in runOnUiThread.
        getMassAction(activity,moduleName,nameValueList, object : VolleyResponseListener {

            override fun onError(message: String) {
                try {
                    activity.runOnUiThread {
                        APIErrorHandling.displayHttpErrorHandling(activity, message)
                    }
                }catch (e: Exception){e.printStackTrace()}

            }

            override   fun onResponse(response: String) {
                activity.runOnUiThread {
                    // The literal text "null" is treated the same as an empty reply.
                    if (response.isNotEmpty() && response != "null") {
                        try {
                            val jObj = JSONObject(response)

                            // jObj["status"] throws JSONException when the key is missing, which
                            // lands in the catch below. The comparison holds only for a number
                            // parsed as an Int 200, so "200" sent as a string, or 200.0, takes the
                            // else branch.
                            if (jObj["status"] == 200) {
                                // With status 200, the mere presence of error_message, even as an
                                // empty string, selects the error dialog instead of the snackbar.
                                if (jObj.has("error_message") ) {
                                    AlertDialogCustom.showDialog(
                                        context,
                                        context.resources.getString(R.string.error),
                                        jObj.optString("error_message"),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                }else{
                                    val message = jObj.optString("message")
                                    // optString gives "" for a missing key, so a missing or blank
                                    // message shows nothing at all.
                                    if(message.trim().isNotEmpty()) {
                                      Snackbar.make(relMain, jObj.optString("message"), Snackbar.LENGTH_LONG).show()
                                    }

                                }


                            } else {
                                AlertDialogCustom.dismissDialog(context)
                                // The dialog title is the raw status value, e.g. a status of 500
                                // shows "500" above the generic error text.
                                AlertDialogCustom.showDialog(context, jObj["status"].toString(), context.resources.getString(R.string.generic_error), "MESSAGE_ERROR_TYPE")
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            AlertDialogCustom.dismissDialog(context)
                            AlertDialogCustom.showDialog(context,
                                context.getString(R.string.error),
                                context.getString(R.string.catch_error),
                                "MESSAGE_ERROR_TYPE"
                            )
                        }
                    } else {
                        AlertDialogCustom.dismissDialog(context)
                        AlertDialogCustom.showDialog(context,
                            context.resources.getString(R.string.error),
                            context.resources.getString(R.string.empty_response),
                            "MESSAGE_ERROR_TYPE"
                        )
                    }
                }


            }


        })
    }

}
