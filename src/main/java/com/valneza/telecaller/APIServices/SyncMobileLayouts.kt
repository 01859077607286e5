/*
 * Fetches the mobile layout configuration from the server and rebuilds the local layout tables
 * from it. saveLayoutStructure only forwards to getLayout, which posts to the stored login URL
 * with the stored bearer token and returns at once. Results arrive in OkHttp callbacks. A
 * status-200 answer without error_message empties the layout, dom_list, dom_enable,
 * parent_dropdown, field_dependency, multi_initial_filter and convertLead_fields tables, refills
 * them from the matching JSON keys and removes affected Cache entries; for a login flow it then
 * opens MainActivity. Every other outcome reports through APIErrorHandling, a dialog or a toast,
 * and leaves the tables alone.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.Cache
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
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
import org.json.JSONObject

class SyncMobileLayouts {

    lateinit var context: Activity


    fun getInstance(ctx: Activity): SyncMobileLayouts {
        this.context = ctx
        return SyncMobileLayouts()
    }

    /**
     * Fetches the layout; the layout-related tables are emptied only once a good answer has
     * arrived, so a failed request keeps the stored layout.
     */
    fun saveLayoutStructure(activity: Activity,fromFor:String){
        getLayout(activity,fromFor)
}

    /**
     * Returns before the request completes, and all work happens in the enqueued callbacks. Only
     * the exact fromFor value "Login" triggers the login-screen warning dialog and the jump to
     * MainActivity.
     */
    fun getLayout(activity: Activity, fromFor: String) {
        val mySharedPreference = MySharedPreference.getInstance(activity)
        val mydb = DBDynamicForm.getInstance(activity)

        // The endpoint is the stored LOGIN_URL value with "/api/v2/mobile-layout" appended.
        val URL = mySharedPreference.getData("LOGIN_URL") + "/api/v2/mobile-layout"

        // A fresh client is built for each call, with 100-second connect, write and read timeouts,
        // retry on connection failure, and UserAgentInterceptor setting the User-Agent header on
        // each request.
        val client = SSLCertificateChecker.createOkHttpClient().connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS).retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity)).build()

        // The POST body is an empty JSON object, "{}". The user is identified only by the bearer
        // token read from LOGIN_TOKEN.
        val json = JSONObject()
        val JSON = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(JSON)
        val request: Request = Request.Builder()
            .url(URL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()
        Log.e(" ", "mobile-layout" + " REQUEST = " + URL)
        // With no network, no request is sent, and the stored tables are kept.
        if (Utils.isNetworkAvailable(activity)) {
            // enqueue runs the request on OkHttp's dispatcher thread and invokes the callbacks
            // there, which is why several dialog calls below are wrapped in runOnUiThread.
            client.newCall(request).enqueue(object : Callback {

                // Handles transport failures such as timeouts or unreachable hosts. The exception
                // text is mapped to a user message and shown on the UI thread, and no table is
                // touched.
                override fun onFailure(call: Call, e: IOException) {
                    val errorString = e.toString()
                    Log.e(" ", "mobile-layout" + " ERROR = " + errorString)
                        activity.runOnUiThread {
                            APIErrorHandling.displayHttpErrorHandling(activity, APIErrorHandling.getErrorStringFromHttpErrorException(activity, errorString))
                        }

                }

                override fun onResponse(call: Call, response: Response) {
                    Log.e(" ", "mobile-layout" + " RESPONSE = " + response)
                    // Only HTTP 200 with a body is parsed. Any other code, or a missing body, goes
                    // to the else branch, which hands the code, message and raw body to
                    // APIErrorHandling.
                    if (response.code == 200 && response.body != null) {
                        // The body stream can be read only once, so its text is kept in Response
                        // for both logging and parsing.
                        val Response = response.body?.string()
                        Log.e(" ", "mobile-layout" + " RESPONSE = " + Response)
                        if (Response != null) {
                            try {

                                val jsonObject = JSONObject(Response)


                                // The JSON "status" value is compared as an object, so only a
                                // numeric 200 passes. A string "200" or any other value falls to
                                // the else branch, and a missing key throws and lands in the
                                // catch.
                                if (jsonObject.get("status") == 200) {
                                    // A status of 200 can still carry error_message, and then
                                    // nothing is deleted or inserted. During login the message
                                    // goes to a warning dialog on LoginActivity; elsewhere it
                                    // becomes a warning toast.
                                    if (jsonObject.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(activity)
                                        if (activity is LoginActivity && fromFor == "Login") {
                                            AlertDialogCustom.showDialog(activity, activity.resources.getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                        } else {
                                            ToastMsgCustom.ShowWarningMsg(activity,  jsonObject.getString("error_message"))
                                        }
                                    } else {
                                        /*Delete Already Exist Records*/
                                        val appdb = DBDynamicForm.getInstance(activity)
                                        // Row counts are taken for every table before any delete,
                                        // and each table is emptied only when it holds rows. All
                                        // seven tables are cleared whether or not the response
                                        // carries the key that refills them, so an absent key
                                        // leaves that table empty.
                                        val layoutCount = appdb.numberOfRows("layout")
                                        val domListCount = appdb.numberOfRows("dom_list")
                                        val convertLeadCount = appdb.numberOfRows("convertLead_fields")
                                        val parentDropdownCount = appdb.numberOfRows("parent_dropdown")
                                        val field_dependency_count = appdb.numberOfRows("field_dependency")
                                        val dom_enable = appdb.numberOfRows("dom_enable")

                                        val multiInitialFilter = appdb.numberOfRows("multi_initial_filter")
                                        if (multiInitialFilter > 0) {
                                            appdb.deleteTable("multi_initial_filter")
                                        }
                                        if (convertLeadCount > 0) {
                                            appdb.deleteTable("convertLead_fields")
                                        }

                                        if (parentDropdownCount > 0) {
                                            appdb.deleteTable("parent_dropdown")
                                        }


                                        if (field_dependency_count > 0) {
                                            appdb.deleteTable("field_dependency")
                                        }
                                        if (layoutCount > 0) {
                                            appdb.deleteTable("layout")

                                        }
                                        if (domListCount > 0) {
                                            appdb.deleteTable("dom_list")

                                        }

                                        if (dom_enable > 0) {
                                            appdb.deleteTable("dom_enable")

                                        }

                                        //call for All Layout
                                        if (jsonObject.has("mobile_layout")) {
                                            // The same mobile_layout array feeds both the layout
                                            // table and multi_initial_filter; the filter table has
                                            // no key of its own in the response.
                                            mydb.insertLayoutAll(jsonObject.getJSONArray("mobile_layout"))
                                            mydb.insert_multi_initial_filter(jsonObject.getJSONArray("mobile_layout"))
                                        }

                                        if (jsonObject.has("dom_list")) {
                                            val domListObj = jsonObject.getJSONObject("dom_list")
                                            mydb.insertDOMListAll(domListObj)
                                        }

                                        // Missing keys default to empty arrays, so an absent key
                                        // and an empty array are handled alike: the insert is
                                        // skipped and the already-cleared table stays empty.
                                        var parentDropdownsObj = JSONArray()
                                        var fieldDependencyObj = JSONArray()
                                        var domEnableObj = JSONArray()
                                        if (jsonObject.has("parent_dropdowns")) {
                                            parentDropdownsObj = jsonObject.getJSONArray("parent_dropdowns")
                                        }
                                        if (jsonObject.has("field_dependency")) {
                                            fieldDependencyObj = jsonObject.getJSONArray("field_dependency")
                                        }
                                        if (jsonObject.has("dom_enable")) {
                                            domEnableObj = jsonObject.getJSONArray("dom_enable")
                                        }

                                        if(parentDropdownsObj.length()>0) {
                                            mydb.insertParentDropDowns(parentDropdownsObj)
                                        }

                                        if(fieldDependencyObj.length()>0){
                                            mydb.insertFieldDependency(fieldDependencyObj)
                                        }

                                        if(domEnableObj.length()>0){
                                            mydb.insertDomEnable(domEnableObj)
                                        }

                                        if (jsonObject.has("convert_lead")) {
                                            val convert_lead_array = jsonObject.getJSONArray("convert_lead")
                                            mydb.insertConvertLeadLayoutAll(convert_lead_array)
                                            // Once the convert_lead rows are rewritten, the
                                            // Account, Contact and Opportunity convert_lead
                                            // entries are removed from Cache, so later reads do
                                            // not get entries cached before this sync.
                                            Cache.getInstance().lru.remove("Accountconvert_lead")
                                            Cache.getInstance().lru.remove("Contactconvert_lead")
                                            Cache.getInstance().lru.remove("Opportunityconvert_lead")


                                        }

                                        // Per-module cache clearing and the success notification
                                        // happen only when the stored fromForNotification
                                        // preference equals "showLayout"; otherwise the per-module
                                        // Cache entries stay.
                                        if(mySharedPreference.getData("fromForNotification") == "showLayout") {
                                            val allModules = mydb.getModuleNameAll(true)
                                            for (i in allModules.indices) {
                                                val module_temp = allModules[i]
                                                var module_name = ""

                                                if (module_temp.containsKey("module_name")) {
                                                    module_name = module_temp["module_name"].toString()
                                                }

                                                // Each module clears four keys built as name plus
                                                // suffix. For example, a module named Leads clears
                                                // "Leadsedit", "Leadsdetail", "Leadslist" and
                                                // "Leadscheckin-checkout". A map without module_name
                                                // yields the bare suffixes, such as "edit".
                                                Cache.getInstance().lru.remove("" +module_name + "edit")
                                                Cache.getInstance().lru.remove("" +module_name + "detail")
                                                Cache.getInstance().lru.remove("" +module_name + "list")
                                                Cache.getInstance().lru.remove("" +module_name + "checkin-checkout")
                                            }
                                            Utils.Called_Success_Notification(
                                                "Layout Sync",
                                                "Sync Layout",
                                                "Layout has been sync successfully",
                                                activity
                                            )

                                        }

                                        // Stores the sync time under "Sync_Layout" on every
                                        // successful rebuild, whatever fromFor is.
                                        Utils.getCurrentTimeForSyncShow("Sync_Layout",activity)

                                        // List configuration is validated only when the response
                                        // contained mobile_layout.
                                        if (jsonObject.has("mobile_layout")) {

                                            //call for Dynamic list Configuration Validation All
                                            Utils.ValidateListConfiguration(activity)

                                        }

                                        //redirect to Main page
                                        if (fromFor == "Login") {
                                            // The login flow ends here. MainActivity is started
                                            // and the calling activity is finished, so back
                                            // navigation does not return to it.
                                            AlertDialogCustom.dismissDialog(activity)
                                            val il = Intent(activity, MainActivity::class.java)
                                            activity.startActivity(il)
                                            activity.finish()
                                        }

                                    }
                                } else {
                                    // For a non-200 JSON status, error_message must be present. If
                                    // it is absent, getString throws and the catch shows the
                                    // generic error dialog instead.
                                    AlertDialogCustom.dismissDialog(activity)
                                    if (activity is LoginActivity && fromFor == "Login") {
                                        AlertDialogCustom.showDialog(activity, activity.resources.getString(R.string.warning), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE")
                                    } else {
                                        ToastMsgCustom.ShowSuccessMsg(activity, jsonObject.getString("error_message"))
                                    }
                                }
                            } catch (ex: Exception) {
                                // Any exception from parsing or from the database calls ends here.
                                // Deletes that already ran are not undone, so a failure during the
                                // inserts leaves the tables partly rebuilt.
                                ex.printStackTrace()
                                activity.runOnUiThread {
                                    AlertDialogCustom.dismissDialog(activity)
                                    AlertDialogCustom.showDialog(
                                        activity,
                                        activity.resources.getString(R.string.error),
                                        activity.resources.getString(R.string.catch_error),
                                        "MESSAGE_ERROR_TYPE"
                                    )
                                }
                            }
                        }
                    } else {
                        // For a non-200 or bodiless answer, the body is read once and kept as
                        // responseData. If reading fails, the failure is only logged and
                        // responseData stays an empty string.
                        var responseData = ""
                        try {
                            if (response.body != null) {
                                responseData = response.body!!.string() // Get the response body content
                            }
                            Log.e(" ", "mobile-layout" + " Error_RESPONSE_DATA = " + responseData)

                        } catch (e: Exception) {
                            val errorMessage = e.message
                            Log.e(" ", "mobile-layout" + " Error_RESPONSE = " + response)
                        }
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            // The status code, reason phrase and raw body are all passed so that
                            // APIErrorHandling can choose the message shown.
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(response.code, response.message, responseData, activity)
                        }
                    }
                }
            })
        }
        else {
            // runOnUiThread runs the block at once when the caller is already on the UI thread,
            // otherwise it posts the block there.
            activity.runOnUiThread {
                AlertDialogCustom.dismissDialog(activity)
                AlertDialogCustom.showDialog(activity, activity.getString(com.valneza.telecaller.R.string.no_internet_title), activity.getString(com.valneza.telecaller.R.string.no_internet_desc), "MESSAGE_WARNING_TYPE")
            }
        }
    }

    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

}
