/*
 * Shows a persistent "Checkout Pending" foreground notification for the check-in that is still
 * open in the local database, with a CheckOut action that opens CheckOutActivity. Each start
 * command reads the record name and check-in time through DBHandler and formats the time with
 * Utility. It then makes sure the channel exists on API 26 and above, builds the action's
 * PendingIntent, and posts the notification through startForeground. On destroy, the service
 * clears its reminder and every other notification the app has posted.
 */
package com.valneza.telecaller.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.create.CheckOutActivity
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.sqlitedb.DBHandler
import com.valneza.telecaller.util.Utility

class NotificationCheckout : Service() {
    /**
     * Serves as the channel id, the channel's visible name, and both the key and the value of the
     * extra that marks the checkout intent as coming from this reminder.
     */
    private val NOTIFICATION_CHANNEL = "Checkout Notification"
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val dbHandle = DBHandler(this)
        // The returned map is read by the keys record_name and checkin_date; a missing name leaves
        // the notification title empty.
        val recordNameAndDate = dbHandle.recordsCheckInOut
        val moduleRecordName = recordNameAndDate["record_name"] ?: ""
        val checkInDate = recordNameAndDate["checkin_date"]
        // With no open check-in, nothing is posted and START_STICKY is still returned, so the
        // system may restart the service later.
        if (checkInDate.isNullOrEmpty()) return START_STICKY

        // Passes the stored check-in text with its storage pattern and UTC, plus preference keys,
        // and shows the result in the notification body.
        val checkInDate_converted = Utility.getDateTime(
            this,
            checkInDate,
            "yyyy-MM-dd HH:mm:ss",
            "CRM_DATETIME_FORMAT",
            "UTC",
            "LOGIN_TIMEZONE",
            ""
        )

        val channelId: String = NOTIFICATION_CHANNEL + ""

        val resources = applicationContext.resources
        // Only index 0 of each typed array is read, with launcher icon and primary colour as
        // fallbacks; both arrays are recycled only after the notification is built.
        val icons = resources.obtainTypedArray(R.array.app_logo_id)
        val colors = resources.obtainTypedArray(R.array.app_logo_color)

        // Channels exist only from API 26; creating one with an existing id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(
                channelId,
                channelId,
                importance
            )
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        val intent_checkout = Intent(this, CheckOutActivity::class.java)
        intent_checkout.putExtra(
            NOTIFICATION_CHANNEL,
            NOTIFICATION_CHANNEL
        )
        val pendingIntent_mark_checkout: PendingIntent?
        pendingIntent_mark_checkout = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                PendingIntent.getActivity(
                    this,
                    Constant.KEY_CHECKOUT_REMINDER,
                    intent_checkout,
                    PendingIntent.FLAG_MUTABLE
                )
            }
            else -> {
                PendingIntent.getActivity(
                    this,
                    Constant.KEY_CHECKOUT_REMINDER,
                    intent_checkout,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }


        // Being ongoing and attached to a foreground service, the reminder cannot be swiped away
        // while the service runs.
        val notification = NotificationCompat.Builder(
            this,
            channelId
        )
            .setSmallIcon(icons.getResourceId(0, R.mipmap.ic_launcher))
            .setColor(
                ContextCompat.getColor(
                    this,
                    colors.getResourceId(0, R.color.colorPrimary)
                )
            )
            .setSubText("Checkout Pending")
            .setContentTitle(moduleRecordName)
            .setStyle(NotificationCompat.BigTextStyle().bigText("Check-in Time: $checkInDate_converted"))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .addAction(
                R.drawable.ic_tasks_solid,
                "CheckOut",
                pendingIntent_mark_checkout
            )
            .build()

        // The same constant serves as the PendingIntent request code and the notification id, and
        // cancelNotification removes the reminder by that id.
        startForeground(Constant.KEY_CHECKOUT_REMINDER, notification)

        icons.recycle()
        colors.recycle()

        return START_STICKY
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap? {
        var bitmap: Bitmap? = null
        if (drawable is BitmapDrawable) {
            val bitmapDrawable: BitmapDrawable = drawable
            if (bitmapDrawable.bitmap != null) {
                return bitmapDrawable.bitmap
            }
        }
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1, Bitmap.Config.ARGB_8888
            ) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }

        val canvas: Canvas? = bitmap?.let { Canvas(it) }
        if (canvas != null) {
            drawable.setBounds(0, 0, canvas.width, canvas.height)
        }
        if (canvas != null) {
            drawable.draw(canvas)
        }
        return bitmap
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the notification here keeps the reminder from outliving the service once it is
        // stopped.
        cancelNotification(this)
    }

    private fun cancelNotification(ctx: Context) {
        val notificationManager = ctx.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancel(Constant.KEY_CHECKOUT_REMINDER)

        val nMgr: NotificationManagerCompat = NotificationManagerCompat.from(ctx)
        // cancelAll clears every notification this app has posted, not only the checkout reminder.
        nMgr.cancelAll()
    }
}
