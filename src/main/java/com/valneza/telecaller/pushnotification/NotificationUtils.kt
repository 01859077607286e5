/*
 * Builds and posts push notifications. showNotificationMessage drops empty messages, picks
 * notification ids, and attaches a tap PendingIntent only when a login token is stored. It then
 * shows a big-picture notification when the image URL downloads into a bitmap, and a plain one
 * otherwise. Both display helpers create a high-importance channel keyed by the current
 * Config.NOTIFICATION_ID on Android O and later, so the ids set at the start of
 * showNotificationMessage must be in place before either helper runs. The companion checks whether
 * the app has a foreground process, and turns the timestamp string into epoch milliseconds using
 * the TIME_FORMAT pattern from shared preferences.
 */
package com.valneza.telecaller.pushnotification

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Patterns

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.Config
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Holds only the context, which it uses for resources, system services, shared preferences and the
 * ringtone; the per-notification ids live in the shared Config fields, not in this object.
 */
class NotificationUtils(private val mContext: Context) {

    /**
     * Passes a null image URL, so this overload always takes the small-notification path and also
     * plays the default ringtone.
     */
    fun showNotificationMessage(
        title: String,
        message: String?,
        timeStamp: String,
        intent: Intent
    ) {
        showNotificationMessage(title, message, timeStamp, intent, null)
    }

    fun showNotificationMessage(
        title: String,
        message: String?,
        timeStamp: String,
        intent: Intent,
        imageUrl: String?
    ) {

        // A null or empty message posts nothing and plays no sound, whatever the title or intent.
        if (TextUtils.isEmpty(message)) return
        // Layout-update pushes reuse the fixed id 111999, so each new one replaces the previous
        // one and registers channel "111999" again; every other title gets an id from the current
        // time.
        if(title==mContext.resources.getString(R.string.Layout_Update)) {
            Config.NOTIFICATION_ID = 111999
            Config.NOTIFICATION_ID_BIG_IMAGE = 111999
        }
        else {
            // toInt keeps only the low 32 bits of the epoch milliseconds, so the id can be
            // negative. The two fields come from separate clock reads and can differ by one.
            Config.NOTIFICATION_ID = System.currentTimeMillis().toInt()
            Config.NOTIFICATION_ID_BIG_IMAGE = System.currentTimeMillis().toInt()
        }

        // Despite its name, this holds the stored login token. A null or empty token leaves
        // resultPendingIntent null, so tapping the notification opens nothing.
        val pendingIntent = MySharedPreference.getInstance(mContext).getData("LOGIN_TOKEN")
        var resultPendingIntent: PendingIntent? = null
        // Only a logged-in user gets a tappable notification
        if (pendingIntent != null && pendingIntent != "") {
            // The assignment replaces any flags the caller set. CLEAR_TOP with SINGLE_TOP brings
            // an existing instance of the target activity to the top instead of stacking a new
            // copy, and EXCLUDE_FROM_RECENTS keeps the started task out of the recents list.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

            // The request code is the notification id, so each notification gets its own
            // PendingIntent. On S and later a matching one has its extras updated; older versions
            // cancel the match and create a new one. Both variants are immutable, and S and later
            // need one of the mutability flags.
            resultPendingIntent =  if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                PendingIntent.getActivity(mContext, Config.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(mContext, Config.NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }

        // This URI is handed to both helpers with !!, so a null from getDefaultUri throws before
        // anything is posted.
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // An image URL of four characters or less, or one that is not a web URL, gets the small
        // notification like a push without an image.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl != null && imageUrl.length > 4 && Patterns.WEB_URL.matcher(
                    imageUrl
                ).matches()
            ) {
                // If Image - Show The Big Notification
                val bitmap: Bitmap? = getBitmapFromURL(imageUrl)
                // A failed or undecodable download leaves bitmap null and falls back to the small
                // notification. Neither image-URL branch calls playNotificationSound.
                if (bitmap != null) {
                    showBigNotification(
                        bitmap,
                        title,
                        message,
                        timeStamp,
                        resultPendingIntent,
                        alarmSound!!
                    )
                } else {
                    showSmallNotification(title, message, timeStamp, resultPendingIntent, alarmSound!!)
                }
        } else {
            showSmallNotification(title, message, timeStamp, resultPendingIntent, alarmSound!!)
            // Only the path without a usable image URL plays the default ringtone directly, on top
            // of the sound set on the notification itself.
            playNotificationSound()
        }
    }

    /**
     * Registers the channel for the current id, then builds and posts a standard notification with
     * the title, message, tap intent and parsed time.
     */
    private fun showSmallNotification(
        title: String,
        message: String?,
        timeStamp: String,
        resultPendingIntent: PendingIntent?,
        alarmSound: Uri
    ) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id is the notification id as text, so each time-based notification registers
        // its own channel, while layout updates all share channel "111999".
        val channelId = Config.NOTIFICATION_ID.toString()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            val name: CharSequence = mContext.resources.getString(R.string.app_name)
            // The user-visible description of the channel.
            val descriptionText: String = "" +mContext.resources.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            // Configure the notification channel.
            mChannel.description = descriptionText
            mChannel.enableLights(true)
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.lightColor = Color.RED
            // Alternating off and on durations in milliseconds: start at once, vibrate 1000, pause
            // 500, vibrate 1000.
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)

            notificationManager.createNotificationChannel(mChannel)
        }

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(mContext, channelId)
        val res = mContext.resources
        // The small icon and accent colour come from the first entry of these typed arrays,
        // falling back to the launcher icon and white. The arrays are recycled only after notify,
        // once their values have been read.
        val notificationLogo = res.obtainTypedArray(R.array.app_logo_id)
        val notificationLogoColor = res.obtainTypedArray(R.array.app_logo_color)
        // setWhen takes the parsed timestamp; when parsing fails, getTimeMilliSec returns 0 and
        // that value is used as is.
        builder.setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(resultPendingIntent)
            .setSound(alarmSound)
            .setWhen(getTimeMilliSec(timeStamp, mContext))
            .setSmallIcon(notificationLogo.getResourceId(0, R.mipmap.ic_launcher))
            .setColor(ContextCompat.getColor(mContext, notificationLogoColor.getResourceId(0, R.color.white)))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    mContext.resources,
                    1500000
                )
            )
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(Notification.DEFAULT_ALL)

        // Posted under the fixed id 102 rather than Config.NOTIFICATION_ID, so each small
        // notification replaces the previous one even though each uses its own channel.
        notificationManager.notify(102, builder.build())
        notificationLogo.recycle()
        notificationLogoColor.recycle()
    }

    /**
     * Uses the same channel setup as the small path, but adds a big-picture style. It posts under
     * Config.NOTIFICATION_ID_BIG_IMAGE, so image notifications stay separate unless they are
     * layout updates.
     */
    private fun showBigNotification(
        bitmap: Bitmap,
        title: String,
        message: String?,
        timeStamp: String,
        resultPendingIntent: PendingIntent?,
        alarmSound: Uri
    ) {
        var bigPictureStyle: NotificationCompat.BigPictureStyle
        // The message goes through FromHtml.getHtmlBoldUnderLine with both flags false, and
        // toString then keeps only its characters for the summary line.
        val textStyle = FromHtml.getHtmlBoldUnderLine(message, false, false).toString()
        bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.setBigContentTitle(title)
        bigPictureStyle.setSummaryText(textStyle)
        bigPictureStyle.bigPicture(bitmap)
        val mNotificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = Config.NOTIFICATION_ID.toString()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            val name: CharSequence = mContext.resources.getString(R.string.app_name)
            // The user-visible description of the channel.
            val descriptionText: String = "" +mContext.resources.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, name, importance)
            // Configure the notification channel.
            mChannel.description = descriptionText
            mChannel.enableLights(true)
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.lightColor = Color.RED
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)

            mNotificationManager.createNotificationChannel(mChannel)
        }


        val res = mContext.resources
        val notificationLogo = res.obtainTypedArray(R.array.app_logo_id)
        val notificationLogoColor = res.obtainTypedArray(R.array.app_logo_color)
        val notification: Notification
        // Of the two setWhen calls, the later one with the parsed timestamp is the value the
        // notification keeps.
        notification = NotificationCompat.Builder(mContext,channelId)
            .setSmallIcon(notificationLogo.getResourceId(0, R.mipmap.ic_launcher))
            .setColor(ContextCompat.getColor(mContext, notificationLogoColor.getResourceId(0, R.color.white)))
            .setTicker(title)
            .setWhen(0)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(resultPendingIntent)
            .setSound(alarmSound)
            .setStyle(bigPictureStyle)
            .setWhen(getTimeMilliSec(timeStamp, mContext))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    mContext.resources,
                    1500000
                )
            )
            .setContentText(message)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()

        mNotificationManager.notify(Config.NOTIFICATION_ID_BIG_IMAGE, notification)
        notificationLogo.recycle()
        notificationLogoColor.recycle()
    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    private fun getBitmapFromURL(strURL: String?): Bitmap? {
        // Runs synchronously on the calling thread, so showNotificationMessage returns only after
        // the download ends. Only IOException is caught; a failed connection or an undecodable
        // body leaves null.
        var bitmap: Bitmap? = null
        try {
            val url = URL(strURL)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            bitmap = BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    // Playing notification sound
    private fun playNotificationSound() {
        // Any exception, including a null ringtone from getRingtone, is printed and swallowed, so
        // a missing sound does not stop the caller.
        try {
            val alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(mContext, alarmSound)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Reports false only when some process at foreground importance lists this package. A null
         * or empty process list leaves the default true.
         */
        fun isAppIsInBackground(context: Context): Boolean {
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses
            if (runningProcesses != null && runningProcesses.size > 0) {
                for (processInfo in runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == context.packageName) {
                                isInBackground = false
                            }
                        }
                    }
                }
            }
            return isInBackground
        }

        @SuppressLint("SimpleDateFormat")
        fun getTimeMilliSec(timeStamp: String, context: Context?): Long {
            // Starts at 0 and keeps that value when parsing throws or returns null. For example,
            // with pattern "HH:mm" and a UTC default time zone, "09:30" becomes 34,200,000 ms.
            var milliseconds: Long = 0
            val mySharedPreference = MySharedPreference.getInstance(context)
            val format = SimpleDateFormat(mySharedPreference.getData("TIME_FORMAT"))
            try {
                val d = format.parse(timeStamp)
                if (d != null) {
                    milliseconds = d.time
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return milliseconds
        }
    }
}
