/*
 * Posts a phone number and a boolean flag to the whatsapp-verify endpoint through a single
 * process-wide instance that keeps the Context given on first use. getInstance creates that
 * instance lazily with double-checked locking. whatsAppVerify then reads the base URL and token
 * from shared preferences, sends the request and relays the reply. Transport failures and 200
 * replies go to the listener, while other status codes are passed to APIErrorHandling on the main
 * looper.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class WhatsappVerify() {
    /**
     * whatsAppVerify needs this to be non-null, which holds only for instances created through
     * getInstance.
     */
    private var context: Context? = null

    private constructor(ctx: Context) : this() {
        context = ctx
    }

    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read it on the unlocked fast path.
         */
        @Volatile
        private var mInstance: WhatsappVerify? = null

        /**
         * The first caller's context is kept for the life of the process; contexts passed later
         * are ignored because the existing instance is returned.
         */
        fun getInstance(context: Context): WhatsappVerify {
            return mInstance ?: synchronized(this) {
                mInstance ?: WhatsappVerify(context).also { mInstance = it }
            }
        }
    }

    /**
     * verificationStatus is sent as the "invalid" field. The number is trimmed, so " 98765 " is
     * sent as "98765".
     */
    fun whatsAppVerify(number: String, verificationStatus: Boolean, listener: VolleyResponseListener) {
        val mSharedPreference = MySharedPreference.getInstance(context)
        val url = mSharedPreference.getData("LOGIN_URL") + "/api/v2/whatsapp-verify"

        val client: OkHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(context!!))
            .build()

        val jsonData = JSONObject()
        try {
            val rest_data = JSONObject()
            rest_data.put("check_number", number.trim())
            rest_data.put("invalid", verificationStatus)
            // Here rest_data is a single object,
            // {"rest_data":{"check_number":"98765","invalid":true}}, not an array as in the
            // template request.
            jsonData.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.e(" ", "whatsapp-verify REQUEST = $jsonData")
        val JSON: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody = jsonData.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mSharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        // When there is no network nothing is sent, no dialog is shown and the listener receives
        // no callback.
        if (Utils.isNetworkAvailable(context)) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorMessage: String = e.toString()
                    Log.e(" ", "whatsapp-verify ERROR = $errorMessage")
                    // The raw exception text is passed straight through, without being converted
                    // by APIErrorHandling.
                    listener.onError(errorMessage)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 with a body reaches the listener, which is called on
                    // OkHttp's background thread.
                    if (response.code == 200 && response.body != null) {
                        val responseData = response.body?.string()
                        Log.e(" ", "whatsapp-verify RESPONSE = $responseData")
                        if (responseData != null) {
                            listener.onResponse(responseData)
                        }
                    } else {
                        // Stays empty unless the body exists and can be read; the handler below
                        // then receives the empty string.
                        var responseData = ""
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string()
                            }
                            Log.e(" ", "whatsapp-verify Error_RESPONSE_DATA = $responseData")
                        } catch (exception: Exception) {
                            exception.message
                            Log.e(" ", "whatsapp-verify Error_RESPONSE = $response")
                        }
                        // Error handling is posted to the main looper because it may show UI. It
                        // uses the stored singleton context rather than an Activity, and the
                        // listener is not notified on this path.
                        Handler(Looper.getMainLooper()).post {
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                responseData,
                                this@WhatsappVerify.context!!
                            )
                        }
                    }
                }
            })
        }
    }
}
