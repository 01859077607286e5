/*
 * Alert-dialog listener for the settings screen whose positive button first dismisses the shared
 * custom dialog and then starts CallSyncMainActivity through an explicit intent.
 */
package com.valneza.telecaller.calllogs

import android.content.Intent
import com.valneza.telecaller.custom.AlertDialogCustom

class CallSyncMainAlertListener(private val activity: CallSMSSettingActivity) : AlertDialogCustom.AlertDialogClickListener{
    override fun positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity);
        val intent = Intent(activity, CallSyncMainActivity::class.java);
        activity.startActivity(intent);
    }

    override fun negativeClickListener() {

    }
}
