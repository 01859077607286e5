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
 * Fetches the attendance dashboard counts. The request, success and error handling follow the same
 * pattern as the attendance report call.
 */
class AttendenceDashboardAPI {



    interface VolleyResponseListener {
        fun onResponse(response: String)
        fun onError(message: String)
    }

    lateinit var context: Context


    fun getInstance(ctx: Context): AttendenceDashboardAPI {
        context = ctx
        return AttendenceDashboardAPI()
    }

    /**
     * The map is sent under "rest_data". URL and token come from shared preferences at call time.
     */
    fun dashboardAttendanceApi(
        activity: Activity,
        arrayList: Map<String, Any>,
        listener: VolleyResponseListener
    ) {
        val mySharedPreference = MySharedPreference.getInstance(activity)
        val domainPath: String = mySharedPreference.getData("LOGIN_URL")
        val url = "$domainPath/api/v1/attendance-dashboard-count"

        // Uses a new client per call with 100-second connect, write and read timeouts and the user
        // agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()


        val paramObject = JSONObject()
        val json = JSONObject(arrayList)
        // If put throws, the error is only printed and an empty body is posted.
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

        Log.e(" ", "attendance-dashboard-count REQUEST = $paramObject")

        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                // Runs on an OkHttp thread. The listener decides how to show the converted
                // message.
                override fun onFailure(call: Call, e: IOException) {
                    val error: String = e.toString()
                    Log.e(" ", "attendance-dashboard-count ERROR = $error")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            error
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    val responseBody = response.body
                    // Any code other than 200, or a missing body, is handled as an error.
                    if (response.code == 200 && responseBody != null) {
                        val responseData = responseBody.string()
                        Log.e(" ", "attendance-dashboard-count RESPONSE = $responseData")

                        //Calling Interface
                        listener.onResponse(responseData)
                    } else {
                        var networkResponse = ""
                        try {
                            // The body may be null or fail mid-read. Either way networkResponse
                            // stays empty.
                            networkResponse = responseBody?.string() ?: ""
                            Log.e(" ", "attendance-dashboard-count Error_RESPONSE_DATA = $networkResponse")
                        } catch (e: Exception) {
                            val message: String? = e.message
                            Log.e(" ", "attendance-dashboard-count Error_RESPONSE = $response")
                        }
                        val finalNetworkResponse = networkResponse
                        // The dismiss and the error handling both touch the UI, so they are posted
                        // to the main thread.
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
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(
                   activity,
                    activity.getString(R.string.no_internet_title),
                    activity.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }
}
