package com.valneza.telecaller.activity.create

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Lays out the test pop's interval rows: each row shows when its flag is on, its label takes the
 * chosen value, and the "all" labels show when no row of theirs is shown.
 */
internal object CampaignTestPopRunner {

    fun runTestPop(
        value: String,
        activity: CampaignCreateActivity,
        TEST_POP_REMINDER: TextView,
        tlReminderinterval: LinearLayout,
        TEST_POP_ACTIVITY: TextView,
        edittextflag: Boolean,
        tlActivityInterval: LinearLayout,
        activityedittextflag: Boolean,
        tlActivityLabelInterval: LinearLayout,
        activitylabeledittextflag: Boolean,
        getValue: LinearLayout,
        TEST_POP_ACTIVITY_ALL_LABEL: TextView,
        TEST_POP_ALL_LABEL: TextView
    ) {
        // Nothing is laid out once the activity is destroyed, because its views are no longer on
        // screen.
        if (activity.isDestroyed) return
        fun shown(flag: Boolean) = if (flag) View.VISIBLE else View.GONE
        tlReminderinterval.visibility = shown(edittextflag)
        tlActivityInterval.visibility = shown(activityedittextflag)
        tlActivityLabelInterval.visibility = shown(activitylabeledittextflag)
        // The value holder shows when any one of the three rows shows; for example, only the
        // label-row flag on still shows it.
        getValue.visibility = shown(edittextflag || activityedittextflag || activitylabeledittextflag)
        TEST_POP_REMINDER.text = value
        TEST_POP_ACTIVITY.text = value
        TEST_POP_ALL_LABEL.visibility = shown(!edittextflag)
        // This "all" label covers two rows, so it hides as soon as either of them is shown.
        TEST_POP_ACTIVITY_ALL_LABEL.visibility = shown(!activityedittextflag && !activitylabeledittextflag)
    }
}
