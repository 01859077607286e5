/*
 * Listener for the call-info suggestion dialog: yes saves SUGGESTION_SHOW_CALL_POP as true,
 * switches the call-info toggle on and requests the display-over permission; no switches the
 * toggle off and reruns the call-prompt permission check.
 */
package com.valneza.telecaller.calllogs

import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant

class SuggestionDialogClickListener(private val activity: CallSMSSettingActivity):
    AlertDialogCustom.AlertDialogClickListener {

    override fun positiveClickListener() {

        activity.myPreference.saveBooleanData("SUGGESTION_SHOW_CALL_POP", true)
        UniversalSingletons.switchToggle(activity.switchCallInfo, "ON")
        // The dialog is dismissed before the permission request starts.
        AlertDialogCustom.dismissDialog(activity);
        activity.askPermission.TakePermission(activity, Constant.PERMISSION_DISPLAYOVER);

    }

    override fun negativeClickListener() {
        UniversalSingletons.switchToggle(activity.switchCallInfo, "OFF")
        AlertDialogCustom.dismissDialog(activity);
        activity.checkCallPromptPermission();
    }

}
