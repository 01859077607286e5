package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.calllogs.SyncCallLogAPICallService
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.scopeStorage.Logger
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Uploads a batch of call log entries and stops SyncCallLogAPICallService once the attempt ends.
 */
class CallLogAPI {



    interface VolleyResponseListener {
        fun onResponse(response: String)
        fun onError(message: String)
    }

    lateinit var context: Context


    fun getInstance(ctx: Context): CallLogAPI {
        context = ctx
        return CallLogAPI()
    }

    /**
     * JSONException can come from building "rest_data" from the list.
     */
    @Throws(JSONException::class)
    fun getCallLogAPI(
        context: Context,
        callArrayList: ArrayList<Map<String, Any>>,
        listener: VolleyResponseListener
    ) {
        val mySharedPreference = MySharedPreference.getInstance(context)
        val domainPath: String = mySharedPreference.getData("LOGIN_URL")
        val url = "$domainPath/api/v1/call-log"

        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()


        val paramObject = JSONObject()

        // With an empty list no request is made, no listener method is called and the service is
        // not stopped here.
        if(callArrayList.size > 0) {
            // Each map becomes one object in a JSON array under "rest_data".
            paramObject.put("rest_data", JSONArray(callArrayList))

            Log.e(" ", "call-log REQUEST = $paramObject")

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

            // The network check runs after the body is built, so the body is prepared even when
            // offline.
            if (Utils.isNetworkAvailable(context)) {
                client.newCall(request).enqueue(object : Callback {
                    // The listener is told first, on the OkHttp thread. Stopping the service and
                    // writing the log are then posted to the main looper.
                    override fun onFailure(call: Call, e: IOException) {
                        val error: String = e.toString()
                        Log.e(" ", "call-log ERROR = $error")
                        listener.onError(
                            APIErrorHandling.getErrorStringFromHttpErrorException(
                                context,
                                error
                            )
                        )

                        // A Handler on the main looper is used because there may be no Activity
                        // here to call runOnUiThread on.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {

                            //Stop Service
                            ServiceManager.stopBackGroundService(SyncCallLogAPICallService::class.java, context)
                            //Add log
                            Logger.addRecordToLog(
                                context,
                                Calendar.getInstance().time
                                    .toString() + "Create-Call-log onFailure : " + error + " Request : " + paramObject
                            )
                        }


                    }

                    override fun onResponse(call: Call, response: Response) {
                        val responseBody = response.body
                        // Only 200 with a body is success. The listener gets the text before the
                        // service is stopped, on the same worker thread.
                        if (response.code == 200 && responseBody != null) {
                            val responseData = responseBody.string()
                            Log.e(" ", "call-log RESPONSE = $responseData")

                            //Calling Interface
                            listener.onResponse(responseData)

                            //Stop Service
                            ServiceManager.stopBackGroundService(SyncCallLogAPICallService::class.java, context)

                        } else {
                            var data = ""
                            try {
                                // The body is read once. A null body or a read error leaves data
                                // empty.
                                data = responseBody?.string() ?: ""
                                Log.e(" ", "call-log Error_RESPONSE_DATA = $data")
                            } catch (e: Exception) {
                                val message: String? = e.message
                                Log.e(" ", "call-log Error_RESPONSE = $response")
                            }

                            // This is a fixed copy for the posted lambda.
                            val finalData = data
                            val handler = Handler(Looper.getMainLooper())
                            // On an error response the listener is never called. Only the service
                            // stop, the error handler and the log entry run.
                            handler.post {

                                //Stop Service
                                ServiceManager.stopBackGroundService(SyncCallLogAPICallService::class.java, context)

                                APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                    response.code, response.message,
                                    finalData, context
                                )

                                //Add log
                                Logger.addRecordToLog(
                                    context,
                                    Calendar.getInstance().time
                                        .toString() + "Create-Call-log onResponse : " + response + " Request : " + paramObject
                                )
                            }
                        }
                    }
                })
            }
            else {
                //"No Internet" dialog
                val handler = Handler(Looper.getMainLooper())
                // When offline, the service is stopped and a warning dialog is shown on the main
                // thread. The listener is not called.
                handler.post {
                    //Stop Service
                    ServiceManager.stopBackGroundService(SyncCallLogAPICallService::class.java, context)

                    AlertDialogCustom.showDialog(
                        context,
                        context.getString(R.string.no_internet_title),
                        context.getString(R.string.no_internet_desc),
                        "MESSAGE_WARNING_TYPE"
                    )
                }
            }
        }
    }


}
