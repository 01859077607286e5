/*
 * Requests an OTP for a record and decides, from a configuration saved in shared preferences,
 * whether a module needs OTP verification. requestOTP posts the module name, record id and
 * destination number under "rest_data" to the otp-authentication endpoint with the stored bearer
 * token. It passes a 200 body or a failure message to the VolleyResponseListener, and sends other
 * status codes and the offline case to dialogs and APIErrorHandling.
 * checkIfModuleExistForOTPVerification and getPrimaryNumberFromPhone send nothing. The first turns
 * the saved JSON config into a map for one module, and the second picks the primary number from a
 * list of phone entries.
 */
package com.valneza.telecaller.APIServices

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class OTPVerification {
    lateinit var context: Context

    fun getInstance(ctx: Context): OTPVerification {
        context = ctx
        return OTPVerification()
    }

    /**
     * MobileNumber is sent as "to" and parent_record_id as "record_id". The listener is not called
     * offline or for a non-200 reply.
     */
    fun requestOTP(
        activity: Activity, Module_name: String, parent_record_id: String,
        MobileNumber: String, listener: VolleyResponseListener
    ) {
        val mSharedPreference = MySharedPreference.getInstance(activity)
        val base_url: String = mSharedPreference.getData("LOGIN_URL")

        val MODULE_NAME = "/api/v1/otp-authentication"
        val finalURL = base_url + MODULE_NAME

        val client = SSLCertificateChecker.createOkHttpClient()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(UserAgentInterceptor(activity))
            .build()

        val json = JSONObject()
        val jsonResData = JSONObject()
        // The fields go in first and rest_data is attached last, so if any put throws, the stack
        // trace is printed and the body sent is just {}.
        try {
            jsonResData.put(
                "module_name",
                Module_name
            )
            jsonResData.put("record_id", parent_record_id)
            jsonResData.put("to", MobileNumber)
            json.put("rest_data", jsonResData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBodyJson: MediaType? = "application/json".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(requestBodyJson)
        val request = Request.Builder()
            .url(finalURL)
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer " + mSharedPreference.getData("LOGIN_TOKEN"))
            .post(body)
            .build()

        Log.e(" ", "otp-authentication REQUEST = $json")

        if (Utils.isNetworkAvailable(activity)) {
            // Both callbacks run on an OkHttp background thread, so the listener is called there,
            // while the error branch below moves to the UI thread itself.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val errorString = e.toString()
                    Log.e(" ", "otp-authentication ERROR = $errorString")

                    val errorMessage =
                        APIErrorHandling.getErrorStringFromHttpErrorException(
                            activity,
                            errorString
                        )
                    listener.onError(errorMessage)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200 && response.body != null) {
                        val responseString = response.body?.string()
                        if (responseString != null) {
                            Log.e(
                                " ",
                                "otp-authentication RESPONSE = $responseString"
                            )
                            listener.onResponse(responseString)
                        }
                    } else {
                        // Stays empty when the body is missing or reading it throws, so
                        // APIErrorHandling always receives a string.
                        var errorReponseData = ""
                        try {
                            if (response.body != null) {
                                errorReponseData = response.body!!.string()
                            }

                            Log.e(
                                " ", "otp-authentication" +
                                        " Error_RESPONSE_DATA = $errorReponseData"
                            )
                        } catch (e: Exception) {
                            val errorString = e.message

                            Log.e(" ", "otp-authentication Error_RESPONSE = $response")
                        }

                        // On the main thread, any open AlertDialogCustom dialog is dismissed and
                        // APIErrorHandling gets the status code, message and body.
                        activity.runOnUiThread {
                            AlertDialogCustom.dismissDialog(activity)
                            APIErrorHandling.handleNetworkResponseWithout200StatusCode(
                                response.code,
                                response.message,
                                errorReponseData,
                                activity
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

    interface VolleyResponseListener {
        fun onError(message: String?)
        fun onResponse(response: String?)
    }

    /**
     * Returns every key of the module's config, as strings, only when the record's field value
     * matches the configured status; otherwise the map is empty. Example: config
     * {"Leads":{"field_name":"status","with_status":"New"}} with module "Leads" and
     * {"status":"New"} gives {field_name=status, with_status=New}, while {"status":"Old"}, an
     * unknown module or no saved config give {}.
     */
    fun checkIfModuleExistForOTPVerification(
        context: Context?, module_name: String,
        name_value_list: Map<String, Any>
    ): HashMap<String, String> {
        val configMap = HashMap<String, String>()
        val mSharedPreference = MySharedPreference.getInstance(context)
        if (mSharedPreference.getData("OTP_VERIFICATION_CONFIG") != null) {
            val json = mSharedPreference.getData("OTP_VERIFICATION_CONFIG")

            if (json.isNotEmpty()) {
                val config_res_str = mSharedPreference.getData("OTP_VERIFICATION_CONFIG")
                try {
                    val configJsonObj = JSONObject(config_res_str)

                    if (configJsonObj.has(module_name)) {
                        val confingModuleJsonObj = configJsonObj.getJSONObject(module_name)
                        // A missing field_name or with_status becomes "", so a match then needs a
                        // record key named "" or a value whose text is "".
                        val field_name =
                            if (confingModuleJsonObj.has("field_name")) confingModuleJsonObj.getString(
                                "field_name"
                            ) else ""
                        val with_status = if (confingModuleJsonObj.has("with_status"))
                            confingModuleJsonObj.getString("with_status") else ""

                        if (name_value_list.containsKey(field_name)) {

                            // The record value is compared through toString(), so an Int 1 in
                            // name_value_list matches a configured "1".
                            if (with_status == name_value_list[field_name].toString()) {
                                val itr = confingModuleJsonObj.keys()
                                while (itr.hasNext()) {
                                    val key = itr.next()
                                    val value = confingModuleJsonObj.getString(key)
                                    configMap[key] = value
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed config JSON only prints a stack trace, and the map is returned as
                    // filled so far.
                    e.printStackTrace()
                }
            }
        }

        return configMap
    }

    /**
     * Returns the phone_number of the first entry whose "primary" is the Boolean true, or "" when
     * none matches or the list is empty; a "primary" of the string "true" does not count. The cast
     * throws if that entry has no phone_number or it is not a String.
     */
    fun getPrimaryNumberFromPhone(elementData: ArrayList<HashMap<String, Any>>): String {
        for (i in elementData.indices) {
            val listitem = elementData[i]
            for (item in listitem) {
                // The loop goes over every entry of the map, but the test only reads the "primary"
                // key, so it checks listitem["primary"] == true.
                if (listitem.containsKey("primary") && listitem["primary"] == true) {
                    return listitem["phone_number"] as String
                }
            }
        }
        return ""
    }
}
