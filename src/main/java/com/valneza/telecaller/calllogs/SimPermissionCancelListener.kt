/*
 * Permission-cancel callback for SIM access: when the user cancels, the ask-every-time preferences
 * for both SIM slots are saved as false in the activity's preference store.
 */
package com.valneza.telecaller.calllogs

import com.valneza.telecaller.util.Utils

class SimPermissionCancelListener(private val activity: CallSMSSettingActivity) : Utils.ReturnPermissionCancelEvent{
    override fun onCancel(permissionsList: MutableList<String>) {
        activity.myPreference.saveBooleanData("ASK_EVERYTIME_SIM_1", false)
        activity.myPreference.saveBooleanData("ASK_EVERYTIME_SIM_2", false)

    }

    override fun onOkClick(permissionsList: MutableList<String>) {
    }
}
