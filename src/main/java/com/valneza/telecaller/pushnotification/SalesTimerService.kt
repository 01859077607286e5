/*
 * Runs a foreground service that counts down two hours and keeps an ongoing notification showing
 * the time left. onCreate builds the timer. onStartCommand creates the channel, posts the first
 * notification through startForeground and starts the timer. Each one-second tick rebuilds the
 * whole notification under the same id with the remaining time from formatTime. onFinish removes
 * the notification and stops the service, and onDestroy cancels the timer so no tick posts after
 * the service has gone.
 */
package com.valneza.telecaller.pushnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity

class SalesTimerService : Service() {
    private lateinit var countDownTimer: CountDownTimer

    private val CHANNEL_ID = "sales_notification_channel"
    private val NOTIFICATION_ID = 123
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours. It fits in an Int and is widened to Long when
     * passed to CountDownTimer.
     */
    private val COUNTDOWN_TIME_MS = 2*60*60*1000

    override fun onCreate() {
        super.onCreate()

        // Initialize the countdown timer
        countDownTimer = object : CountDownTimer(COUNTDOWN_TIME_MS.toLong(), 1000) {
            // Called about once every 1000 ms with the remaining time; the text replaces the
            // initial "Your Clock-Out time begins " notification with one that carries the
            // countdown.
            override fun onTick(millisUntilFinished: Long) {
                // Update the notification with remaining time
                updateNotification("${formatTime(millisUntilFinished)}")

            }

            // stopForeground(true) removes the ongoing notification before stopSelf ends the
            // service, which then runs onDestroy.
            override fun onFinish() {
                // Remove the notification and stop the service when the timer finishes
                stopForeground(true)
                stopSelf()
            }
        }
    }

    /**
     * Each start command posts the initial notification in the foreground and then calls start on
     * the single timer created in onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()

        // Create the initial notification
        val notification = createNotification("Your Clock-Out time begins ")

        // Start the service in the foreground
        startForeground(NOTIFICATION_ID, notification)

        // Start the countdown timer
        countDownTimer.start()

        // START_STICKY asks the system to re-create the service after it is killed and call this
        // method again, possibly with a null intent, which this method never reads.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancel the countdown timer when the service is destroyed
        countDownTimer.cancel()
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Runs on every start command; on O and later, creating an existing channel id again does not
     * add a second channel.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_NAME = "Sales Notification Channel"
            val IMPORTANCE = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE)
            channel.enableLights(true)
            channel.lightColor = Color.GREEN
            channel.enableVibration(true)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createNotification(contentText: String): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Request code 0 with an identical intent means every rebuild gets back a matching
        // PendingIntent to MainActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
            PendingIntent.FLAG_MUTABLE)

        // Create the custom RemoteViews layout for the expanded notification
        val expandedView = RemoteViews(this.packageName, R.layout.crm_upgrading_view)

        val customIcon: Bitmap? = BitmapFactory.decodeResource(this.resources, R.drawable.ic_checkout)

        val res = this.resources
        val notificationLogo = res.obtainTypedArray(R.array.app_logo_id)
        val notificationLogoColor = res.obtainTypedArray(R.array.app_logo_color)

        expandedView.setTextViewText(R.id.textView1, "Hey Alex !")
        expandedView.setTextViewText(R.id.tv_lable, contentText)
        expandedView.setTextViewText(R.id.source, "")
        expandedView.setImageViewResource(R.id.image, R.drawable.ic_checkout)

        // Create the notification
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Hey Alex ! ")
            .setContentText(contentText)
           .setSmallIcon(notificationLogo.getResourceId(0, R.mipmap.ic_launcher))
            .setColor(ContextCompat.getColor(this, notificationLogoColor.getResourceId(0, R.color.white)))
            .setCustomBigContentView(expandedView)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))

            .addAction(0, "Clock Out", null)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .build()

        return notificationBuilder
    }

    /**
     * Notifying under NOTIFICATION_ID replaces the foreground notification in place once per tick,
     * instead of stacking new ones.
     */
    private fun updateNotification(contentText: String) {
        val notification = createNotification("Your Clock-Out time begins $contentText")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Hours are included: 1:05:09 left (3,909,000 ms) shows as 01:05:09.
     */
    private fun formatTime(millis: Long): String {
        // Integer division then modulo: 7,200,000 ms gives 0 seconds, 0 minutes and 2 hours, shown
        // as 02:00:00.
        val seconds = millis / 1000 % 60
        val minutes = millis / 60000 % 60
        val hours = millis / 3600000
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

}
