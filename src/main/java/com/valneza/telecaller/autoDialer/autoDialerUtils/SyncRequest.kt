/*
 * Replays one cached API request as an authenticated JSON POST and reports its id back when the
 * server answers 200 with a body. A new OkHttp client with 100-second timeouts is built on each
 * call. The request is queued only when the network is available; failures are logged and sent as
 * an event, and nothing here retries beyond OkHttp's connection retry.
 */
package com.valneza.telecaller.autoDialer.autoDialerUtils

import android.content.Context
import android.util.Log

import com.valneza.telecaller.APIServices.SSLCertificateChecker
import com.valneza.telecaller.APIServices.UserAgentInterceptor
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

import com.valneza.telecaller.kotlinRoom.UniversalSingletons

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

object SyncRequest {
    /**
     * onSuccessResponse receives cachedApiRequest.id and runs on OkHttp's callback thread, not the
     * main thread.
     */
    fun sync(ctx: Context,
             cachedApiRequest: CachedApiRequest,
            onSuccessResponse: (Long) -> Unit,
    ) {

        val sharedPreference = MySharedPreference.getInstance(ctx)

        //build client
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(ctx))
            .build()

        val JSON = "application/json".toMediaTypeOrNull()
        // The stored body string is sent unchanged; the JSON media type also sets the body's
        // content type.
        val jsonRequestBody = cachedApiRequest.requestBody.toRequestBody(JSON)

        // The bearer token is read from preferences at call time, so a token saved after caching
        // is the one used.
        val request = Request.Builder()
            .url(cachedApiRequest.url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + sharedPreference.getData("LOGIN_TOKEN"))
            .post(jsonRequestBody)
            .build()

        Log.e(
            "SyncRequest==>>", " " +
                    "REQUEST = " + cachedApiRequest.requestBody
        )

        // Without network nothing is sent and neither the success callback nor the failure event
        // fires.
        if(Utils.isNetworkAvailable(ctx)){
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("SyncRequest==>>", "ERROR = " + e.toString())

                    val dataMap: MutableMap<String, Any> = HashMap()
                    dataMap["Module_name"] = "SyncRequest"
                    dataMap["onFailure"] = e.toString()
                    // Sent as the "Lat-Create-Record" event with the module name and the exception
                    // text.
                    UniversalSingletons.intercomEventCall(ctx, "Lat-Create-Record", dataMap)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Any status other than 200, or a null body, skips the success callback.
                    if (response.code == 200 && response.body != null) {
                        response.body?.string()?.let {
                            Log.e("SyncRequest==>>", "RESPONSE = $it")
                            onSuccessResponse.invoke(cachedApiRequest.id)
                        }
                    }
                    // Closing releases the connection for every response, including non-200 ones
                    // whose body was never read.
                    response.close()
                }
            })
        }
    }

}
