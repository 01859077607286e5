/*
 * Confirms an edit of the live/pause state, where the positive button closes the dialog and sends
 * an "edit" request and the negative button only closes it.
 */
package com.valneza.telecaller.activity.details

import com.valneza.telecaller.custom.AlertDialogCustom

class LivePauseEditListener(private val activity: CampaignDetailActivity) : AlertDialogCustom.AlertDialogClickListener {
    override fun positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity)
        // Call livePauseButtonApiCall with the parameter "edit"
        activity.livePauseButtonApiCall("edit")
    }

    override fun negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity)
    }
}
