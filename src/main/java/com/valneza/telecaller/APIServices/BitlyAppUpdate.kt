package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log

import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Asks the server for the newest release of this app (its update folder and the installed
 * version code are sent). The answer gives latestVersionCode, force_update, releaseNotes and the
 * bitly_app_update_url download link.
 */
class BitlyAppUpdate {

    lateinit var context: Context

    fun getInstance(ctx: Context): BitlyAppUpdate {
        context = ctx
        return BitlyAppUpdate()
    }

    /**
     * A silent background check: without network, or on a failed request, nothing is shown.
     */
    fun checkAppUpdate(activity: Activity, listener: VolleyResponseListener) {
        val preference = MySharedPreference.getInstance(activity)
        val url = "${preference.getData("LOGIN_URL")}/api/v1/app-update"

        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        // The app name picks the server's update folder. A name containing SAMVAD_TELE_CALLER_APP
        // uses the Samvad folder, and every other name uses the Telecaller folder.
        val folder = if (activity.getString(R.string.app_name).contains(Constant.SAMVAD_TELE_CALLER_APP))
            Constant.KEY_SAMVAD_APP_UPDATE_FOLDER
        else
            Constant.KEY_TELECALLER_APP_UPDATE_FOLDER
        val restData = JSONObject()
        restData.put("app_folder", folder)
        // The installed version code is sent so the server can compare it with latestVersionCode.
        restData.put("version_code", UniversalSingletons.getVersionCode(activity))
        val objectPayload = JSONObject()
        objectPayload.put("rest_data", restData)

        val request: Request = Request.Builder().url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + preference.getData("LOGIN_TOKEN"))
            .post(objectPayload.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()

        // Offline, the method returns before any call is made. The listener is not called and
        // nothing is shown.
        if (!Utils.isNetworkAvailable(activity)) return
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("app-update", " ERROR = $e")
            }

            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body?.string() ?: ""
                // The body is logged for every status code.
                Log.e("app-update", " RESPONSE = $responseBody")
                // Only a 200 reaches the listener; other codes end silently, like onFailure.
                if (response.code == 200) {
                    // The listener opens screens, so it runs on the UI thread.
                    activity.runOnUiThread { listener.onResponse(responseBody) }
                }
            }
        })
    }

    interface VolleyResponseListener {
        fun onResponse(response: String)
    }
}
