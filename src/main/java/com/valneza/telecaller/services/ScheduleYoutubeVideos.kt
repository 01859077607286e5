package com.valneza.telecaller.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valneza.telecaller.APIServices.SSLCertificateChecker
import com.valneza.telecaller.APIServices.UserAgentInterceptor
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBHandler
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Alarm receiver that fetches the logged-in user's training videos (TrainingVideoUser records)
 * and stores them for the video icons and lists.
 */
class ScheduleYoutubeVideos : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getStringExtra(Constant.KEY_SYNC_YOUTUBEVIDEOS) != Constant.KEY_SYNC_YOUTUBEVIDEOS) return
        val preference = MySharedPreference.getInstance(context)
        val token = preference.getData("LOGIN_TOKEN")
        if (token.isNullOrEmpty()) return

        val fields = JSONArray(
            listOf("id", "training_videos_id", "platform", "title", "thumbnail", "url", "module_name",
                "module_view", "description", "watch_count", "created_at", "updated_at")
        )
        val restData = JSONObject()
        restData.put("module_name", "TrainingVideoUser")
        restData.put("max_result", 1000)
        restData.put("sort", "")
        restData.put("order_by", "")
        restData.put("query", "")
        restData.put("favorite", false)
        restData.put("save_search", false)
        restData.put("save_search_id", "")
        restData.put("assigned_user_id", preference.getData("LOGIN_USER_ID"))
        restData.put("advance_search", false)
        restData.put("advance_search_json", "")
        restData.put("multi_initial_filter", "")
        restData.put("name_value_list", JSONObject().put("select_fields", fields))
        val body = JSONObject().put("rest_data", restData)

        val url = preference.getData("LOGIN_URL") + "/api/v1/" + Constant.API_URL_GETENTRY_LIST_NEW_PAGE + "1"
        val request = Request.Builder().url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer $token")
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .addInterceptor(UserAgentInterceptor(context))
            .build()

        val pendingResult = goAsync()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("ScheduleYoutubeVideos", "ERROR = $e")
                pendingResult.finish()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val text = response.body?.string() ?: ""
                    if (response.code == 200 && text.isNotEmpty()) {
                        val json = JSONObject(text)
                        if (json.opt("status") == 200 && !json.has("error_message")) {
                            val data = json.optJSONArray("data") ?: JSONArray()
                            val dbHandler = DBHandler.getInstance(context)
                            if (dbHandler.numberOfRows("youtube_videos") > 0) dbHandler.deleteTable("youtube_videos")
                            dbHandler.insertYoutubeVideos(data)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    response.close()
                    pendingResult.finish()
                }
            }
        })
    }
}
