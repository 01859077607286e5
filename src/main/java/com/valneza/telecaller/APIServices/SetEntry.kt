/*
 * Sends create, update and delete requests for a module record to the server as JSON over OkHttp
 * and reports the outcome through a listener. setEntry picks the endpoint from the action name,
 * builds the rest_data body, and enqueues an authorised POST. A 200 reply passes the raw body to
 * the listener. Other replies and network failures go to APIErrorHandling. The URL and body are
 * kept in fields, so getRequest can snapshot the last request built by setEntry.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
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
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SetEntry {
    /**
     * Set by setEntry and read by getRequest, so getRequest throws
     * UninitializedPropertyAccessException until setEntry has run once.
     */
    lateinit var finalURL: String
    lateinit var jsonRequest: JSONObject
    lateinit var context: Context
    /**
     * onResponse receives the raw body of a 200 reply. onError receives a readable message after a
     * transport failure, or an empty string when offline.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }
    /**
     * Stores ctx on this instance and returns a separate new SetEntry, whose context stays unset.
     */
    fun getInstance(ctx: Context):SetEntry {
        context = ctx
        return SetEntry()
    }
    fun setEntry(mcontext: Context,
                 FromWhichAPI:String,
                 record_id:String,
                 parent_module_name: String,
                 Module_name: String,
                 name_value_list: MutableMap<String, Any>,
                 mappingParentFields: List<String>?,
                 maping_records_upadate: Boolean?,
                 listener:VolleyResponseListener) {
        val mySharedPreference = MySharedPreference.getInstance(mcontext)
        val LOGIN_URL = mySharedPreference.getData("LOGIN_URL")
        // Any other action name leaves finalURL as it was, or unset on a fresh instance.
        when(FromWhichAPI) {
            "setentry-create" -> finalURL = "$LOGIN_URL/api/v1/setentry-create"
            "setentry-delete" -> finalURL = "$LOGIN_URL/api/v1/setentry-delete"
            "setentry-update" -> finalURL = "$LOGIN_URL/api/v1/setentry-update"
        }
        // A new client is built on every call, with 100-second connect, write and read timeouts.
        val client: OkHttpClient =SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(mcontext))
            .build()

        jsonRequest = JSONObject()
        val rest_data = JSONObject()
        try {
            rest_data.put("module_name", Module_name)
            // The id is sent only for update and delete. A create never carries one, even when
            // record_id is given.
            if (record_id.isNotEmpty() && (FromWhichAPI == "setentry-update" || FromWhichAPI == "setentry-delete")) {
                rest_data.put("id", record_id)
            }
            // The mapping flag and parent field list are added only for an update, and only when
            // both are non-null.
            if (record_id.isNotEmpty() && FromWhichAPI == "setentry-update" && maping_records_upadate!=null && mappingParentFields!=null) {
                rest_data.put("maping_records_upadate", maping_records_upadate)
                rest_data.put("mapping_parent_fields", JSONArray(mappingParentFields))
            }
            // A Task created under another module is linked through flex_relate, with record_id
            // standing for the parent's id. For example, parent "Accounts", module "Task" and
            // record_id "42" put {moduleName: "Accounts", moduleId: "42"} into the caller's own
            // map before it is serialised.
            if (parent_module_name!="Task" && Module_name=="Task" && record_id.isNotEmpty() && parent_module_name.isNotEmpty()) {
                val flex_relate = JSONObject()
                flex_relate.put("moduleName", parent_module_name)
                flex_relate.put("moduleId", record_id)
                name_value_list["flex_relate"] = flex_relate
            }
            // A delete sends only module_name and id, with no field values.
            if (FromWhichAPI != "setentry-delete") {
                rest_data.put("name_value_list", JSONObject(name_value_list))
            }
            jsonRequest.put("rest_data", rest_data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val JSON: MediaType? = "application/json".toMediaTypeOrNull()
        val body = jsonRequest.toString().toRequestBody(JSON)
        val requestBuilder = Request.Builder().url(finalURL).addHeader("Content-Type", "application/json").addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mySharedPreference.getData("LOGIN_TOKEN")).post(body)
        val request = requestBuilder.build()
        Log.e(FromWhichAPI,"$Module_name REQUEST = $jsonRequest")
        // When offline, no call is made. The listener gets an empty error, then a no-internet
        // dialog is shown on the main thread.
        if (Utils.isNetworkAvailable(mcontext)) {
            client.newCall(request)
                .enqueue(object : Callback {
                    // OkHttp runs this on a background thread, so the listener is also called off
                    // the main thread.
                    override fun onFailure(call: Call, error: IOException) {
                        val errorStr = error.toString()
                        Log.e(FromWhichAPI,"$Module_name ERROR = $errorStr")
                        listener.onError( APIErrorHandling.getErrorStringFromHttpErrorException(mcontext, errorStr))
                        val evenMap = HashMap<String, Any>()
                        evenMap["Module_name"] = Module_name
                        evenMap["onFailure"] = errorStr
                        // Each transport failure is also reported as a "Lat-Create-Record" event,
                        // carrying the module name and the error text.
                        UniversalSingletons.intercomEventCall(
                            mcontext,
                            "Lat-Create-Record",
                            evenMap
                        )

                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                            val responseCode = response.code
                            // Only status 200 counts as success. Any other code, including other
                            // 2xx codes, takes the error branch.
                            if(responseCode == 200 && response.body != null){
                                val responseBody: String? = response.body?.string()
                                if(responseBody!=null) {
                                    Log.e(FromWhichAPI,"$Module_name RESPONSE = $responseBody")
                                    listener.onResponse(responseBody)
                                }
                            }
                            else {
                                var errorBody = ""
                                try {
                                    if(response.body!=null) {
                                        // A response body can be read only once, so it is captured
                                        // here for both the log and the error handler.
                                        errorBody = response.body!!.string()
                                    }
                                    Log.e(
                                        FromWhichAPI,
                                        "$Module_name Error_RESPONSE_DATA = $errorBody"
                                    )
                                } catch (e: Exception) {
                                    e.message
                                    Log.e(FromWhichAPI, "$Module_name Error_RESPONSE = $response")
                                }
                                // Non-200 replies do not reach the listener. The loading dialog is
                                // dismissed and the code is handled on the main thread, because
                                // dialogs must be touched from the UI thread.
                                Handler(Looper.getMainLooper()).post {
                                    AlertDialogCustom.dismissDialog(mcontext)
                                    APIErrorHandling.handleNetworkResponseWithout200StatusCode(responseCode, response.message, errorBody, mcontext)
                                }

                            }
                        }
                })
        } else {
            listener.onError( "")
            Handler(Looper.getMainLooper()).post {
                AlertDialogCustom.dismissDialog(mcontext)
                AlertDialogCustom.showDialog(
                    mcontext,
                    mcontext.getString(R.string.no_internet_title),
                    mcontext.getString(R.string.no_internet_desc),
                    "MESSAGE_WARNING_TYPE"
                )
            }
        }
    }
    // Snapshot of the last built request, marked as failed, for caching
    fun getRequest(): CachedApiRequest {
        return CachedApiRequest(
            0,
            finalURL,
            jsonRequest.toString(),
            "error"
        )
    }
}
