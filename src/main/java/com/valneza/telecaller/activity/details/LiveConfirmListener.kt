/*
 * Handles the confirmation dialog on the campaign detail screen, where both buttons close it and a
 * positive answer either opens the date radio dialog or calls the live/pause API.
 */
package com.valneza.telecaller.activity.details

import com.valneza.telecaller.custom.AlertDialogCustom
import kotlin.jvm.internal.Ref

class LiveConfirmListener(
    private val activity: CampaignDetailActivity,
    private val wantLive: Ref.BooleanRef,
    private val liveDate: String,
    private val pauseDate: String
) : AlertDialogCustom.AlertDialogClickListener {
    override fun positiveClickListener() {
        AlertDialogCustom.dismissDialog(activity)
        // wantLive is a shared mutable holder, so this reads its value at click time rather than
        // at construction.
        if (wantLive.element) {
            activity.showRadioButtonDialog(liveDate, pauseDate)
        } else {
            activity.livePauseButtonApiCall("")
        }
    }

    override fun negativeClickListener() {
        AlertDialogCustom.dismissDialog(activity)
    }
}
