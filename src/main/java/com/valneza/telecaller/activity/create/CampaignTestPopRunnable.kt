/*
 * Runnable that, when run, passes its captured value, text views, interval layouts and three
 * edit-text flags to CampaignTestPopRunner.runTestPop. Every argument is fixed at construction, so
 * running the same instance again repeats the identical call, and a different value or flag set
 * needs a new instance.
 */
package com.valneza.telecaller.activity.create

import android.widget.LinearLayout
import android.widget.TextView

/**
 * The three Boolean flags follow the reminder, activity and activity-label interval layouts in
 * constructor order.
 */
internal class CampaignTestPopRunnable(
    private val value: String,
    private val activity: CampaignCreateActivity,
    private val TEST_POP_REMINDER: TextView,
    private val tlReminderinterval: LinearLayout,
    private val TEST_POP_ACTIVITY: TextView,
    private val edittextflag: Boolean,
    private val tlActivityInterval: LinearLayout,
    private val activityedittextflag: Boolean,
    private val tlActivityLabelInterval: LinearLayout,
    private val activitylabeledittextflag: Boolean,
    private val getValue: LinearLayout,
    private val TEST_POP_ACTIVITY_ALL_LABEL: TextView,
    private val TEST_POP_ALL_LABEL: TextView

) : Runnable {
    override fun run() {
        CampaignTestPopRunner.runTestPop(
            value,
            activity,
            TEST_POP_REMINDER,
            tlReminderinterval,
            TEST_POP_ACTIVITY,
            edittextflag,
            tlActivityInterval,
            activityedittextflag,
            tlActivityLabelInterval,
            activitylabeledittextflag,
            getValue,
            TEST_POP_ACTIVITY_ALL_LABEL,
            TEST_POP_ALL_LABEL
        )
    }
}
