/*
 * Requests one page of a module's record list and passes the raw reply to a listener. The list can
 * be filtered by search text, saved search, favourites, advanced search or initial filters.
 * getEntryList adds fields for specific modules and, for Opportunities, builds a default set of
 * related tables from the local field definitions. It then assembles rest_data with a nested
 * name_value_list and posts it to getentry-list-new, with the page number in the query string.
 * Results and transport failures go to the listener from OkHttp's background thread, while other
 * status codes and the offline case are reported through dialogs posted to the main looper.
 */
package com.valneza.telecaller.APIServices

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.Locale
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

class GetEntryList {
    lateinit var context: Context
    fun getInstance(ctx: Context): GetEntryList {
        context = ctx
        return  GetEntryList()
    }

    /**
     * onResponse gets the unparsed body of a 200 reply and onError gets a message derived from an
     * IOException, both on a background thread. Non-200 replies and the offline case call neither
     * method.
     */
    interface VolleyResponseListener {
        fun onError(message: String)
        fun onResponse(response: String)
    }

    /**
     * selectFields and selectRelateFields belong to the caller and are appended to in place. Once
     * the Opportunity defaults have been added, a later call with the same relate list finds it
     * non-empty and skips them.
     */
    fun getEntryList(
        mcontext: Context, recordUid: String, moduleName: String, search: String,
        orderBy: String, sortBy: String, finalQuery: String, saveSearchId: String, currentPageLoad: Int,
        selectFieldsForSearch: ArrayList<String>, selectFields: MutableList<String>, maxResults: Int,
        favorites: Boolean, saveSearch: Boolean, selectRelateFields: ArrayList<HashMap<String, Any>>,
        overviewFields: Map<String, Any>, base64AdvanceSearch: String,
        initialFilterId: ArrayList<HashMap<String, Any>>,
        listener: VolleyResponseListener
    ){
        val MSP = MySharedPreference.getInstance(mcontext)
        val MDF: DBDynamicForm = DBDynamicForm.getInstance(mcontext)
        val DATA_DOMAIN_URL: String = MSP.getData("LOGIN_URL")
        // The page goes into the query string rather than the body, so currentPageLoad 3 requests
        // getentry-list-new?page=3.
        val LOGIN_URL = "$DATA_DOMAIN_URL/api/v1/getentry-list-new?page=$currentPageLoad"

        val okHttpClient = SSLCertificateChecker.createOkHttpClient().connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(mcontext)).build()
        // Fields are appended per module: synapse_recording_link for Call, approval_job_status
        // under the approval configuration, two attendance fields for EventMember, and three
        // fields for modules in the sangam_enrich_modules configuration.
        if("Call" == moduleName){
            selectFields.add("synapse_recording_link")
        }
        if(CheckConfig.ifModuleConfigApplied(mcontext, moduleName,"APPROVAL_MANAGEMENT_CONFIG")){
            selectFields.add("approval_job_status")
        }
        if("EventMember" == moduleName){
            selectFields.add("attending_confirmation")
            selectFields.add("attend_event")
        }
        if(CheckConfig.ifModuleConfigApplied(mcontext, moduleName, "sangam_enrich_modules")){
            selectFields.add("badge_c")
            selectFields.add("enrich_status_c")
            selectFields.add("linkedin_avatar_c")
        }
        val obj = JSONObject()
        val rest_obj = JSONObject()
        try {
            rest_obj.put("module_name", moduleName)
            rest_obj.put("max_result", maxResults)
            // sort is lowercased and trimmed while order_by is only trimmed, so " DESC " is sent
            // as "desc".
            rest_obj.put("sort", sortBy.lowercase(Locale.getDefault()).trim())
            rest_obj.put("order_by", orderBy.trim())
            rest_obj.put("query", finalQuery)
            rest_obj.put("favorite", favorites)
            rest_obj.put("save_search", saveSearch)
            rest_obj.put("save_search_id", saveSearchId)
            // Opportunities without explicit relate fields load contacts, accounts and every other related table
            if("Opportunity" == moduleName && selectRelateFields.isEmpty()){
                // Every default relation asks for the same six columns and shares this one list
                // object.
                val common_arr = arrayListOf("id", "name", "phone_primary", "phone_json", "email_json", "email_primary" )

                val contact_obj = HashMap<String, Any>()
                contact_obj["module_name"] = "Contact"
                contact_obj["table_name"] = "contact_opportunity"
                contact_obj["value"] = common_arr

                val for_sur_obj1_acc = HashMap<String, Any>()
                for_sur_obj1_acc["module_name"] = "Account"
                for_sur_obj1_acc["table_name"] = "account_opportunity"
                for_sur_obj1_acc["value"] = common_arr

                val for_sur_obj1_acc1 = HashMap<String, Any>()
                for_sur_obj1_acc1["module_name"] = "Account"
                for_sur_obj1_acc1["table_name"] = "account_opportunity_1"
                for_sur_obj1_acc1["value"] = common_arr

                selectRelateFields.add(for_sur_obj1_acc1)
                selectRelateFields.add(for_sur_obj1_acc)
                selectRelateFields.add(contact_obj)

                // Every other relate field in the local Opportunity definition with a non-empty
                // table_name is added too. The three tables above are excluded so they are not
                // listed twice.
                val fieldsDef = MDF.getFieldDef("Opportunity")
                for(o in 0 until fieldsDef.size){
                    val data: HashMap<String, Any> = fieldsDef[o]
                    if(data["type"] == "relate"){
                        if(data.containsKey("table_name") && data["table_name"].toString().isNotEmpty()){
                            if(data["table_name"] != "contact_opportunity" && data["table_name"] != "account_opportunity" && data["table_name"] != "account_opportunity_1"){
                                val for_sur_obj1 = HashMap<String, Any>()
                                for_sur_obj1["module_name"] = data["module"]!!
                                for_sur_obj1["table_name"] = data["table_name"]!!
                                for_sur_obj1["value"] = common_arr
                                selectRelateFields.add(for_sur_obj1)
                            }
                        }
                    }
                }
            }
            // The assigned user filter is sent only for a non-empty recordUid outside the
            // PhoneNumber module; otherwise an empty string is sent.
            if (recordUid.isNotEmpty() && moduleName != "PhoneNumber") {
                rest_obj.put("assigned_user_id", recordUid)
            } else {
                rest_obj.put("assigned_user_id", "")
            }
            // select becomes name_value_list. It holds the field lists and search_term, while
            // module_search_fields and the other filters sit directly in rest_data.
            val select = JSONObject()
            select.put("select_fields",  JSONArray(CheckConfig.getUniqueArrayList(mcontext, moduleName, selectFields)))
            // select_relate_fields is left out entirely when there are none, unlike
            // multi_initial_filter, which is sent as an empty string.
            if (selectRelateFields.isNotEmpty()) {
                select.put("select_relate_fields", JSONArray(selectRelateFields))
            }
            // campaign_overview is sent only when overview fields are given, as a JSON object
            // built from the map.
            if(overviewFields.isNotEmpty()) {
                rest_obj.put("campaign_overview", JSONObject(overviewFields))
            }
            if (search.isNotEmpty()) {
                // The search fields are derived from the search text and the searchable field
                // list, then passed through the same CheckConfig helper as select_fields.
                val module_search_fields = UniversalSingletons.searchBasedSearchFieldChange(search, selectFieldsForSearch)
                select.put("search_term", search)
                rest_obj.put("module_search_fields", JSONArray(
                    CheckConfig.getUniqueArrayList(mcontext, moduleName, module_search_fields)))
            }
            // A non-empty base64 advanced search turns advance_search on and sends the string
            // unchanged. Otherwise the flag is false and the string is empty.
            if(base64AdvanceSearch.isNotEmpty()){
                rest_obj.put("advance_search", true)
                rest_obj.put("advance_search_json", base64AdvanceSearch)
            } else {
                rest_obj.put("advance_search", false)
                rest_obj.put("advance_search_json", "")
            }

            // Initial filters go as a JSON array of objects. With none, the key holds an empty
            // string rather than an empty array.
            if(initialFilterId.isNotEmpty()){
                rest_obj.put("multi_initial_filter", JSONArray(initialFilterId))
            } else {
                rest_obj.put("multi_initial_filter", "")
            }
            rest_obj.put("name_value_list", select)
            // A JSONException is only printed, and the request is still sent with whatever was put
            // before it.
            obj.put("rest_data", rest_obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val MEDIA_TYPE = "application/json".toMediaTypeOrNull()
        val body = obj.toString().toRequestBody(MEDIA_TYPE)

        val request = Request.Builder()
            .url(LOGIN_URL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + MSP.getData("LOGIN_TOKEN"))
            .post(body)
            .build()
        Log.e("getentry-list-new?page=", "$moduleName  REQUEST = " + obj)

        if (Utils.isNetworkAvailable(mcontext)) {
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val error = e.toString()
                    Log.e("getentry-list-new?page=", "$moduleName  ERROR = $error")
                    listener.onError(
                        APIErrorHandling.getErrorStringFromHttpErrorException(mcontext, error)
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    val webresponse: String
                    if (response.code == 200 && response.body != null) {
                        // The body is read into a string once, since it cannot be read again,
                        // before it is logged and passed to the listener.
                        webresponse = response.body!!.string()
                        Log.e("getentry-list-new?page=", "$moduleName  RESPONSE = $webresponse")
                        listener.onResponse(webresponse)

                    } else {
                        var msg: String = ""
                        try {
                            if (response.body != null) {
                                msg = response.body!!.string()
                            }
                            Log.e(" ", "getentry-list-new?page= $moduleName Error_RESPONSE_DATA = $msg")
                        } catch (e: Exception) {
                            e.message
                            Log.e(" ", "getentry-list-new?page= $moduleName Error_RESPONSE = $response")
                        }

                        // mcontext need not be an Activity, so a main-looper Handler is used in
                        // place of runOnUiThread to dismiss the dialog and report the status code,
                        // message and body.
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            AlertDialogCustom.dismissDialog(mcontext)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code, response.message, msg, mcontext
                            )
                        }
                    }
                }
            })
        } else {
            // When offline, nothing is sent and the listener is not called; only the warning
            // dialog tells the user.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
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
}
