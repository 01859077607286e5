/*
 * Handles the yes/no answer of a phone-number prompt: yes saves the entered number against a SIM
 * slot through Utils, and no shows a warning dialog asking the user to configure their phone.
 */
package com.valneza.telecaller.calllogs

import android.widget.EditText
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.util.Utils
import kotlin.jvm.internal.Ref

class CallSyncPopupClick(private val simIndex: Ref.IntRef, private val activity: CallSMSSettingActivity) : Utils.Alertdialog_Click {

    override fun ClickOnYes(number: String, userInput: EditText) {
        // The slot lives in a shared IntRef, so rewriting 3 to 1 changes it in place and whoever
        // holds the same ref also sees 1 afterwards.
        if (simIndex.element == 3){
            simIndex.element = 1
        }
        val saveCardResponse: Utils.NumberSaveOnProfile = object : Utils.NumberSaveOnProfile{
            override fun OnSaveEvent(number: String) {

            }

            override fun OnErrorEvent(error: String) {

            }

        }
        Utils.saveUserDetails(activity, number, simIndex.element, saveCardResponse);
    }

    override fun ClickOnNo() {
        AlertDialogCustom.showDialog(
            activity, activity.resources.getString(R.string.warning),
            activity.getString(R.string.configure_your_phone),
            "MESSAGE_WARNING_TYPE"
        )
    }


}
