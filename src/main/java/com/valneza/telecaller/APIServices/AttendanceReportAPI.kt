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
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Posts the attendance report to the server and reports the outcome through a
 * VolleyResponseListener or an error dialog.
 */
class AttendanceReportAPI {


    /**
     * Success gets the raw response text and failure gets a display message. Both are called on an
     * OkHttp worker thread, not the main thread.
     */
    interface VolleyResponseListener {
        fun onResponse(response: String)
        fun onError(message: String)
    }

    lateinit var context: Context


    fun getInstance(ctx: Context): AttendanceReportAPI {
        context = ctx
        return AttendanceReportAPI()
    }

    /**
     * The map goes to the server under "rest_data". The base URL and bearer token are read from
     * shared preferences on each call, so a new login takes effect on the next request.
     */
    fun reportAttendanceAPI(
        activity: Activity,
        arrayList: Map<String, Any>,
        listener: VolleyResponseListener
    ) {
        val mySharedPreference = MySharedPreference.getInstance(activity)
        val domainPath: String = mySharedPreference.getData("LOGIN_URL")
        val url = "$domainPath/api/v1/attendance-report"

        // A new client is built on each call. The 100-second timeouts cover connect, write and
        // read separately, and the interceptor adds the user agent to every request.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()


        val paramObject = JSONObject()
        val json = JSONObject(arrayList)
        // put can throw on a value JSON cannot hold. The request is then still sent with an empty
        // object.
        try {
            paramObject.put("rest_data", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody = paramObject.toString().toRequestBody(mediaType)
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(body)
            .build()

        Log.e(" ", "attendance-report REQUEST = $paramObject")

        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                // Transport failures, such as a timeout or no route to the host, arrive here and
                // never reach the dialog path below.
                override fun onFailure(call: Call, e: IOException) {
                    val error: String = e.toString()
                    Log.e(" ", "attendance-report ERROR = $error")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            error
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    val responseBody = response.body
                    // Only exactly 200 with a body counts as success. Any other 2xx goes to the
                    // error branch.
                    if (response.code == 200 && responseBody != null) {
                        // The body can be read only once, so this string is the only copy passed
                        // on.
                        val responseData = responseBody.string()
                        Log.e(" ", "attendance-report RESPONSE = $responseData")

                        //Calling Interface
                        listener.onResponse(responseData)
                    } else {
                        // Starts empty so the error handler still gets text when there is no body
                        // or reading it fails.
                        var networkResponse = ""
                        try {
                            networkResponse = responseBody?.string() ?: ""
                            Log.e(" ", "attendance-report Error_RESPONSE_DATA = $networkResponse")
                        } catch (e: Exception) {
                            val message: String? = e.message
                            Log.e(" ", "attendance-report Error_RESPONSE = $response")
                        }
                        // This is a val copy of the result so the UI lambda captures a fixed
                        // value.
                        val finalNetworkResponse = networkResponse
                        // Dialogs must be touched on the main thread, and this callback runs on an
                        // OkHttp thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(
                                activity
                            )
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message,
                                finalNetworkResponse, activity
                            )
                        }
                    }
                }
            })
        }
        else {
            //"No Internet" dialog
            AlertDialogCustom.dismissDialog(activity)
            activity.runOnUiThread {
                AlertDialogCustom.showDialog(
                    activity,
                    activity.resources.getString(R.string.no_internet_title),
                    activity.resources.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }
}
