/*
 * Requests a generated quotation PDF for one record and passes the server's reply text to a
 * listener. Before building the request it deletes the local "Quotation" directory through
 * AndroidDataStorage. It then posts a fixed JSON shape naming the record and preview type, using a
 * client from SSLCertificateChecker. Transport failures become a message from APIErrorHandling
 * that is sent to the listener. Non-200 replies and missing connectivity instead dismiss the
 * shared progress dialog on the UI thread and show an error there, without calling the listener.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.scopeStorage.AndroidDataStorage
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class QuotationPDF  {


    /**
     * Set only by the member getInstance; getQuotationPDF shadows it with the activity.
     */
    lateinit var context: Context
    fun getInstance(ctx: Context): QuotationPDF {
        context = ctx
        return QuotationPDF()
    }

    /**
     * The activity has to outlive the call, because the error paths post back to it with
     * runOnUiThread.
     */
    fun getQuotationPDF(
        activity: Activity,
        recordID: String,
        quote_type: String,
        listener: VolleyResponseListener
    ) {
        val context = activity as Context

        val sharedPreferences = MySharedPreference.getInstance(context)

        val loginURL = sharedPreferences.getData("LOGIN_URL")
        val finalURL = "$loginURL/api/v1/pdf-generate"

        //Delete any existing quotation files
        val androidDataStorage = AndroidDataStorage().getInstance(context)
        // This runs on the calling thread and before the network check, so earlier quotation files
        // are gone even when no request is sent.
        androidDataStorage.deleteDirAndFiles(activity,  "Quotation")

        // createOkHttpClient returns a builder, which is given 100-second timeouts, connection
        // retry and the user-agent interceptor before build.
        val okHttpClient = SSLCertificateChecker.createOkHttpClient().
            connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        var jsonObject = JSONObject()
        var jsonObjectDetails = JSONObject();
        // For recordID 42 and quote_type 1 the body is
        // {"rest_data":{"name_value_list":{"id":"42","preview":"1"},"module_name":"Quotation"}}.
        try {
            var jsonObjectID = JSONObject()
            jsonObjectID.put("id", recordID)
            jsonObjectID.put("preview", quote_type)
            jsonObjectDetails.put("name_value_list", jsonObjectID)
            jsonObjectDetails.put("module_name", "Quotation")

            jsonObject.put("rest_data", jsonObjectDetails)

        } catch (e: JSONException) {
            e.printStackTrace();
        }

        val mediaType = "application/json".toMediaTypeOrNull()
        val body = jsonObject.toString().toRequestBody(mediaType)

        val request: Request = Request.Builder()
            .url(finalURL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sharedPreferences.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "pdf-generate REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(context)) {

            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val responseString: String = e.toString()
                    Log.e(" ", "pdf-generate ERROR = $responseString")
                    // The raw exception text is turned into a user message with the activity as
                    // context. onError then runs on OkHttp's callback thread.
                    var message = APIErrorHandling.getErrorStringFromHttpErrorException(activity, responseString)
                    listener.onError(message)

                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code == HttpURLConnection.HTTP_OK && response.body != null) {
                        val responseData = response.body?.string()
                        if (responseData != null) {
                            Log.e(" ", "pdf-generate RESPONSE = ${responseData}")
                            // Called on OkHttp's callback thread with the raw reply, and handling
                            // the PDF data is left to the listener.
                            listener.onResponse(responseData)
                        }
                    } else {
                        var errorBody = ""
                        try {
                            // Read before runOnUiThread because a response body can be consumed
                            // only once.
                            if (response.body != null) errorBody =
                                response.body!!.string()
                            Log.e(" ", "pdf-generate Error_RESPONSE_DATA = $errorBody")
                        } catch (e: Exception) {
                            val msg = e.message
                            Log.e(" ", "pdf-generate Error_RESPONSE = $response")
                        }
                        // The dialog dismissal and the error handling run together on the UI
                        // thread, and the listener hears nothing of a non-200 reply.
                        activity.runOnUiThread() {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                errorBody,
                                context
                            )
                        }
                    }
                }
            })
        } else {
            // When offline the listener is never called, so the caller learns of it only through
            // this warning dialog.
            activity.runOnUiThread() {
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

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
