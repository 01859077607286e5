/*
 * Looks up a contact on the server by mobile number and passes the raw JSON reply to a
 * VolleyResponseListener. getContact reads the base URL and bearer token from MySharedPreference
 * and builds a nested rest_data/name_value_list body. It posts the body asynchronously with an
 * OkHttp client from SSLCertificateChecker. Replies other than 200 and offline checks are posted
 * to the main looper to close the progress dialog and show an error through APIErrorHandling or
 * AlertDialogCustom. A 200 reply and transport failures reach the listener directly on the OkHttp
 * thread.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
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
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class GetContact_numberSearch {
    /**
     * getContact works from its own context parameter, so this field is not read during a lookup.
     */
    lateinit var context: Context

    fun getInstance(ctx: Context): GetContact_numberSearch {
        context = ctx
        return GetContact_numberSearch()
    }

    /**
     * Returns at once; results arrive later through the listener or through dialogs, never as a
     * return value.
     */
    fun getContact(
        context: Context, mobile_number: String, listener: VolleyResponseListener
    ) {

        val mySharedPreference = MySharedPreference.getInstance(context)
        val login_url: String = mySharedPreference.getData("LOGIN_URL")

        val url = "$login_url/api/v1/get-contact"


        // The client is rebuilt on every lookup, with 100-second connect, write and read timeouts,
        // retry on connection failure and the user-agent interceptor.
        val client: OkHttpClient = SSLCertificateChecker
            .createOkHttpClient()
            .connectTimeout(
                100,
                TimeUnit.SECONDS
            )
            .writeTimeout(
                100,
                TimeUnit.SECONDS
            )
            .readTimeout(
                100,
                TimeUnit.SECONDS
            )
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        // BODY PART

        var jsonObject = JSONObject()
        val jsonObjectInsideRestData = JSONObject()
        try {

            // The number is sent unchanged and two levels deep, e.g. "9876543210" becomes
            // {"rest_data":{"name_value_list":{"mobile_no":"9876543210"}}}.
            val jsonObjectInsideNameValueList = JSONObject()
            jsonObjectInsideNameValueList.put("mobile_no", mobile_number)

            jsonObjectInsideRestData.put("name_value_list", jsonObjectInsideNameValueList)

            jsonObject.put("rest_data", jsonObjectInsideRestData)
        } catch (e: JSONException) {
            // A JSONException is only printed; the request still goes out with the partly built
            // body.
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()

        val body = jsonObject.toString().toRequestBody(JSON);

        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader(
                "Accept",
                "application/json"
            )
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(body)
            .build()

        Log.e(" ", "get-contact REQUEST = $jsonObject")
        // The check runs after the client and request are built, so an offline call costs only
        // that setup.
        if (Utils.isNetworkAvailable(
                context
            )
        ) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    var errorMessage = e.toString()
                    Log.e(" ", "get-contact ERROR = $errorMessage")
                    // The raw exception text is turned into a user-facing message before it
                    // reaches onError.
                    listener!!.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            context,
                            errorMessage
                        )
                    )


                }

                override fun onResponse(
                    call: Call,
                    response: Response
                ) {
                    // Only status 200 with a body is passed to onResponse, and the body string is
                    // read just once.
                    if (response.code == 200 && response.body != null) {
                        var message = response.body!!.string()
                        Log.e(
                            " ",
                            "get-contact RESPONSE = $message"
                        )
                        listener!!.onResponse(message)
                    } else {

                        // For any other status the listener is not called. The body text, or "" if
                        // it is absent or unreadable, goes only to the status handler below.
                        var responseBody: String = ""
                        try {
                            if (response.body != null) {
                                responseBody = response.body!!.string()
                            }
                            Log.e(
                                " ",
                                "get-contact Error_RESPONSE_DATA = $responseBody"
                            )
                        } catch (e: Exception) {
                            e.message
                            Log.e(
                                " ",
                                "get-contact Error_RESPONSE = $response"
                            )
                        }

                        // The handler is bound to the main looper because the dialog calls must
                        // not run on the OkHttp callback thread.
                        val handler = Handler(Looper.getMainLooper())
                        val finalResponseBody: String = responseBody
                        handler.post {
                            AlertDialogCustom.dismissDialog(context)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                finalResponseBody,
                                context
                            )
                        }
                    }
                }
            })
        } else {
            // Offline lookups are logged, and the user sees a warning dialog instead of a listener
            // call.
            Log.e(" ", "get-contactNetwork_ERROR")
            var handler = Handler(Looper.getMainLooper())
            handler.post {
                AlertDialogCustom.dismissDialog(context)
                AlertDialogCustom.showDialog(
                    context, context.getString(R.string.no_internet_title),
                    context.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }

    }

    /**
     * onResponse gets the body of a 200 reply, and onError gets the mapped message after a
     * transport failure; both may receive null.
     */
    interface VolleyResponseListener {
        fun onResponse(
            Response: String?
        )

        fun onError(message: String?)
    }


}
