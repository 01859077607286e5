/*
 * Keeps a foreground service running and, when the network is available at creation, waits five
 * seconds and then downloads the custom team list into the local form database. onCreate starts
 * that sync on a coroutine. onStartCommand posts the ongoing notification and asks the system to
 * restart the service. The team download is an authenticated JSON POST sent with OkHttp. Its
 * callback sorts teams and members, replaces the stored "users_team" data, evicts related cache
 * entries and updates preferences. A similar user routine requests users through GetEntryList and
 * rewrites the Room user table from the answer.
 */
package com.valneza.telecaller.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.APIServices.GetEntryList
import com.valneza.telecaller.APIServices.SSLCertificateChecker
import com.valneza.telecaller.APIServices.UserAgentInterceptor
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBEmailList
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase
import com.valneza.telecaller.sqlitedb.userList.UserEntity
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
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

class BackgroundService : Service() {
    /**
     * Set to the application context on the first onCreate and passed to the sync routine.
     */
    private var ctx: Context? = null
    private lateinit var dbHandler: DBHandler
    private lateinit var dbDynamicForm: DBDynamicForm
    private lateinit var dbEmailList: DBEmailList
    private lateinit var getEntryList: GetEntryList
    private lateinit var myPreference: MySharedPreference

    /**
     * Returning null means clients cannot bind, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Keeps an already-set context, so a second onCreate on the same instance does not replace
        // it.
        if (ctx == null) {
            ctx = this.applicationContext
        }
        // The network is checked only here, so a service created while offline starts no team sync
        // until it is created again.
        if (Utils.isNetworkAvailable(ctx)) {
            // GlobalScope is not tied to the service, so stopping the service cancels neither the
            // five-second wait nor the request that follows.
            GlobalScope.launch {
                delay(5000)
                getUsersTeamsList(ctx)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the first entry of each typed array is used, falling back to the launcher icon
            // and white when that entry is not a resource.
            val icons = applicationContext.resources.obtainTypedArray(R.array.app_logo_id)
            val iconcolor = applicationContext.resources.obtainTypedArray(R.array.app_logo_color)
            // Channel id and visible name are the same text; each start registers the same id
            // again, and the system keeps the existing channel.
            val channel = NotificationChannel("Syncing Data in Background", "Syncing Data in Background", NotificationManager.IMPORTANCE_DEFAULT)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            val notification: Notification = NotificationCompat.Builder(this, channel.id)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(icons.getResourceId(0, R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(applicationContext, iconcolor.getResourceId(0, R.color.white)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
            // Both branches use id 103, so a repeated start replaces the one notification instead
            // of adding another.
            startForeground(103, notification)
            // The typed arrays are recycled only after the builder has read their first entries.
            icons.recycle()
            iconcolor.recycle()
        } else {
            val intent = PendingIntent.getActivity(this, 0, Intent(this, DBService::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
            // Before Android O no channel is needed, so this builder sets title and text directly
            // and marks the notification ongoing.
            val notification = Notification.Builder(this)
                .setContentTitle("Syncing Data in Background")
                .setContentText("Syncing Data in Background")
                .setOngoing(true)
                .setContentIntent(intent)
                .build()

            startForeground(103, notification)
        }
        // START_STICKY makes the system recreate the service after it is killed; onCreate then
        // runs again and starts another sync if the network is up.
        return START_STICKY
    }


    /**
     * Requests every user record, up to 50000, sorted on first_name through GetEntryList, and on a
     * good answer rebuilds the Room user table.
     */
    private fun getUsersList(ctx: Context?) {
        val myPreference = MySharedPreference.getInstance(ctx)
        // ctx!! throws at once if the caller passes a null context.
        val getentryList = GetEntryList().getInstance(ctx!!)
        DBHandler.getInstance(ctx)
        DBDynamicForm.getInstance(ctx)
        DBEmailList.getInstance(ctx)

        // Field names sent to GetEntryList as the columns to return.
        val columns = ArrayList<String>()
        columns.add("id")
        columns.add("first_name")
        columns.add("last_name")
        columns.add("title")
        columns.add("description")
        columns.add("phone_json")
        columns.add("email_json")
        columns.add("attendance_allowed")
        columns.add("status")
        columns.add("updated_at")

        // Without a stored, non-empty login token nothing is requested and the local users stay as
        // they are.
        if (myPreference.getData("LOGIN_TOKEN") != null && myPreference.getData("LOGIN_TOKEN") != "") {

            val userdatabase = RoomDataBase.getInstance(ctx)
            // The local users are deleted only when the new list has arrived, so a failed or
            // rejected response keeps them.

            getentryList.getEntryList(
                    ctx,
                    "",
                    "User",
                    "",
                    "ASC ",
                    "first_name",
                    "",
                    "",
                    0,
                    ArrayList<String>(),
                    columns,
                    50000,
                    false,
                    false,
                    ArrayList(),
                    HashMap<String, String>(),
                    "",
                    ArrayList(),
                    object : GetEntryList.VolleyResponseListener {

                        override fun onResponse(response: String) {
                            // An empty body or the literal text "null" is ignored before any
                            // parsing.
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val jsonObject = JSONObject(response)
                                    // Compares against the Integer that org.json yields for a bare
                                    // 200; a quoted "200" is a String and fails the test, so
                                    // nothing changes.
                                    if (jsonObject.get("status") == 200) {
                                        if (!jsonObject.has("error_message")) {
                                            RoomDataBase.getInstance(ctx)
                                            val entrylist = jsonObject.getJSONArray("data")
                                            userdatabase.userDAO().deleteData()
                                            for (i in 0 until entrylist.length()) {
                                                val js_instance = entrylist.getJSONObject(i)

                                                // Any key an entry lacks becomes an empty string in
                                                // the new row through getJsonToKeyData.
                                                userdatabase.userDAO().insertUserData(
                                                        UserEntity(
                                                                getJsonToKeyData(js_instance, "id"),
                                                                getJsonToKeyData(js_instance, "first_name"),
                                                                getJsonToKeyData(js_instance, "last_name"),
                                                                getJsonToKeyData(js_instance, "designation"),
                                                                getJsonToKeyData(js_instance, "attendance_allowed"),
                                                                getJsonToKeyData(js_instance, "user_type"),
                                                                getJsonToKeyData(js_instance, "phone_json"),
                                                                getJsonToKeyData(js_instance, "address"),
                                                                getJsonToKeyData(js_instance, "status"),
                                                                getJsonToKeyData(js_instance, "email"),
                                                                getJsonToKeyData(js_instance, "department"),
                                                                getJsonToKeyData(js_instance, "updated_at")
                                                        )
                                                )
                                            }
                                            // Evicting "cache_users" makes the next reader load
                                            // the rewritten table rather than the old cached list.
                                            Cache.getInstance().lru.remove("cache_users")
                                            // The completion notification fires only when the
                                            // "fromForNotification" preference holds "showUser".
                                            if (myPreference.getData("fromForNotification") == "showUser") {
                                                Utils.Called_Success_Notification("User Sync", "Sync User Completed", "Users has been sync successfully", ctx)
                                            }
                                            Utils.getCurrentTimeForSyncShow("Sync_User", ctx)
                                        } else {
                                            // An answer with error_message keeps the old users but
                                            // still reaches the "Sync_User" call, as the success
                                            // path does.
                                            Utils.getCurrentTimeForSyncShow("Sync_User", ctx)
                                        }
                                    }
                                } catch (e: JSONException) {
                                    // If parsing fails after deleteData, the rows inserted before
                                    // the failure stay and the rest of the list is lost.
                                    e.printStackTrace()
                                }
                            }
                        }

                        // Errors are dropped, so the local users stay unchanged and no retry
                        // follows.
                        override fun onError(message: String) {}
                    })
        }
    }

    /**
     * Returns the value's text, or an empty string when the key is absent; {"id":7} with "id"
     * gives "7", and with "email" gives "".
     */
    fun getJsonToKeyData(jo: JSONObject, key: String): String {
        var data = ""
        try {
            if (jo.has(key)) {
                data = jo.get(key).toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return data
    }
    /**
     * Posts to the custom team-list endpoint and stores the whole JSON answer in the local
     * "users_team" table.
     */
    private fun getUsersTeamsList(ctx: Context?) {
        val myPreference = MySharedPreference.getInstance(ctx)
        val dynamicForm = DBDynamicForm.getInstance(ctx)
        DBHandler.getInstance(ctx)
        DBEmailList.getInstance(ctx)
        // ctx!! throws at once if the caller passes a null context.
        GetEntryList().getInstance(ctx!!)
        val customteams = myPreference.getData("LOGIN_URL") + "/api/v1/getcustom-teamlist"
        if (myPreference.getData("LOGIN_TOKEN") != null) {
            val token = myPreference.getData("LOGIN_TOKEN")
            // The token is read once more into a local value so that both its null and empty cases
            // are rejected.
            if (token != null && token.isNotEmpty()) {
                // The stored teams are wiped only when an answer with status 200 has arrived, so a
                // failed call keeps them.
                // The 100-second timeouts apply to connect, write and read separately, so a single
                // call can take far longer than 100 seconds.
                val okHttpClient: OkHttpClient =
                    SSLCertificateChecker.createOkHttpClient().connectTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .addInterceptor(UserAgentInterceptor(ctx))
                        .build()
                // The request body is an empty JSON object, "{}".
                val body: RequestBody = JSONObject().toString()
                    .toRequestBody("application/json".toMediaTypeOrNull())
                val request: Request = Request.Builder().url(customteams)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Authorization", "Bearer " + myPreference.getData("LOGIN_TOKEN"))
                    .post(body)
                    .build()

                Log.e("getcustom-teamlist", " REQUEST_Body = " + body)
                Log.e("getcustom-teamlist", " REQUEST = " + customteams)

                // enqueue returns at once; both callbacks run on an OkHttp worker thread, not on
                // the main thread.
                okHttpClient.newCall(request).enqueue(object : Callback {

                    override fun onFailure(call: Call, e: IOException) {
                        val mainHandler = Handler(Looper.getMainLooper())
                        // Only the log is posted to the main thread; there is no retry, and the
                        // stored teams are left as they are.
                        mainHandler.post {
                            Log.e("getcustom-teamlist", "  ERROR =" + e.toString())
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Log.e("getcustom-teamlist", " RESPONSE = " + response)
                        // Only HTTP 200 with a body is handled; any other status ends here after
                        // the RESPONSE log.
                        if (!response.toString()
                                .isEmpty() && response.code == 200 && response.body != null
                        ) {
                            try {
                                // The body can be read only once, so its text is kept in a local
                                // value for both logging and parsing.
                                val string: String = response.body!!.string()
                                Log.e("getcustom-teamlist", " RESPONSE_Data = " + string)
                                val jsonObject = JSONObject(string)
                                // Like the user path, this matches only an Integer 200 inside the
                                // JSON, not the text "200".
                                if (jsonObject["status"] == 200) {
                                    if (!jsonObject.has("error_message")) {
                                        // Teams are sorted on team_name, then each team's members
                                        // on team_member_name, and the sorted array replaces
                                        // entry_list in the answer.
                                        val entry_list = Utils.sortJsonArray(jsonObject.getJSONArray("entry_list"), "team_name")
                                        for (i in 0 until entry_list.length()) {
                                            val userData = entry_list.getJSONObject(i)
                                            userData.put("team_members", Utils.sortJsonArray(userData.getJSONArray("team_members"), "team_member_name"))
                                            entry_list.put(i, userData)
                                        }
                                        jsonObject.put("entry_list", entry_list)
                                    }

                                    // Reached whether or not error_message is present, so a
                                    // status-200 answer that carries an error also replaces the
                                    // stored teams.
                                    if (dynamicForm.numberOfRows("users_team") > 0) {//Delete the local db
                                        dynamicForm.deleteTable("users_team")
                                    }
                                    // The whole answer, including its status field, is stored as a
                                    // single JSON string.
                                    dynamicForm.insertUserTeamJSON(jsonObject.toString())
                                    Cache.getInstance().lru.remove("cache_custom_team")
                                    Cache.getInstance().lru.remove("cache_custom_team_users")
                                    // The flag is set on every status-200 answer, even one
                                    // carrying error_message.
                                    myPreference.saveBooleanData("IsLoadedCustomTeam", true)
                                    // "Customteam" triggers the notification even for an error
                                    // answer, while "showTeam" below triggers it only without
                                    // error_message.
                                    if (myPreference.getData("fromForNotification") == "Customteam") {
                                        Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", ctx)
                                    }
                                    if(!jsonObject.has("error_message")){
                                        if (myPreference.getData("fromForNotification") == "showTeam") {
                                            Utils.Called_Success_Notification("Team Sync", "Sync Teams Completed", "Team has been sync successfully", ctx)
                                        }
                                        // The "Sync_Teams" call is made only when the answer has
                                        // no error_message.
                                        Utils.getCurrentTimeForSyncShow("Sync_Teams",ctx)

                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception, including a JSON or read failure, ends the
                                // handling here with whatever was already written to the table.
                                e.printStackTrace()
                                Thread.currentThread().interrupt()
                                Log.e("getcustom-teamlist", " Error_Exception = " + e.message)
                            }
                        }
                    }
                })
            }
        }
    }
}
