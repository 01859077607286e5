/*
 * Routes a tapped push notification to the right screen based on its intent extras. onCreate
 * applies the saved theme and gets a SyncMobileLayouts instance, then displayRecordDetails reads
 * message, title, module_name and record_id. If there is a record id, a module and a stored login
 * token, it opens a detail screen and stops. Otherwise the title decides between a layout-sync
 * dialog, a logout, or opening the main or login screen.
 */
package com.valneza.telecaller.pushnotification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valneza.telecaller.APIServices.SyncMobileLayouts
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.activity.details.CallDetailActivity
import com.valneza.telecaller.activity.details.ContactDetailActivity
import com.valneza.telecaller.activity.details.DynamicDetailsActivity
import com.valneza.telecaller.activity.details.EmailDetailActivity
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.activity.others.LogoutActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.singleton.MySharedPreference

class FCMRegistrationActivity : Activity() {
    private lateinit var myPreference: MySharedPreference
    var syncMobileLayouts : SyncMobileLayouts? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this@FCMRegistrationActivity)
        // The theme is applied before anything is shown; this activity sets no content view and
        // only dispatches.
        setTheme(myPreference.getDataInt("Theme"))
        // Must be set before displayRecordDetails, because the sync dialog's positive button uses
        // it with a non-null assertion.
        syncMobileLayouts = SyncMobileLayouts().getInstance(this)
        displayRecordDetails()
    }

    private fun displayRecordDetails() {
        val intent = intent
        // Each value stays "" when its extra is missing; getStringExtra can still return null, so
        // the types are nullable.
        var message: String? = ""
        var title: String? = ""
        var module: String? = ""
        var recordId: String? = ""
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message")
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
        if (intent.hasExtra("module_name")) {
            module = intent.getStringExtra("module_name")
        }
        if (intent.hasExtra("record_id")) {
            recordId = intent.getStringExtra("record_id")
        }
        // Both values must be non-empty, so a notification with record_id "42" but no module_name
        // falls through to the title checks.
        if (recordId != null && recordId != "" && module != null && module != "") {
            // Without a login token, control falls through to the title checks, where the final
            // branch sends the user to login.
            if (myPreference.getData("LOGIN_TOKEN").length > 0) {
                // For example, "Lead" opens ContactDetailActivity, "Call" opens
                // CallDetailActivity, and any unlisted module opens DynamicDetailsActivity.
                val moduleClass: Class<*> = when (module) {
                    "Contact", "B2c", "Bulk", "Lead", "RefreshMart", "Account" -> ContactDetailActivity::class.java
                    "Message", "Call" -> CallDetailActivity::class.java
                    "Email" -> EmailDetailActivity::class.java
                    else -> DynamicDetailsActivity::class.java
                }
                val itRecordDetails = Intent(this, moduleClass)
                itRecordDetails.putExtra("module_name", module)
                itRecordDetails.putExtra("record_id", recordId)
                itRecordDetails.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(itRecordDetails)
                finish()
                return  // should not execute other codes
            }
        }
        // The title is matched against a string resource, so it must equal the text of the
        // Layout_Update resource.
        if (getString(R.string.Layout_Update) == title) {
            AlertDialogCustom.showInformationDialog(
                this@FCMRegistrationActivity, "Sync now",
                "Cancel", title, message, true, object : AlertDialogCustom.AlertDialogClickListener {
                    override fun positiveClickListener() {
                        // Stores "Not_show" under fromForNotification before the layout save
                        // starts with the source "Notification".
                        myPreference.saveData("fromForNotification", "Not_show")
                        syncMobileLayouts!!.saveLayoutStructure(this@FCMRegistrationActivity,"Notification")
                        finish()
                        AlertDialogCustom.dismissDialog(this@FCMRegistrationActivity)
                    }

                    // Closes the dialog and the activity without syncing.
                    override fun negativeClickListener() {
                        AlertDialogCustom.dismissDialog(this@FCMRegistrationActivity)
                        finish()
                    }
                })
        } else if ("Logout" == title) {
            // Clears the stored module and field keys and the token, and resets the first-run
            // flag; unlike the other branches, this one does not call finish.
            myPreference.saveData("DB_MODULE_NAME", "")
            myPreference.saveData("DB_DATE_FIELD", "")
            myPreference.saveData("DB_DROPDOWN_FIELD", "")
            myPreference.saveData("DB_CURRENCY_FIELD", "")
            myPreference.removeSharedPreference("LOGIN_TOKEN")
            myPreference.saveBooleanData("MainActivity rich first time", false)
            val intent1 = Intent(this@FCMRegistrationActivity,
                LogoutActivity::class.java)
            startActivity(intent1)
        } else {
            val intent1: Intent?
            val loginToken: String? = myPreference.getData("LOGIN_TOKEN")
            // A non-empty token opens MainActivity; otherwise the same keys are cleared as on
            // logout and LoginActivity is opened.
            if (null != loginToken && loginToken.length > 0) {
                intent1 = Intent(this, MainActivity::class.java)
            }else{
                myPreference.saveData("DB_MODULE_NAME", "")
                myPreference.saveData("DB_DATE_FIELD", "")
                myPreference.saveData("DB_DROPDOWN_FIELD", "")
                myPreference.saveData("DB_CURRENCY_FIELD", "")
                myPreference.removeSharedPreference("LOGIN_TOKEN")
                myPreference.saveBooleanData("MainActivity rich first time", false)
                intent1 = Intent(this@FCMRegistrationActivity,
                    LoginActivity::class.java)
            }
            startActivity(intent1)
            finish()
        }
    }
}
