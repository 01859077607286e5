/*
 * Sends authenticated JSON POST requests about notifications to a server whose base address and
 * bearer token are read from MySharedPreference under LOGIN_URL and LOGIN_TOKEN. Each public
 * method builds its own OkHttp client and wraps its fields in a rest_data object. It enqueues the
 * call only when Utils.isNetworkAvailable reports a connection. A 200 reply with a body is handed
 * as a raw string to the caller's listener on OkHttp's background thread. Any other status
 * dismisses the AlertDialogCustom dialog and passes code, message and body to APIErrorHandling on
 * the UI thread, and with no connection a no-internet warning is shown and nothing is sent.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.ArrayList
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no request state between calls: every method takes its Activity and listener as
 * parameters, builds a fresh client and request, and returns before the reply arrives.
 */
class NotificationAPI {

    /**
     * Written only by getInstance. None of the request methods read it; they all use the Activity
     * passed to them.
     */
    lateinit var context:Context

    fun getInstance(ctx: Context): NotificationAPI {
        this.context=ctx
        return NotificationAPI()
    }

    /**
     * Requests one page of notifications. offset becomes the page query parameter, so offset 3
     * posts to <base>/api/v1/notification-list?page=3. select_fields is sent as a JSON array under
     * name_value_list, and the raw reply goes to listener.onResponse.
     */
    fun getNotificationList(
        activity: Activity,
        module_name: String,
        read_at: String,
        search_query: String,
        select_fields: List<String>,
        offset:Int,
        listener: VolleyResponseListener
    )
    {
        // Both !! operators throw NullPointerException if the preference store or the stored
        // LOGIN_URL is null, and this happens on the caller's thread before any request exists.
        val url: String = MySharedPreference.getInstance(activity)!!.getData("LOGIN_URL")!!.toString() + "/api/v1/notification-list?page="+offset

        // A new client is built on each call, so no connection pool is shared between methods.
        // Connect, write and read each allow 100 seconds, and retryOnConnectionFailure lets OkHttp
        // retry a failed connection attempt before onFailure is reached.
        val client: OkHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        // Refreshes the shared Constant.MAX_RESULT from Utils before the body is built, so the
        // page size sent is whatever Utils returns at this moment. Other code reading
        // Constant.MAX_RESULT sees the updated value.
        Constant.MAX_RESULT = Utils.getMaxResultCount(activity)
        val jsonObject = JSONObject()
        val jsonObject2 = JSONObject()

        // Builds
        // {"rest_data":{"module_name","max_result","read_at","search_term","name_value_list":{"select_fields":[...]}}}.
        // Note that the search_query argument is sent under the key search_term.
        try {
            jsonObject2.put("module_name", module_name)
            jsonObject2.put("max_result", Constant.MAX_RESULT)
            jsonObject2.put("read_at", read_at)
            jsonObject2.put("search_term", search_query)
            val jsonObject3 = JSONObject()
            jsonObject3.put("select_fields", JSONArray(select_fields))

            jsonObject2.put("name_value_list", jsonObject3)
            jsonObject.put("rest_data", jsonObject2)

        } catch (e: JSONException) {
            // A JSONException is only printed, and execution continues, so the request is still
            // sent with whatever fields were put before the failure.
            e.printStackTrace()
        }

        val JSON: MediaType? = "application/json".toMediaTypeOrNull()

        val body: RequestBody = jsonObject.toString().toRequestBody(JSON)

        // The token is joined to "Bearer " by string concatenation, so a null LOGIN_TOKEN is sent
        // as the literal text "Bearer null" rather than failing here.
        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+MySharedPreference.getInstance(activity)!!.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "notification-list?page= REQUEST = $jsonObject")

        // The connectivity check runs before enqueueing. If it passes but the connection drops
        // later, the failure arrives through onFailure instead of the no-internet dialog.
        if (Utils.isNetworkAvailable(
                activity
            )
        ) {
            // enqueue returns at once. Both callbacks then run on an OkHttp dispatcher thread, not
            // the main thread, so listener methods must switch threads themselves before touching
            // views.
            client.newCall(request).enqueue(object : Callback {
                // Covers transport-level failures such as timeouts or refused connections. The
                // exception text is turned into a message by APIErrorHandling, and only in this
                // case is listener.onError called.
                override fun onFailure(call: Call, e: IOException) {

                    val resp = e.toString()
                    Log.e(" ", "notification-list?page= ERROR = $resp")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            resp
                        )
                    )

                }

                override fun onResponse(call: Call, response: Response) {
                    // Only status 200 counts as success. A 201 or 204, for example, falls through
                    // to the error branch and is reported through APIErrorHandling.
                    if (response.code == 200 && response.body !== null) {
                        // string() reads and closes the whole body, so the body can be read only
                        // once per response.
                        val resp = response.body?.string()
                        if (resp !== null) {
                            Log.e(" ", "notification-list?page= RESPONSE = $resp")
                            listener.onResponse(resp)
                        }
                    } else {
                        // Stays empty when there is no body or when reading it throws, and in that
                        // case APIErrorHandling receives an empty string.
                        var responseData = ""

                        // A failure while reading the error body is caught here, so only the
                        // response summary is logged and the UI error handling below still runs.
                        try {
                            if (response.body !== null) {
                                responseData = response.body!!.string()
                            }

                            Log.e(" ", "notification-list?page= Error_RESPONSE_DATA = $responseData")
                        } catch (e: java.lang.Exception) {
                            e.message
                            Log.e(" ", "notification-list?page= Error_RESPONSE = $response")
                        }

                        // Dialog calls need the main thread. In this branch the listener gets
                        // neither onResponse nor onError, so callers waiting on it are not
                        // notified of non-200 replies.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, responseData, activity
                            )
                        }
                    }
                }
            })
        } else {

            // Offline path: any open dialog is dismissed first and then the warning is shown. The
            // listener is not called, and no request is built into a call.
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

    /**
     * Marks one notification by id. It sends
     * {"rest_data":{"module_name","flag":"","name_value_list":{"is_read","id"}}} and follows the
     * same threading and error paths as getNotificationList.
     */
    fun editNotificationStatus(
        activity: Activity,
        id: String,
        module_name: String,
        is_read: String,
        listener: VolleyResponseListener
    )
    {

        // Same endpoint as notificationMarkAsAllRead. The two requests differ only in the id and
        // flag values inside the body.
        val url: String = MySharedPreference.getInstance(activity)!!.getData("LOGIN_URL")!!.toString() + "/api/v1/mark-as-read"

        val client: OkHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val obj = JSONObject()

        val jsonObject = JSONObject()
        val jsonObject2 = JSONObject()

        try {
            jsonObject2.put("is_read", is_read)
            jsonObject2.put("id", id)
            obj.put("module_name", module_name)
            // An empty flag with a real id is what separates this single-item request from
            // notificationMarkAsAllRead, which sends an empty id with the caller's flag.
            obj.put("flag", "")
            obj.put("name_value_list", jsonObject2)
            jsonObject.put("rest_data", obj)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON: MediaType? = "application/json".toMediaTypeOrNull()

        val body: RequestBody = jsonObject.toString().toRequestBody(JSON)

        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+MySharedPreference.getInstance(activity)!!.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "mark-as-read REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(
                activity
            )
        ) {
            // Same callback handling as getNotificationList: onError for transport failures,
            // onResponse for 200, and the UI-thread error handler for anything else.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {

                    val resp = e.toString()
                    Log.e(" ", "mark-as-read ERROR = $resp")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            resp
                        )
                    )

                }

                override fun onResponse(call: Call, response: Response) {
                    // Any status other than 200, including other 2xx codes, goes to the error
                    // handler rather than the listener.
                    if (response.code == 200 && response.body !== null) {
                        val resp = response.body?.string()
                        if (resp !== null) {
                            Log.e(" ", "mark-as-read RESPONSE = $resp")
                            listener.onResponse(resp)
                        }
                    } else {
                        var responseData = ""

                        try {
                            if (response.body !== null) {
                                responseData = response.body!!.string()
                            }

                            Log.e(" ", "mark-as-read Error_RESPONSE_DATA = $responseData")
                        } catch (e: java.lang.Exception) {
                            e.message
                            Log.e(" ", "mark-as-read Error_RESPONSE = $response")
                        }

                        // The listener is not notified in this branch; only the dialog and
                        // APIErrorHandling react on the main thread.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, responseData, activity
                            )
                        }
                    }
                }
            })
        } else {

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

    /**
     * Sends a bulk mark-as-read request for module_name to the same endpoint as
     * editNotificationStatus. is_read is passed through as given, the item id is left empty, and
     * the caller's flag is sent.
     */
    fun notificationMarkAsAllRead(
        activity: Activity,
        module_name: String,
        flag: String,
        is_read: String,
        listener: VolleyResponseListener
    )
    {

        val url: String = MySharedPreference.getInstance(activity)!!.getData("LOGIN_URL")!!.toString() + "/api/v1/mark-as-read"

        val client: OkHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val obj = JSONObject()

        val jsonObject = JSONObject()
        val jsonObject2 = JSONObject()

        try {
            jsonObject2.put("is_read", is_read)
            // The id is sent as an empty string, so which items change depends on the flag and
            // module_name fields.
            jsonObject2.put("id", "")
            obj.put("module_name", module_name)
            obj.put("flag", flag)
            obj.put("name_value_list", jsonObject2)
            jsonObject.put("rest_data", obj)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON: MediaType? = "application/json".toMediaTypeOrNull()

        val body: RequestBody = jsonObject.toString().toRequestBody(JSON)

        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+MySharedPreference.getInstance(activity)!!.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "mark-as-read REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(
                activity
            )
        ) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {

                    val resp = e.toString()
                    Log.e(" ", "mark-as-read ERROR = $resp")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            resp
                        )
                    )

                }

                override fun onResponse(call: Call, response: Response) {
                    // Success handling matches the other methods: only 200 with a body reaches
                    // listener.onResponse.
                    if (response.code == 200 && response.body !== null) {
                        val resp = response.body?.string()
                        if (resp !== null) {
                            Log.e(" ", "mark-as-read RESPONSE = $resp")
                            listener.onResponse(resp)
                        }
                    } else {
                        var responseData = ""

                        try {
                            if (response.body !== null) {
                                responseData = response.body!!.string()
                            }

                            Log.e(" ", "mark-as-read Error_RESPONSE_DATA = $responseData")
                        } catch (e: java.lang.Exception) {
                            e.message
                            Log.e(" ", "mark-as-read Error_RESPONSE = $response")
                        }

                        // Non-200 replies are reported on the UI thread and never reach the
                        // listener.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, responseData, activity
                            )
                        }
                    }
                }
            })
        } else {

            // Without a connection the request is skipped, and only the warning dialog is shown.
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

    /**
     * Fetches page 1 of unread notifications with a fixed field list and a fixed max_result. The
     * raw reply string goes to the listener, which works out the count from it.
     */
    fun getNotificationCount(
        activity: Activity,
        listener: NotificationVolleyResponseListener
    )
    {

        val url: String = MySharedPreference.getInstance(activity)!!.getData("LOGIN_URL")!!.toString() + "/api/v1/notification-list?page=1"

        val client: OkHttpClient = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val jsonObject = JSONObject()
        val jsonObject2 = JSONObject()

        try {
            jsonObject2.put("module_name", "Notification")
            // Fixed at 500. Unlike getNotificationList, this method neither reads nor updates
            // Constant.MAX_RESULT.
            jsonObject2.put("max_result", 500)
            jsonObject2.put("read_at", "unread")
            jsonObject2.put("search_term", "")
            val jsonObject3 = JSONObject()
            // Field names requested for each notification. They are sent as the select_fields JSON
            // array, in the same body shape getNotificationList builds from its select_fields
            // argument.
            val objectList: MutableList<String> =
                ArrayList()
            objectList.add("id")
            objectList.add("title")
            objectList.add("module_name")
            objectList.add("record_id")
            objectList.add("created_at")
            objectList.add("updated_at")
            objectList.add("read_at")
            jsonObject3.put("select_fields", JSONArray(objectList))

            jsonObject2.put("name_value_list", jsonObject3)
            jsonObject.put("rest_data", jsonObject2)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON: MediaType? = "application/json".toMediaTypeOrNull()

        val body: RequestBody = jsonObject.toString().toRequestBody(JSON)

        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer "+MySharedPreference.getInstance(activity)!!.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "notification-list?page= REQUEST = $jsonObject")

        if (Utils.isNetworkAvailable(
                activity
            )
        ) {
            client.newCall(request).enqueue(object : Callback {
                // Transport failures are only logged. NotificationVolleyResponseListener has no
                // error method, so the caller receives no callback at all in this case.
                override fun onFailure(call: Call, e: IOException) {

                    val resp = e.toString()
                    Log.e(" ", "notification-list?page= ERROR = $resp")


                }

                override fun onResponse(call: Call, response: Response) {
                    // Only a 200 reply with a body reaches listener.onResponse, and it runs on the
                    // OkHttp background thread.
                    if (response.code == 200 && response.body !== null) {
                        val resp = response.body?.string()
                        if (resp !== null) {
                            Log.e(" ", "notification-list?page= RESPONSE = $response")
                            listener.onResponse(resp)
                        }
                    } else {
                        var responseData = ""

                        try {
                            if (response.body !== null) {
                                responseData = response.body!!.string()
                            }

                            Log.e(" ", "notification-list?page= Error_RESPONSE_DATA = $responseData")
                        } catch (e: java.lang.Exception) {
                            e.message
                            Log.e(" ", "notification-list?page= Error_RESPONSE = $response")
                        }

                        // As in the other methods, non-200 replies go to APIErrorHandling on the
                        // main thread, and the listener is not called.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, responseData, activity
                            )
                        }
                    }
                }
            })
        } else {

            // With no connection, the count request is not sent and the no-internet warning is
            // shown instead.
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

    /**
     * Callback for the list and mark-as-read methods. onResponse receives the raw body of a 200
     * reply, and onError receives APIErrorHandling's message for a transport failure. Both run on
     * a background thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * Callback for getNotificationCount only. It has just one method, so failures of any kind
     * never reach it.
     */
    interface NotificationVolleyResponseListener {
        fun onResponse(response: String)
    }
}
