/*
 * Marks attendance by POSTing the caller's field map, under the fixed module name "Attendance", to
 * the attendance-mark endpoint. Before sending, markAttendance reports an analytics event through
 * UniversalSingletons.intercomEventCall, including when the device is offline. The constructor
 * context supplies preferences, the user agent and the connectivity check. The activity argument
 * is used for dialogs, error strings and UI-thread posting. Results go to the listener only for a
 * 200 reply or a transport failure. Other status codes go to APIErrorHandling, and no connection
 * shows a warning dialog.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

class AttendanceMark(ctx : Context) {

    /**
     * onResponse receives the raw body of a 200 reply and onError a message mapped from the
     * IOException text. Both run on an OkHttp background thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

     /**
      * Set from the constructor and read by markAttendance for preferences, the user agent and the
      * network check. It may be a non-activity context.
      */
     var context : Context = ctx


    /**
     * Returns a new instance that shares this instance's context.
     */
    fun getInstance(): AttendanceMark {
        return AttendanceMark(context)
    }

    fun markAttendance(activity: Activity, hashMap: HashMap<String,Any>, listener: VolleyResponseListener) {

        val sharedPrefs = MySharedPreference.getInstance(context)
        // !! throws NullPointerException when LOGIN_URL is missing.
        val uri = sharedPrefs.getData("LOGIN_URL")!! + "/api/v1/attendance-mark"
        val okHttpClient =  SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        // The request carries no id field. The map's "id" entry, if present, only appears inside
        // name_value_list and in the analytics log.
        val jsonObject = JSONObject()
        // Event properties for intercomEventCall. The "id" value is copied, or "" when absent. The
        // key names differ between the try and catch paths, so the event shows which path ran.
        val logMapTry = HashMap<String, Any>()
        try {
            val json = JSONObject()
            json.put("module_name", "Attendance")
            json.put("name_value_list", JSONObject(hashMap))
            jsonObject.put("rest_data", json)
            logMapTry["module_name"] = "Attendance"
            logMapTry["name_value_list_TRY"] = hashMap["id"]?:""
            logMapTry["Try_Message"] = "Success"
        } catch (e: Exception) {
            // The fallback repeats the same puts outside any try, so a second exception leaves
            // markAttendance before the event is logged or the request sent. logMapTry then
            // records the stack trace array.
            e.printStackTrace()
            val json = JSONObject()
            json.put("module_name", "Attendance")
            json.put("name_value_list", JSONObject(hashMap))
            jsonObject.put("rest_data", json)
            logMapTry["module_name"] = "Attendance"
            logMapTry["name_value_list_CATCH"] = hashMap["id"]?:""
            logMapTry["Catch_Message"] = e.stackTrace
        }
        // This runs before the connectivity check, so the event is sent even when no request
        // follows.
        UniversalSingletons.intercomEventCall(context, "Lat-Attendance-API-Request", logMapTry)


        val body: RequestBody = jsonObject.toString().toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url(uri)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sharedPrefs.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "attendance-mark REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(context)) {
            okHttpClient.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    val textResponseError = e.toString()
                    Log.e(" ", "attendance-mark ERROR = $textResponseError")
                    listener.onError(APIErrorHandling.getErrorStringFromHttpErrorException(activity, textResponseError))
                }

                override fun onResponse(call: Call, response: Response) {
                    val textResponseBody: ResponseBody? = response.body
                    // Any status other than exactly 200 falls through to the error branch, even a
                    // 2xx status such as 201.
                    if (response.code == 200 && textResponseBody != null) {
                        val textResponseSuccess = textResponseBody.string()
                        Log.e(" ", "attendance-mark RESPONSE = $textResponseSuccess")
                        listener.onResponse(textResponseSuccess)
                    } else {
                        // If the body is null or reading it fails, the handler receives an empty
                        // string along with the code and message.
                        var errorFullResponse = ""
                        try {
                            if (response.body != null) {
                                errorFullResponse = response.body!!.string()
                            }
                            Log.e(" ", "attendance-mark Error_RESPONSE_DATA = $errorFullResponse")
                        } catch (e: Exception) {
                            e.message
                            Log.e(" ", "attendance-mark Error_RESPONSE = $response")
                        }
                        // View work is posted to the UI thread because this callback runs on an
                        // OkHttp worker thread. The listener is not called here.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code,response.message,errorFullResponse,activity)
                        }
                    }
                }
            })
        } else {
            // Offline, no call is made and the listener never hears back. The dismissal runs on
            // the calling thread and the warning is posted to the UI thread.
            AlertDialogCustom.dismissDialog(activity)
            activity.runOnUiThread {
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
