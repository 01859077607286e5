/*
 * Shows a message either as an in-app dialog or as a system notification, depending on whether
 * NotificationUtils reports the app in the background. The notification builder is created once on
 * the first background message and reused, so every background message posts under id 100 and
 * replaces the one before.
 */
package com.valneza.telecaller.autoDialer.autoDialerUtils

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.pushnotification.NotificationUtils

object SmartNotificationManager {

    private const val NOTIFICATION_ID = 100
    /**
     * Built with the activity passed on the first background call and kept for all later calls.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null


    fun notify(activity: Activity, title: String, message: String) {

        val isBackground = NotificationUtils.isAppIsInBackground(activity)
        if (!isBackground) {
            // App is in the foreground, display an alert dialog
            AlertDialogCustom.showDialog(activity, title, message, "MESSAGE_INFO_TYPE")
        } else {
            // App is in the background, post a notification
            if (notificationBuilder == null) {
                // The channel is created only together with the builder, so this runs once per
                // process.
                createNotificationChannel(activity, "notification_channel_id")
                notificationBuilder =
                    NotificationCompat.Builder(activity, "notification_channel_id")
                        .setSmallIcon(R.drawable.ic_app_logo)
                        .setAutoCancel(true)
            }

            // Title and text are overwritten on the shared builder for each message.
            val notification = notificationBuilder!!.setContentTitle(title).setContentText(message).build()
            val notificationManager =
                activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    private fun createNotificationChannel(context: Context, channelId: String) {
        // Channels exist only from Android O; older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "Notification Channel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = "Channel description"

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Compares the package of the top task's top activity with this app's package; an empty task
     * list counts as not visible.
     */
    private fun isApplicationVisible(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = activityManager.getRunningTasks(1)

        if (tasks.isNotEmpty()) {
            val topActivity = tasks[0].topActivity
            if (topActivity?.packageName == context.packageName) {
                // The app is in the foreground
                return true
            }
        }

        // The app is not in the foreground
        return false
    }
}
