/*
 * Sends a field value and its duplicate-handling settings to the server's de-duplication endpoint,
 * as a JSON "rest_data" envelope POSTed under the stored login URL. Construction reads the shared
 * preference store. Each deduplication call then rebuilds the HTTP client, assembles the request
 * body and enqueues the request asynchronously. Results come back only through
 * VolleyResponseListener: the raw body on HTTP 200, or an error string otherwise. Transport
 * failures are shown to the user and reported on the main thread, while server replies reach the
 * listener on OkHttp's callback thread.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps the context and preference store taken at construction; init always sets context, which
 * the later context!! relies on.
 */
class DeDuplicationAPI(ctx: Context) {

    var myPreference: MySharedPreference? = null
    private val TAG = "Deduplication"
    private var client: OkHttpClient = OkHttpClient()
    private var context: Context? = null

    /**
     * Builds a fresh instance on each call, so callers share no state through it.
     */
    fun getInstance(ctx: Context): DeDuplicationAPI {
        return DeDuplicationAPI(ctx)
    }

    init {
        context = ctx
        myPreference = MySharedPreference.getInstance(ctx)
    }

    /**
     * Although declared suspend, it only enqueues the call and returns at once; the outcome
     * arrives later through listener. isPrimary and currentRecordId have defaults and may be
     * omitted.
     */
    suspend fun deduplication(moduleName: String,fieldName: String,
                              elementData: Any?,elementValue: String,isPrimary: Boolean = false,
                              allowDuplicateOn :String,duplicateAnalysis: String,duplicatePrevention:String,
                              fieldsFilterType:String,currentRecordId :String = "",listener: VolleyResponseListener
    ) {
        val preference = MySharedPreference.getInstance(context)
        val url = "${preference.getData("LOGIN_URL")}/api/v1/de-duplication"

        // Replaces the client field on every call with one from SSLCertificateChecker's builder:
        // 100-second connect, write and read timeouts, retry on connection failure, and the
        // user-agent interceptor.
        client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context!!))
            .build()

        val jsonObjectRestData = JSONObject()
        // Side effect: updates the app-wide Constant.MAX_RESULT from Utils before the body is
        // built.
        Constant.MAX_RESULT = Utils.getMaxResultCount(context)
        try {

            // The four duplicate-rule strings travel as one nested object under field_properties,
            // next to the value being checked.
            val fieldProperties = JSONObject().apply {
                put("allow_duplicate_on", allowDuplicateOn)
                put("duplicate_prevention", duplicatePrevention)
                put("duplicate_analysis", duplicateAnalysis)
                put("fields_filter_type", fieldsFilterType)
            }

            val restData = mutableMapOf<String, Any?>()
            Constant.MAX_RESULT = Utils.getMaxResultCount(context)
            restData["module_name"] = moduleName
            restData["field_name"] = fieldName
            restData["field_properties"] = fieldProperties
            restData["element_data"] = elementData
            restData["element_val"] = elementValue
            restData["is_primary"] = isPrimary
            restData["curr_record_id"] = currentRecordId

            // The map becomes the rest_data object, giving a body of the form
            // {"rest_data":{"module_name":...,"field_properties":{...},...}}; after a
            // JSONException the body holds only what was added before it.
            val restObj = JSONObject(restData as Map<*, *>?)
            jsonObjectRestData.put("rest_data", restObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body: RequestBody = jsonObjectRestData.toString().toRequestBody(JSON)

        // Tagged with TAG so calls from this class can be told apart in the dispatcher; the bearer
        // token is the stored LOGIN_TOKEN.
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader(
                "Authorization",
                "Bearer ${preference.getData("LOGIN_TOKEN")}"
            )
            .tag(TAG)
            .post(body)
            .build()

        Log.e(" ","de-duplication REQUEST = $jsonObjectRestData")

        // A request is sent only when Utils reports a network; there is no other branch, so
        // offline the listener receives no callback.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val error = e.toString()
                    Log.e(" ","de-duplication ERROR = $error")

                    // onFailure runs off the main thread, so the error text is mapped, displayed
                    // and passed to the listener on the main looper, where UI work is allowed.
                    Handler(Looper.getMainLooper()).post {
                        val errorMessage = APIErrorHandling.getErrorStringFromHttpErrorException(context,
                            error
                        )
                        APIErrorHandling.displayHttpErrorHandling(context,errorMessage)
                        listener.onError(errorMessage) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 with a body counts as success; a 201, or a 200 without a
                    // body, takes the error branch. A body can be read only once, so it is read
                    // into a local before it is logged and forwarded.
                    if (response.code == 200 && response.body != null) {
                        val responseBody = response.body!!.string()
                        Log.e(" ","de-duplication RESPONSE = $responseBody")
                        // Runs on OkHttp's callback thread, so listeners that touch views must
                        // switch threads themselves.
                        listener.onResponse(responseBody)
                    } else {
                        try {

                            // Without a body there is nothing to parse, so the JSONException
                            // branch forwards errorResp unchanged.
                            var errorResp = ""
                            if(response.body != null) {
                                errorResp = response.body!!.string()
                            }
                            try {
                                // The listener gets the error_message value when the body is JSON
                                // with that key; otherwise it gets the raw body.
                                val errorObject = JSONObject(errorResp)
                                // Example: a 409 with {"error_message":"Duplicate found"} yields
                                // onError("Duplicate found"), while a 500 with an HTML page yields
                                // the whole page.
                                if(errorObject.has("error_message")) {
                                    val error_message = errorObject.getString("error_message")
                                    listener.onError(error_message)
                                } else {
                                    listener.onError(errorResp)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                listener.onError(errorResp)
                            }
                            Log.e(" ", "de-duplication Error_RESPONSE_DATA = $errorResp")
                        } catch (e: java.lang.Exception) {
                            val message = e.message

                            Log.e(" ", "de-duplication Error_RESPONSE = $response")
                            listener.onError(message ?: response.message)
                        }
                    }
                }
            })
        }

    }

    fun cancelRequest(context: Context) {
    }

    private fun cancelCallWithTag(client: OkHttpClient) {
        client.dispatcher.cancelAll()
    }

    /**
     * onResponse receives the raw 200 body and onError a message string; neither is guaranteed to
     * run on the main thread.
     */
    interface VolleyResponseListener {
        fun onResponse(response: String)

        fun onError(message: String)
    }
}
