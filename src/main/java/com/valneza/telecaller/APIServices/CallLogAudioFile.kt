/*
 * Uploads call recording files together with their call-log records to the server in one multipart
 * POST. uploadFileOkHttp reads the server address and bearer token from MySharedPreference. It
 * adds one part per file, named by CallRecording.getCustomizedFileName, plus a "rest" text part
 * that holds the records as JSON, then enqueues the request on OkHttp. Results reach the caller
 * through VolleyResponseListener on OkHttp's worker thread, and each path that receives a failure
 * or a response also stops SyncCallLogAPICallService.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.valneza.telecaller.calllogs.SyncCallLogAPICallService
import com.valneza.telecaller.callRecordings.CallRecording
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

class CallLogAudioFile {

    /**
     * Set by getInstance on the receiver only; uploadFileOkHttp uses its own context parameter,
     * which shadows this field.
     */
    lateinit var context: Context
    /**
     * Stores ctx on this object and hands back a separate new instance.
     */
    fun getInstance(ctx: Context): CallLogAudioFile {
        this.context = ctx
        return CallLogAudioFile()
    }

    /**
     * files maps a key to a recording file, and callArrayList holds one map per call record. An
     * empty callArrayList returns before anything is sent. The request goes out only when
     * Utils.isNetworkAvailable reports a connection; otherwise the method ends with no listener
     * call and the service keeps running.
     */
    fun uploadFileOkHttp(
        context: Context,
        files: HashMap<String, File>,
        callArrayList: List<Map<String, Any?>>,
        listener: VolleyResponseListener
    ) {
        val mySharedPreference = MySharedPreference.getInstance(context)
        val serverURL = mySharedPreference.getData("LOGIN_URL")
        val url = "$serverURL/api/v2/save-call-recording"

        // A new client is built on each call: the client from SSLCertificateChecker gets
        // 100-second connect, write and read timeouts, retry on connection failure, and the app's
        // User-Agent interceptor.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val restData = JSONObject()
        try {
            if (callArrayList.size > 0) {
                // JSONArray wraps each record map as a JSON object, so two records give rest_data
                // as an array of two objects. If this throws, the catch only logs and the upload
                // continues with an empty rest object.
                val jsonArray = JSONArray(callArrayList)
                restData.put("rest_data", jsonArray)
            } else {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, fileData) in files) {
            // The key is trimmed first, so " 123 " and "123" produce the same name. That name
            // serves as both the form field name and the file name of the part.
            val fileName = CallRecording.getCustomizedFileName(key.trim(), fileData)
            bodyBuilder.addFormDataPart(
                fileName,
                fileName,
                fileData.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            )
        }

        // All records travel as one text field named rest, added after every file part.
        bodyBuilder.addFormDataPart("rest", restData.toString())
        val body = bodyBuilder.build()

        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")
            )
            .post(body)

        val request: Request = requestBuilder.build()
        Log.e("Alex==>", "save-call-recording  = $url")
        Log.e("Alex==>", "save-call-recording REQUEST = $restData")
        if (Utils.isNetworkAvailable(context)) {
            // enqueue runs these callbacks on an OkHttp worker thread, so the listener methods are
            // called off the main thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorMsg = e.toString()
                    Log.e(" ", "save-call-recording ERROR = $errorMsg")
                    val error = APIErrorHandling.getErrorStringFromHttpErrorException(context, errorMsg)
                    listener.onError(error)
                    // On this path the service stop is posted to the main looper, while the 200
                    // branch below calls it directly from the worker thread.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        ServiceManager.stopBackGroundService(
                            SyncCallLogAPICallService::class.java,
                            context
                        )
                    }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200 && null != response.body) {
                        // string() reads and closes the body, so the body can be consumed only
                        // once.
                        val responseData = response.body!!.string()
                        Log.e(" ", "save-call-recording RESPONSE = $responseData")
                        listener.onResponse(responseData)
                        ServiceManager.stopBackGroundService(
                            SyncCallLogAPICallService::class.java,
                            context
                        )
                    } else {
                        // Stays empty when there is no body or reading it throws, and the error
                        // handler then receives an empty string. The listener gets no call for
                        // non-200 replies.
                        var failureResponse = ""
                        try {
                            if (null != response.body) {
                                failureResponse = response.body!!.string()
                            }
                            Log.e(
                                " ",
                                "save-call-recording Error_RESPONSE_DATA = $failureResponse"
                            )
                        } catch (e: Exception) {
                            val error = e.message
                            Log.e(
                                " ", "save-call-recording Error_RESPONSE = $response"
                            )
                        }
                        // Stopping the service and handling the status code both run on the main
                        // thread, in that order.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post(Runnable {
                            ServiceManager.stopBackGroundService(
                                SyncCallLogAPICallService::class.java,
                                context
                            )
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                failureResponse, context
                            )
                        })
                    }
                }
            })
        }
    }

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
}
