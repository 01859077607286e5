/*
 * Runs the whole logout flow from onCreate. It reads login state from shared preferences and
 * clears cached CRM and dialer settings. If a login token exists, it uploads a User update with a
 * blanked notification id, the dashboard configuration and the white and black lists, and that
 * step's response chains into logoutCall. Both network steps report through listener callbacks
 * whose UI work is posted with runOnUiThread. Every path removes LOGIN_TOKEN, starts LoginActivity
 * and finishes, except an empty save response, which only shows an error dialog.
 */
package com.valneza.telecaller.activity.others

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.valneza.telecaller.APIServices.Logout
import com.valneza.telecaller.APIServices.SaveUserDetails
import com.valneza.telecaller.R
import com.valneza.telecaller.calllogs.SyncCallLogAPICallService
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.scopeStorage.AndroidDataStorage
import com.valneza.telecaller.services.DBService
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.Background
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils

import io.intercom.android.sdk.Intercom

import org.json.JSONException
import org.json.JSONObject

class LogoutActivity: Activity() {

    /**
     * Assigned at the start of onCreate and also used by the listener callbacks, so those
     * callbacks depend on onCreate having run first.
     */
    private lateinit var myPreference: MySharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this@LogoutActivity

        myPreference = MySharedPreference.getInstance(context)

        setTheme(myPreference.getDataInt("Theme"))

        // When this preference is on, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        val token = myPreference.getData("LOGIN_TOKEN")
        val userId = myPreference.getData("LOGIN_USER_ID")

        // Intercom is logged out only when the user id is neither "1" nor "2" and the account is
        // not a demo CRM.
        if (!(userId == "1" || userId == "2")){
            if (!myPreference.getBooleanData("IS_DEMO_CRM")) {
                Intercom.client().logout()
            }
        }

        // Clear values while logout
        myPreference.saveData("DB_MODULE_NAME","")
        myPreference.saveData("DB_DATE_FIELD","")
        myPreference.saveData("DB_DROPDOWN_FIELD","")
        myPreference.saveData("DB_CURRENCY_FIELD","")
        myPreference.saveData("CALL_SYNC_TIME","")
        myPreference.saveData("crm-logo", "")
        myPreference.saveData("crm_name", "")
        myPreference.saveData("crm_description", "")
        myPreference.saveBooleanData("CONTACTS_IS_AGREED",false)

        // Its used for stop the auto dialer
        myPreference.saveBooleanData("is_auto_dialer_running",false)

        // Not cancelable. Every path dismisses it explicitly except the save request's onError
        // callback.
        AlertDialogCustom.showProgressDialog(context,"Logging out...",false)

        // With a token, the server-side user record is updated first and logout follows from its
        // response. Without one, no request is made and the activity goes straight to login.
        if (!token.isNullOrEmpty()) {
            deleteRegistrationId()
        } else {
            AlertDialogCustom.dismissDialog(context)
            myPreference.removeSharedPreference("LOGIN_TOKEN")

            startActivity(Intent(applicationContext, LoginActivity::class.java))
            finish()
        }

    }

    /**
     * Calls the logout API. Whatever the outcome (request error, non-200 status or unparseable
     * body), the token is removed, LoginActivity is started with CLEAR_TOP and NEW_TASK, and this
     * activity finishes. Only a 200 status shows the server's message and stops background
     * services, while the check-in/out cleanup runs on any received response.
     */
    private fun logoutCall() {
        Logout().getInstance(this).logOutAPI(this, object : Logout.VolleyResponseListener {
            override fun onError(message: String) {
                runOnUiThread {
                    AlertDialogCustom.dismissDialog(this@LogoutActivity)
                    myPreference.removeSharedPreference("LOGIN_TOKEN")

                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                    // Within logoutCall, only this error path clears the cache. On a response, the
                    // cache clearing comes from deleteRegistrationId after it issues this call.
                    Background.deleteCache(this@LogoutActivity)
                }
            }

            override fun onResponse(response: String) {
                runOnUiThread {
                    try {
                        val jsonObject = JSONObject(response)
                        // The boxed value from get is compared with equals, so a numeric 200
                        // matches while a string "200" takes the else branch.
                        if (jsonObject.get("status") == 200) {
                            ToastMsgCustom.ShowSuccessMsg(
                                this@LogoutActivity,
                                jsonObject.getString("error_message")
                            )
                            stopAllBackgroundServices()
                        } else {
                            APIErrorHandling.handleAPIResponseWithout200StatusCode(
                                this@LogoutActivity,
                                jsonObject
                            )
                        }
                    } catch (e: JSONException) {
                        // A malformed body is only logged, and the cleanup and navigation below
                        // still run.
                        e.printStackTrace()
                    }
                    // Runs for every received response, whatever its status or whether it parsed.
                    DBHandler.getInstance(this@LogoutActivity).deleteRecordCheckInOut()
                    myPreference.removeSharedPreference("LOGIN_TOKEN")
                    myPreference.saveBooleanData("MainActivity rich first time",false)

                    // Dismiss check in out notification
                    try {
                        // The attendance out and in notifications are cancelled by their ids, the
                        // checkout reminder is turned off with false, and cancelAll then clears
                        // every remaining notification of the app.
                        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        mNotificationManager.cancel(Constant.KEY_ATTENDANCE_OUT)
                        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(Constant.KEY_ATTENDANCE_IN)
                        Utils.Call_Checkout_reminder_notification(this@LogoutActivity, false)
                        mNotificationManager.cancelAll()
                        Utils.Call_Checkout_reminder_notification(this@LogoutActivity, false)
                        mNotificationManager.cancelAll()
                    } catch (e: java.lang.Exception) {
                        // Failures here are logged so that the dialog is still dismissed and login
                        // still opens.
                        e.printStackTrace()
                    }
                    AlertDialogCustom.dismissDialog(this@LogoutActivity)

                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }
            }
        })
    }

    /**
     * Reached only after a 200 logout status. It deletes the " Log" directory (string passed as
     * given) through AndroidDataStorage, then stops DBService and SyncCallLogAPICallService.
     */
    private fun stopAllBackgroundServices() {
        val androidDataStorage = AndroidDataStorage().getInstance(this)
        androidDataStorage.deleteDirAndFiles(this, " Log")

        ServiceManager.stopBackGroundService(DBService::class.java, this@LogoutActivity)
        ServiceManager.stopBackGroundService(SyncCallLogAPICallService::class.java, this@LogoutActivity)

    }

    /**
     * Builds a User update and posts it through SaveUserDetails. Any non-empty, non-"null"
     * response leads to logoutCall, even a non-200 status or a parse failure. An empty or "null"
     * body ends on an error dialog with no logout call.
     */
    private fun deleteRegistrationId() {
        // Index 0 must hold the whitelist map and index 1 the blacklist map. A list with fewer
        // than two entries throws IndexOutOfBoundsException here.
        val blackListWhiteLink: ArrayList<HashMap<String, StringBuilder?>> = Utils.BlackListWhiteListDataFromDB(this)
        val attributeMap: MutableMap<String, Any> = LinkedHashMap()
        val userDetailsMap: MutableMap<String, String> = LinkedHashMap()
        userDetailsMap["notification_id"] = ""
        attributeMap["user_preference"] = userDetailsMap

        // The dashboard configuration is sent only when the module_list table has at least one
        // row.
        if (DBDynamicForm.getInstance(this).numberOfRows("module_list") > 0){
            val userDetailsMap1 = Utility.saveDefaultUserDashboard(this)
            attributeMap["dashboard_configuration"] = userDetailsMap1
        }

        // A missing key yields the string "null" via Any?.toString(). Removing every "[" and "]"
        // turns, for example, "[a, b]" into "a, b".
        val userWhiteList = blackListWhiteLink[0]["enjay_whitelist_c"].toString()
        val newUserWhiteList = userWhiteList.replace("[", "")
        val updatedUserWhiteList = newUserWhiteList.replace("]", "")
        attributeMap["whitelist"] = updatedUserWhiteList

        val userBlackList = blackListWhiteLink[1]["enjay_blacklist_c"].toString()
        val newUserBlackList = userBlackList.replace("[", "")
        val updatedUserBlackList = newUserBlackList.replace("]", "")
        attributeMap["blacklist"] = updatedUserBlackList

        // Payload shape: module_name "User", with name_value_list holding the attributes built
        // above.
        val postData: MutableMap<String, Any> = LinkedHashMap()
        postData["module_name"] = "User"
        postData["name_value_list"] = attributeMap
        SaveUserDetails().getInstance(this).saveUserDetails(this, postData, object :
            SaveUserDetails.VolleyResponseListener{
            // On a request error the token is dropped and login is opened without calling the
            // logout API. Background.deleteCache runs directly on the callback's thread, outside
            // runOnUiThread.
            override fun onError(message: String) {
                runOnUiThread {
                    myPreference.removeSharedPreference("LOGIN_TOKEN")
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    finish()
                }
                Background.deleteCache(this@LogoutActivity)
            }

            override fun onResponse(response: String) {
                runOnUiThread {
                    // The literal body "null" is treated the same as an empty one.
                    if (response.isNotEmpty() && response != "null") {
                        try {
                            val jsonObject = JSONObject(response)
                            // Same boxed equals comparison as in logoutCall. Both branches still
                            // proceed to logoutCall.
                            if (jsonObject.get("status") == 200) {
                                logoutCall()
                            } else {
                                APIErrorHandling.handleAPIResponseWithout200StatusCode(
                                    this@LogoutActivity,
                                    jsonObject
                                )
                                logoutCall()
                            }
                            // Runs once logoutCall returns, for both status branches.
                            Background.deleteCache(this@LogoutActivity)

                        } catch (e: Exception) {
                            // A parse failure shows a generic error, then still proceeds to
                            // logoutCall and clears the cache.
                            e.printStackTrace()
                            AlertDialogCustom.dismissDialog(this@LogoutActivity)
                            AlertDialogCustom.showDialog(
                                this@LogoutActivity,
                                getString(R.string.error),
                                getString(R.string.catch_error),
                                "MESSAGE_ERROR_TYPE"
                            )
                            logoutCall()
                            Background.deleteCache(this@LogoutActivity)
                        }
                    } else {
                        // On an empty response the activity stays open with LOGIN_TOKEN kept,
                        // showing only the error dialog.
                        AlertDialogCustom.dismissDialog(this@LogoutActivity)
                        AlertDialogCustom.showDialog(
                            this@LogoutActivity,
                            resources.getString(R.string.error),
                            resources.getString(R.string.empty_response),
                            "MESSAGE_ERROR_TYPE"
                        )
                    }
                }
            }
        })
    }

}
