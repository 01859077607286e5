/*
 * Permission-cancel callback that, when storage permission is denied, shows a warning toast saying
 * the permission is needed to fetch call recordings from the device.
 */
package com.valneza.telecaller.calllogs

import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.util.Utils

class StoragePermissionCancelListener(private val activity: CallSMSSettingActivity) : Utils.ReturnPermissionCancelEvent{
    override fun onCancel(deniedpermissionsList: MutableList<String>) {
        ToastMsgCustom.ShowWarningMsg(
            activity,
            "Storage permission is required for fetching call recordings from the device."
        );
    }

    override fun onOkClick(okPermissionList: MutableList<String>) {

    }

}
