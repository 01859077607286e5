/*
 * Asks the server for the user's email list page by page and hands the raw response text to a
 * VolleyResponseListener. getEmailList builds a JSON body with a sync timestamp and sends it
 * asynchronously with OkHttp. An empty nextPageURL means a first-page call to the stored LOGIN_URL
 * plus the email-list path; any other value is used as the request URL. Callers move through the
 * pages by passing each next-page URL back in. Listener callbacks run on an OkHttp worker thread,
 * while dialog and error handling are posted to the main looper.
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
import com.valneza.telecaller.sqlitedb.DBEmailList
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

import org.json.JSONObject

class EmailList {
    lateinit var context: Context
    /**
     * Stores ctx on the instance it is called on and returns a separate new EmailList;
     * getEmailList reads its own context parameter, which shadows this field.
     */
    fun getInstance(ctx: Context): EmailList {
        context = ctx
        return EmailList()
    }

    fun getEmailList(context: Context, nextPageURL:String, listener: VolleyResponseListener) {

        // The local table is touched only on a first-page call whose timestamp resolves to "0".
        val dbEmailList = DBEmailList.getInstance(context)

        val mySharedPreference = MySharedPreference.getInstance(context)
        var login_url: String = mySharedPreference.getData("LOGIN_URL")
        // This stored value goes into the body of every page request, not only the first.
        var emailtimestamp = mySharedPreference.getData("emailtimestamp")

        var url = login_url + "/api/v1/getemail-list"

        // A new client is built on each call, with 100-second connect, write and read timeouts and
        // retry on connection failure.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        var jsonObject: JSONObject? = JSONObject()
        var nextPageURLID = nextPageURL

        // A non-empty nextPageURL marks a follow-up page: the flag field is set and the given URL
        // is used unchanged.
        if (nextPageURL.isNotEmpty()){
            jsonObject!!.put("user-email-list", "user-email-list")
        }else{
            jsonObject!!.put("user-email-list", "")
            nextPageURLID = url
            // A missing or empty stored timestamp is treated as "0", so the first request always
            // carries a timestamp value.
            if(emailtimestamp == null || emailtimestamp == ""){
                emailtimestamp = "0"
            }
            // The table is cleared before the network check and before any reply, so it is emptied
            // even when the device is offline or the request fails; e.g. with no stored timestamp
            // the body is {"user-email-list":"","timestamp":"0"} and the table starts empty.
            if(emailtimestamp=="0"){
                dbEmailList.deleteTable("email_list")
            }
        }

        jsonObject!!.put("timestamp", emailtimestamp)

        val JSON = "application/json".toMediaTypeOrNull()
        val body = jsonObject.toString().toRequestBody(JSON);

        val request = Request.Builder()
            .url(nextPageURLID)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(body)
            .build()
        Log.e("", "getemail-list REQUEST =  " + nextPageURLID + " || " + jsonObject)
        // When offline nothing is sent and the listener is never called; the user only sees the
        // warning dialog.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                // Transport failures such as timeouts or refused connections end here, and their
                // text is mapped to a user-facing string for onError.
                override fun onFailure(call: Call, e: IOException) {
                    var errorMessage = e.toString()
                    Log.e("", "getemail-list  ERROR = " + errorMessage)
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            context,
                            errorMessage
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only HTTP 200 with a body counts as success; the body is read once, because
                    // an OkHttp response body can be consumed only a single time.
                    if (response.code == 200 && response.body != null) {
                        var message = response.body!!.string()
                        Log.e("", "getemail-list  RESPONSE = " + message)
                        listener.onResponse(message)
                    } else {
                        // On any other status the listener still receives the body text, or ""
                        // when there is none, through onResponse. Callers therefore can't treat
                        // onResponse as proof of success.
                        var responseBody: String = ""
                        try {
                            if (response.body != null) {
                                responseBody = response.body!!.string()
                            }
                            Log.e("", "getemail-list Error_RESPONSE_DATA = " + responseBody)
                            listener.onResponse(responseBody)
                        } catch (e: Exception) {
                            e.message
                            Log.e("", "getemail-list Error_RESPONSE = " + response)
                        }
                        // Dialogs must be touched on the UI thread, and this callback runs on an
                        // OkHttp thread, so the work is posted to the main looper.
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
     * Both methods take nullable strings and are called from the OkHttp callback thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(Response: String?)
    }
}
