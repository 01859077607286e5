/*
 * Click listener that forwards each click to CampaignCreateActivity.handleLayoutClick, along with
 * the clicked view, three layouts and two timing values. Those values are captured at
 * construction, and the listener keeps no other state.
 */
package com.valneza.telecaller.activity.create

import android.view.View
import android.widget.RelativeLayout

internal class CampaignCreateActivityOnClickListener(
    private val layoutTestPopActivityRun: RelativeLayout,
    private val activity: CampaignCreateActivity,
    private val TEST_POP_TIME: Int,
    private val SHOW_HOLD_TIME: Int,
    private val getValue: RelativeLayout,
    private val llTestPopActivityRun: RelativeLayout
) : View.OnClickListener {
    override fun onClick(view: View) {
        CampaignCreateActivity.handleLayoutClick(
            layoutTestPopActivityRun,
            activity,
            TEST_POP_TIME,
            SHOW_HOLD_TIME,
            getValue,
            llTestPopActivityRun,
            view
        )
    }
}
