package com.valneza.telecaller.attendance

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import com.valneza.telecaller.singleton.MySharedPreference

/**
 * Alarm receivers for the attendance reminders that MarkAttendanceRemainder schedules: two post the
 * clock-in (id 600) and clock-out (id 601) reminders unless that punch is already stored, two
 * clear them when the window has passed.
 */
class NotificationRemainder {

    class AttendanceInTimeNotification : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            postReminder(context, intent, "in_time", "ATTENDANCE_REMINDER_IN", IN_TIME_ID)
        }
    }

    class AttendanceOutTimeNotification : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            postReminder(context, intent, "out_time", "ATTENDANCE_REMINDER_OUT", OUT_TIME_ID)
        }
    }

    /**
     * Cancelling when no reminder with that id is showing does nothing.
     */
    class ClearAttendanceClockInNotification : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(IN_TIME_ID)
        }
    }

    class ClearCheckoutNotification : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(OUT_TIME_ID)
        }
    }

    companion object {
        /**
         * Extra holding the reminder Notification to post.
         */
        const val NOTIFICATION = "notification"

        /**
         * The clear receivers cancel by these same ids, so a post and its clear must use the same
         * id.
         */
        private const val IN_TIME_ID = 600
        private const val OUT_TIME_ID = 601

        private fun postReminder(context: Context, intent: Intent, punchKey: String, reminderKey: String, id: Int) {
            val preference = MySharedPreference.getInstance(context)
            // Nothing is posted when no login token is saved or the punch for this reminder is
            // already stored.
            if (preference.getData("LOGIN_TOKEN").isNullOrEmpty() || !preference.getData(punchKey).isNullOrEmpty()) return
            // Without the Notification extra nothing is posted and the pending flag is left
            // unchanged.
            val notification = IntentCompat.getParcelableExtra(intent, NOTIFICATION, Notification::class.java) ?: return
            // false marks the reminder as pending until the punch is recorded.
            preference.saveBooleanData(reminderKey, false)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
        }
    }
}
