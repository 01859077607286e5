/*
 * Builds and posts the JSON request for sub-dashboard counts and hands the raw reply back through
 * a listener. getSubDashboardCount reads the server base URL, token and dashboard selection from
 * MySharedPreference, builds a rest_data object whose keys depend on dashboard type, score-card
 * mode, module and field type, then enqueues it on an OkHttp client. A 200 reply with a body goes
 * to listener.onResponse and transport failures to listener.onError. Other status codes and a
 * missing network are shown as dialogs on the UI thread instead of reaching the listener.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.dashboardDateFilters.CurrentFilterPeriod
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SubDashboardCount {
    lateinit var context: Context

    /**
     * Both callbacks are invoked from OkHttp's worker thread, so UI work inside them needs its own
     * switch to the main thread.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * ctx is stored on the instance this is called on, while the returned object is a separate new
     * instance.
     */
    fun getInstance(ctx: Context): SubDashboardCount {
        context = ctx
        return SubDashboardCount()
    }

    /**
     * Sends one POST per call; the string arrays are serialized as JSON arrays, and of
     * arrayCurrency only the first entry is sent.
     */
    fun getSubDashboardCount(
        activity: Activity,
        module_name: String,
        isUserScoreCard: Boolean,
        userID: String,
        dashboardType: String,
        fieldType: String,
        isTodayActivity: Boolean,
        isUserIdQuery: Boolean,
        activityQuery: String?,
        query: String,
        arrayPrimary: ArrayList<String>,
        arraySecondary: ArrayList<String>,
        arrayCurrency: ArrayList<String>,

        listener: VolleyResponseListener,
    ) {

        val mySharedPreference = MySharedPreference.getInstance(activity)
        // The endpoint path is appended to the stored LOGIN_URL as-is, with no separator handling.
        val url = mySharedPreference.getData("LOGIN_URL") + "/api/v1/sub-dashboard-count"

        // A new client is built on every call with 100-second connect, write and read timeouts,
        // lets OkHttp retry failed connections, and runs UserAgentInterceptor on each request.
        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        var jsonParam = JSONObject()
        var jsonData = JSONObject()
        try {

            // Any dashboardType other than Periodic or Result, Open included, is sent as type
            // open.
            if (dashboardType == "Periodic") {
                jsonData.put("type", "periodic")
            } else if (dashboardType == "Result") {
                jsonData.put("type", "result")
            } else {
                jsonData.put("type", "open")
            }

            // GET_ALL holds the selection mode as an int; Utils.GetDashboardType turns it into the
            // string sent here and compared with my-dashboard further down.
            jsonData.put("current_selection", Utils.GetDashboardType(mySharedPreference.getDataInt("GET_ALL")))

            // Only dated dashboards send a range: each type has its own saved filter,
            // CurrentFilterPeriod.getDate turns it into start_date and end_date, and
            // Utility.getDate converts each using CRM_DATE_FORMAT and yyyy-MM-dd.
            if (dashboardType == "Periodic" || dashboardType == "Result") {
                var sharedPercent: HashMap<String, String>
                if(dashboardType == "Periodic"){
                    sharedPercent = CurrentFilterPeriod.getDate(activity,mySharedPreference.getData("SELECTED_DATE_FILTER_PERIODIC"),dashboardType)
                }else{
                    sharedPercent = CurrentFilterPeriod.getDate(activity,mySharedPreference.getData("SELECTED_DATE_FILTER_RESULT"),dashboardType)
                }

                var dateFormat = "yyyy-MM-dd"
                var dateTimeFormat = "CRM_DATE_FORMAT"

                jsonData.put("date_start", Utility.getDate(activity, sharedPercent.get("start_date"), dateTimeFormat, dateFormat))
                jsonData.put("date_end", Utility.getDate(activity, sharedPercent.get("end_date"), dateTimeFormat, dateFormat))
            }

            // Mode 2 sends a list of users and mode 3 a team object; any other mode adds neither
            // key.
            if (mySharedPreference.getDataInt("GET_ALL") == 2) {
                val items = mySharedPreference.getData("SPECIFIC_DASHBOARD_USER_LIST")

                // Convert the string to a list
                val list = ArrayList(items.split(","))
                // The saved value is comma-separated, so "a,b" is sent as ["a","b"].
                jsonData.put("selected-users", JSONArray(list))
            } else if (mySharedPreference.getDataInt("GET_ALL") == 3) {

                var json = DBDynamicForm.getInstance(activity).getSelectedTeamList("Dashboard")
                // The stored team list is JSON text; if it fails to parse, control jumps to the
                // outer catch and every key after this one is skipped.
                jsonData.put("selected-teams", JSONObject(json))
            }

            jsonData.put("module_name", module_name)

            // Score-card requests send userwise_enabled as the string 0 regardless of the
            // dashboard selection, and never use the query parameter.
            if(isUserScoreCard){

                jsonData.put("userwise_enabled", "0")

                val isq: Boolean = isUserIdQuery
                // With a user-id query, activityQuery is parsed into a JSON object when present,
                // user_id is sent and query is blanked.
                if (isq) {

                    try {
                        if(!activityQuery.isNullOrEmpty()){
                            jsonData.put("activityQuery", JSONObject(activityQuery!!))
                        }else{
                            jsonData.put("activityQuery", "")
                        }
                        jsonData.put("user_id", userID)
                        jsonData.put("query", "")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {

                    // Without a user-id query, the raw activityQuery text is sent as query.
                    jsonData.put("query", activityQuery)
                }

                // Only Open score cards keep the primary grouping; secondary-group always comes
                // from arraySecondary.
                if (dashboardType == "Open") {

                    jsonData.put("primary-group", JSONArray(arrayPrimary))
                } else {

                    jsonData.put("primary-group", JSONArray())
                }

                jsonData.put("secondary-group", JSONArray(arraySecondary))
            }else{
                var userwise_enabled : Int
                val dashboardSelection = Utils.GetDashboardType(mySharedPreference.getDataInt("GET_ALL"))
                // my-dashboard forces userwise_enabled to 0; other selections forward the stored
                // IS_USER_WISE_ENABLE string.
                if (dashboardSelection == "my-dashboard") {
                    userwise_enabled = 0
                    jsonData.put("userwise_enabled", userwise_enabled)
                } else {
                    jsonData.put("userwise_enabled", mySharedPreference.getData("IS_USER_WISE_ENABLE"))
                }

                // For today-activity or user-id queries, a non-empty activityQuery replaces query;
                // when it is empty, query is sent as given. user_id is blank either way.
                if (isTodayActivity || isUserIdQuery) {
                    try {
                        if (activityQuery.isNullOrEmpty()) {
                            jsonData.put("activityQuery", "")
                            jsonData.put("query", query)
                            jsonData.put("user_id", "")
                        } else {
                            jsonData.put("activityQuery", JSONObject(activityQuery))
                            jsonData.put("query", "")
                            jsonData.put("user_id", "")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    jsonData.put("query", query)
                }

                // Call and Message send groups only when fieldType is empty, with primary from
                // arrayPrimary and an empty secondary; with a fieldType set, neither group key is
                // added.
                if (module_name == "Call" || module_name == "Message") {
                    if (fieldType == "") {
                        jsonData.put("secondary-group", JSONArray())
                        jsonData.put("primary-group", JSONArray(arrayPrimary))
                    }
                } else {
                    if (fieldType != "") {

                        // On Open dashboards the group named by fieldType is emptied and the other
                        // filled, e.g. primary sends arraySecondary with an empty primary-group.
                        if (dashboardType == "Open") {

                            if (fieldType == "primary") {
                                jsonData.put("secondary-group", JSONArray(arraySecondary))
                                jsonData.put("primary-group", JSONArray())

                            } else {
                                jsonData.put("primary-group", JSONArray(arrayPrimary))
                                jsonData.put("secondary-group", JSONArray())

                            }

                        } else {

                            // On dated dashboards primary-group is always empty; secondary is kept
                            // unless fieldType is secondary, which empties both.
                            if (fieldType == "secondary") {
                                jsonData.put("primary-group", JSONArray())
                                jsonData.put("secondary-group", JSONArray())

                            } else {
                                jsonData.put("secondary-group", JSONArray(arraySecondary))
                                jsonData.put("primary-group", JSONArray())
                            }
                        }
                    } else {

                        // Without a fieldType, Open sends both groups in full while dated
                        // dashboards send only the secondary group.
                        if (dashboardType == "Open") {

                            jsonData.put("primary-group", JSONArray(arrayPrimary))
                            jsonData.put("secondary-group", JSONArray(arraySecondary))
                        } else {
                            jsonData.put("primary-group", JSONArray())

                            if (fieldType == "secondary") {
                                jsonData.put("secondary-group", JSONArray())
                            } else {
                                jsonData.put("secondary-group", JSONArray(arraySecondary))
                            }
                        }
                    }
                }
            }

            // An empty currency list sends an empty string; otherwise only its first entry is
            // used.
            jsonData.put("amount-field", if(arrayCurrency.isEmpty()){""}else{arrayCurrency[0]})

            // If any put above throws JSONException, rest_data is never attached and the body sent
            // is an empty object.
            jsonParam.put("rest_data", jsonData)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val JSON = "application/json".toMediaTypeOrNull()
        val body = jsonParam.toString().toRequestBody(JSON)

        val request: Request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()


        android.util.Log.e(" ", "sub-dashboard-count REQUEST = $jsonParam")

        // The request is built before the network check; offline, nothing is sent, the listener is
        // not called, and a warning dialog replaces any open one.
        if (Utils.isNetworkAvailable(activity)) {
            client.newCall(request).enqueue(object : Callback {
                // I/O failures such as timeouts or refused connections become a user-facing
                // message via APIErrorHandling and go to the listener on the worker thread.
                override fun onFailure(call: Call, e: IOException) {
                    val errorString = e.toString()

                    Log.e(" ", "sub-dashboard-count ERROR = " + errorString)

                    val message = APIErrorHandling.getErrorStringFromHttpErrorException(activity, errorString)
                    listener.onError(message)
                }

                override fun onResponse(call: Call, response: Response) {

                    // The body stream can be read only once, so its text is kept in responseString
                    // and reused for logging and the listener.
                    if (response.code == 200 && response.body != null) {
                        var responseString : String? = response.body?.string()

                        if(responseString!= null){
                            android.util.Log.e(" ", "sub-dashboard-count RESPONSE = " + responseString)

                            listener.onResponse(responseString)
                        }
                    } else {
                        // Non-200 replies never reach the listener; the error body is read if
                        // possible and passed with the status code and message to
                        // APIErrorHandling.
                        var errorResponse = ""
                        try {
                            if (response.body != null) {
                                errorResponse = response.body!!.string()
                            }
                            android.util.Log.e(" ", "sub-dashboard-count Error_RESPONSE_DATA = " + errorResponse)
                        } catch (e2: Exception) {
                            e2.message
                            android.util.Log.e(" ", "sub-dashboard-count Error_RESPONSE = " + response)
                        }

                        // Dialogs must be touched on the main thread, while this callback runs on
                        // OkHttp's worker thread.
                        activity.runOnUiThread(Runnable {
                            AlertDialogCustom.dismissDialog(activity)

                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message,errorResponse,activity)
                        })
                    }
                }
            })
        } else {
            activity.runOnUiThread(Runnable {
                AlertDialogCustom.dismissDialog(activity)

                AlertDialogCustom.showDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_desc),"MESSAGE_WARNING_TYPE")

            })
        }
    }

}
