/*
 * Fetches the logged-in user's details from the server when this broadcast fires, then records or
 * clears the day's attendance state and schedules clock-in and clock-out reminders. onReceive
 * reads the stored token and calls saveUserDetails, whose response callback parses
 * attendance_config and, on working days, calls scheduleInTimeNotification and
 * scheduleOutTimeNotification. Each of those first calls scheduleNotification, which builds the
 * shared notification field that they then attach to an alarm broadcast. They also set a second
 * alarm that later clears that reminder. The maxInTime field is written in the callback before the
 * in-time scheduler reads it, so the callback must run first.
 */
package com.valneza.telecaller.attendance

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.valneza.telecaller.APIServices.SaveUserDetails
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * A single instance carries token, names, maxInTime and the built notification from onReceive
 * through the asynchronous callback into the scheduling methods.
 */
class MarkAttendanceRemainder : BroadcastReceiver() {
    lateinit var myPreference: MySharedPreference
    private var token = ""
    /**
     * Set only by scheduleNotification; the schedulers read it right after calling that method,
     * and reading it before any build throws UninitializedPropertyAccessException.
     */
    private lateinit var notification: Notification
    /**
     * Empty means no max_in_time was configured, so the clock-in clear alarm falls back to in-time
     * plus 30 minutes.
     */
    private var maxInTime = ""
    /**
     * FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new extras, such as a
     * freshly built notification; FLAG_IMMUTABLE satisfies the mutability flag that Android 12 and
     * later require.
     */
    private val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    private var firstName = ""
    private var lastName = ""

    override fun onReceive(context: Context, intent: Intent) {
        // Both results are force-unwrapped, so a null preference instance or a null stored token
        // throws here. An empty token skips the request entirely.
        myPreference = MySharedPreference.getInstance(context)!!
        token = myPreference!!.getData("LOGIN_TOKEN")!!
        if (!TextUtils.isEmpty(token)) {
            saveUserDetails(context)
        }
    }

    /**
     * Sends a request with module_name User and an empty name_value_list, and does all parsing and
     * scheduling inside the response listener.
     */
    fun saveUserDetails(context: Context) {
        firstName = myPreference!!.getData("LOGIN_FNAME")!!
        lastName = myPreference!!.getData("LOGIN_LNAME")!!
        // Collects the fields sent with every analytics event below; the "from" key marks these
        // events as coming from this receiver.
        val lat_save_user = HashMap<String, Any>()
        if (token != "") {
            lat_save_user.put("from", "MarkAttendanceRemainder")
            val nameValueList: MutableMap<String?, Any> = LinkedHashMap<String?, Any>()
            val parameters: MutableMap<String, Any?> = LinkedHashMap<String, Any?>()
            parameters["module_name"] = "User"
            parameters.put("name_value_list", nameValueList)
            val saveUserDetailsCallback = SaveUserDetails().getInstance(context)

            saveUserDetailsCallback.saveUserDetails(context, parameters, object : SaveUserDetails.VolleyResponseListener {
                override fun onResponse(response: String) {
                    // Posting to the main looper makes the parsing, preference writes and
                    // notification calls run on the main thread, whatever thread the listener is
                    // called on.
                    Handler(Looper.getMainLooper()).post {
                        // An empty body or the literal text "null" is ignored, and no event is
                        // logged for it.
                        if (response.length > 0 && response != "null") {
                            try {
                                val getResponse = JSONObject(response)
                                val response_status = getResponse["status"]
                                // getResponse["status"] returns Any, so this matches only a
                                // numeric 200; a string "200" falls through to the error-event
                                // branch.
                                if (response_status == 200) {
                                    // A 200 that carries error_message is logged as an error, and
                                    // nothing is stored or scheduled.
                                    if (getResponse.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(context)
                                        lat_save_user.put("status", "200")
                                        lat_save_user.put("error_message", getResponse.getString("error_message"))
                                        UniversalSingletons.intercomEventCall(context, "Lat-App-SaveUser-ErrorMessage", lat_save_user)
                                    } else {
                                        val entry_list = getResponse.getJSONObject("entry_list")
                                        lat_save_user.put("response", response)
                                        UniversalSingletons.intercomEventCall(context, "Lat-App-SaveUser", lat_save_user)
                                        // An empty entry_list leaves stored attendance and
                                        // existing alarms untouched.
                                        if (entry_list.length() > 0) {
                                            // Without an attendance_in_out object, the stored
                                            // times are cleared. The in_time and out_time checks
                                            // below then see empty values and treat both punches
                                            // as not yet made.
                                            if (entry_list.has("attendance_in_out") && entry_list.get("attendance_in_out") is JSONObject) {
                                                val attendance_in_out = entry_list.getJSONObject("attendance_in_out")
                                                UniversalSingletons.parseAttendanceInOut(context, attendance_in_out)
                                            } else {
                                                myPreference!!.saveData("id", "")
                                                myPreference!!.saveData("in_time", "")
                                                myPreference!!.saveData("out_time", "")
                                                myPreference!!.saveData("attendance_status", "")
                                                myPreference!!.saveBooleanData("is_employee_available", false)
                                            }
                                            // getJSONObject throws JSONException when
                                            // attendance_config is not an object, and the catch at
                                            // the end of this try logs that.
                                            if (entry_list.has("attendance_config") && entry_list.getJSONObject("attendance_config").length() != 0) {
                                                val attendance_config = entry_list.getJSONObject("attendance_config")
                                                val inTime = if (attendance_config.has("in_time")) attendance_config.getString("in_time") else ""
                                                val outTime = if (attendance_config.has("out_time")) attendance_config.getString("out_time") else ""
                                                // Kept in the field rather than a local because
                                                // scheduleInTimeNotification reads it.
                                                maxInTime = if (attendance_config.has("max_in_time")) attendance_config.getString("max_in_time") else ""
                                                val weekOffAttendance = if (attendance_config.has("week_off")) attendance_config.getString("week_off") else ""
                                                var isHolidayToday = false
                                                // A non-boolean value is swallowed and leaves false.
                                                // For attendance_allowed, that suppresses all
                                                // scheduling.
                                                try {
                                                    isHolidayToday = attendance_config.has("is_holiday_today") && attendance_config.getBoolean("is_holiday_today")
                                                } catch (exc: Exception) {
                                                }
                                                var attendance_allowed = false
                                                try {
                                                    attendance_allowed = attendance_config.has("attendance_allowed") && attendance_config.getBoolean("attendance_allowed")
                                                } catch (exc: Exception) {
                                                }

                                                // Reminder 30 minutes before the configured in-time
                                                val timeIn = inTime.split(":".toRegex()).toTypedArray()
                                                // Expects "HH:mm". For "09:30", inHours is 9 and
                                                // inMinutes is 30, and the reminder lands at 09:00
                                                // today. A non-numeric part throws
                                                // NumberFormatException, handled by the catch below.
                                                val inHours = timeIn[0].toInt()
                                                val inMinutes = timeIn[1].toInt()
                                                val calendarInTime = Calendar.getInstance()
                                                calendarInTime[Calendar.HOUR_OF_DAY] = inHours
                                                calendarInTime[Calendar.MINUTE] = inMinutes
                                                calendarInTime.set(Calendar.SECOND, 0)
                                                // Calendar.add carries into the date, so an in-time
                                                // of "00:10" gives a reminder at 23:40 on the
                                                // previous day.
                                                calendarInTime.add(Calendar.MINUTE, -30)
                                                // Reminder 10 minutes before the configured out-time
                                                val imeOut = outTime.split(":".toRegex()).toTypedArray()
                                                val outHours = imeOut[0].toInt()
                                                val outMinutes = imeOut[1].toInt()
                                                val calendarOutTime = Calendar.getInstance()
                                                calendarOutTime[Calendar.HOUR_OF_DAY] = outHours
                                                calendarOutTime[Calendar.MINUTE] = outMinutes
                                                calendarOutTime.set(Calendar.SECOND, 0)
                                                // Example: out_time "18:00" gives a reminder at
                                                // 17:50 today.
                                                calendarOutTime.add(Calendar.MINUTE, -10)
                                                // The full weekday name is formatted in the default
                                                // locale, such as "Monday", and must match the
                                                // week-off list entries exactly.
                                                val currentDay: String = SimpleDateFormat("EEEE").format(Date())
                                                var contains = false
                                                try {
                                                    if (weekOffAttendance.length > 0) {
                                                        // The week_off value is mapped through the "weeks"
                                                        // lookup and split on commas. Any failure is only
                                                        // printed and leaves contains false, so the day
                                                        // counts as a working day.
                                                        val weekoff: Any = Utils.GetMultiSelectValueBasedOnKey(context, "weeks", weekOffAttendance, "")!!
                                                        val weekOffList: MutableList<String> = Utils.ConvertStringToList(weekoff.toString(), ",")!!
                                                        contains = weekOffList.contains(currentDay)
                                                    }
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                                // Reminders are set only on an allowed, non-holiday,
                                                // non-week-off day. Each one is set only if its
                                                // punch time has not been stored yet.
                                                if (attendance_allowed && !isHolidayToday && !contains) {
                                                    val timeFound = myPreference!!.getData("in_time")
                                                    if (timeFound.length == 0) {
                                                        scheduleInTimeNotification(context, inTime, calendarInTime.timeInMillis)
                                                    }
                                                    val outTimeFound = myPreference!!.getData("out_time")
                                                    if (outTimeFound.length == 0) {
                                                        scheduleOutTimeNotification(context, outTime, calendarOutTime.timeInMillis)
                                                    }
                                                }
                                            }
                                            // This runs even without attendance_config. Once
                                            // in_time is recorded, it sets the reminder flag and
                                            // removes any shown clock-in notification by its id.
                                            val timeFound2 = myPreference!!.getData("in_time")
                                            if (timeFound2.length > 0) {
                                                myPreference!!.saveBooleanData("ATTENDANCE_REMINDER_IN", true)
                                                val notificationManager = context
                                                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                                notificationManager.cancel(Constant.KEY_ATTENDANCE_IN)
                                            }
                                            // The same handling applies to clock-out: a stored
                                            // out_time sets ATTENDANCE_REMINDER_OUT and cancels
                                            // the KEY_ATTENDANCE_OUT notification.
                                            val outTimeFound2 = myPreference!!.getData("out_time")
                                            if (outTimeFound2.length > 0) {
                                                myPreference!!.saveBooleanData("ATTENDANCE_REMINDER_OUT", true)
                                                val notificationManager = context
                                                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                                notificationManager.cancel(Constant.KEY_ATTENDANCE_OUT)
                                            }
                                        }
                                    }
                                } else {
                                    // A non-200 status logs the whole response object under the
                                    // usual SaveUser event name.
                                    lat_save_user.put("Error-200-status-code", getResponse)
                                    UniversalSingletons.intercomEventCall(context, "Lat-App-SaveUser", lat_save_user)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                // JSON parse failures and time-format failures both end here with
                                // an error event, and nothing further is scheduled.
                                lat_save_user.put("Response_Catch", e.message!!)
                                UniversalSingletons.intercomEventCall(context, "Lat-App-SaveUser-Error-catch", lat_save_user)
                            } catch (e: NumberFormatException) {
                                e.printStackTrace()
                                lat_save_user.put("Response_Catch", e.message ?: "")
                                UniversalSingletons.intercomEventCall(context, "Lat-App-SaveUser-Error-catch", lat_save_user)
                            }
                        }
                    }
                }

                // On a network or server failure, the error is only logged; previously set alarms
                // stay as they were.
                override fun onError(message: String) {
                    lat_save_user.put("Error", message)
                    UniversalSingletons.intercomEventCall(context, "Lat-SaveUser-Error", lat_save_user)
                }
            })
        }
    }

    /**
     * Sets two alarms under request code KEY_ATTENDANCE_IN: one broadcasts the reminder
     * notification at calendarInTime, and a later one broadcasts the clear receiver. Their intents
     * target different classes, so neither PendingIntent replaces the other.
     */
    fun scheduleInTimeNotification(context: Context, inTime: String, calendarInTime: Long) {
        // This must come first, because it assigns the notification field that the next lines
        // attach as an extra.
        scheduleNotification(context, "In")
        val notificationIntent = Intent(context, NotificationRemainder.AttendanceInTimeNotification::class.java)
        notificationIntent.putExtra(NotificationRemainder.NOTIFICATION, notification)
        val contentIntent = PendingIntent.getBroadcast(context,
                Constant.KEY_ATTENDANCE_IN, notificationIntent, flag)
        UniversalSingletons.checkAlarmSchedulePermission(context, AlarmManager.RTC_WAKEUP, calendarInTime, contentIntent)

        //IN-TIME
        val calendarMissedInTime = Calendar.getInstance()
        // Starting from the reminder timestamp keeps its date, and only hour and minute are
        // replaced. Example: a reminder at 09:00 with max_in_time "10:15" gives a clear alarm at
        // 10:15. With no max_in_time and in-time "09:30", it gives 10:00.
        calendarMissedInTime.timeInMillis = calendarInTime
        if (maxInTime.length > 0) {
            val maxTime = maxInTime.split(":".toRegex()).toTypedArray()
            val hours = maxTime[0].toInt()
            val minutes = maxTime[1].toInt()
            calendarMissedInTime[Calendar.HOUR_OF_DAY] = hours
            calendarMissedInTime[Calendar.MINUTE] = minutes
            calendarMissedInTime.set(Calendar.SECOND, 0)
        } else {
            val timeIn = inTime.split(":".toRegex()).toTypedArray()
            val inHours = timeIn[0].toInt()
            val inMinutes = timeIn[1].toInt()
            calendarMissedInTime[Calendar.HOUR_OF_DAY] = inHours
            calendarMissedInTime[Calendar.MINUTE] = inMinutes
            calendarMissedInTime.set(Calendar.SECOND, 0)
            calendarMissedInTime.add(Calendar.MINUTE, 30)
        }
        val clearIntent2 = Intent(context, NotificationRemainder.ClearAttendanceClockInNotification::class.java)
        val clearInTime = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_IN, clearIntent2, flag)
        UniversalSingletons.checkAlarmSchedulePermission(context, AlarmManager.RTC_WAKEUP, calendarMissedInTime.timeInMillis, clearInTime)
    }

    /**
     * This mirrors the clock-in scheduler for clock-out, under request code KEY_ATTENDANCE_OUT,
     * with the reminder at calendarOutTime.
     */
    internal fun scheduleOutTimeNotification(context: Context, outTime: String, calendarOutTime: Long) {
        scheduleNotification(context, "Out")
        val notificationIntent = Intent(context, NotificationRemainder.AttendanceOutTimeNotification::class.java)
        notificationIntent.putExtra(NotificationRemainder.NOTIFICATION, notification)
        val contentIntent = PendingIntent.getBroadcast(context,
                Constant.KEY_ATTENDANCE_OUT, notificationIntent, flag)
        UniversalSingletons.checkAlarmSchedulePermission(context, AlarmManager.RTC_WAKEUP, calendarOutTime, contentIntent)

        //Missed Out time clear
        val calendarMissedOutTime = Calendar.getInstance()
        // The clear alarm is at out-time plus 30 minutes on the reminder's date. Example: out_time
        // "18:00" gives a reminder at 17:50 and a clear at 18:30.
        calendarMissedOutTime.timeInMillis = calendarOutTime
        val timeout = outTime.split(":".toRegex()).toTypedArray()
        val outHours = timeout[0].toInt()
        val outMinutes = timeout[1].toInt()
        calendarMissedOutTime[Calendar.HOUR_OF_DAY] = outHours
        calendarMissedOutTime[Calendar.MINUTE] = outMinutes
        calendarMissedOutTime.set(Calendar.SECOND, 0)
        calendarMissedOutTime.add(Calendar.MINUTE, 30)
        val clearIntent2 = Intent(context, NotificationRemainder.ClearCheckoutNotification::class.java)
        val clearOutTime = PendingIntent.getBroadcast(context, Constant.KEY_ATTENDANCE_OUT, clearIntent2, flag)
        UniversalSingletons.checkAlarmSchedulePermission(context, AlarmManager.RTC_WAKEUP, calendarMissedOutTime.timeInMillis, clearOutTime)
    }

    /**
     * Builds an ongoing high-priority notification into the notification field. With an empty
     * token it builds nothing, and the field keeps its earlier value or stays unset.
     */
    private fun scheduleNotification(context: Context, attendanceType: String) {
        if (token != "") {
            val mNotification = NotificationCompat.Builder(context, "Don't forgot to mark your attendance")
            val notificationManager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            var name = ""
            // A first name alone gives "Hey Ann", a last name alone gives "Hey Lee", and both give
            // "Hey Ann Lee". With neither, name is " there", so the title reads "Hey  there" with
            // two spaces.
            if (firstName != "" && lastName == "") name = firstName else if (lastName != "" && firstName == "") name = lastName else if (firstName != "") name = "$firstName $lastName" else name = " there"
            var attendanceTypeText = context.getString(R.string.notification_title_clockin)
            if (attendanceType == "Out") attendanceTypeText = context.getString(R.string.notification_title_clockout)
            val notificationIntent = Intent(context, MainActivity::class.java)
            notificationIntent.putExtra("attendance_remainder", "yes")
            notificationIntent.putExtra("attendance_type", attendanceType)
            // In and Out use separate request codes, so each notification keeps its own
            // attendance_type extra under FLAG_UPDATE_CURRENT.
            val contentIntent = PendingIntent.getActivity(context, if (attendanceType == "Out") Constant.KEY_ATTENDANCE_OUT else Constant.KEY_ATTENDANCE_IN, notificationIntent, flag)
            // Takes the first entry of each resource array for the icon and color, falling back to
            // the launcher icon and white. Both arrays are recycled after the build.
            val img = context.resources.obtainTypedArray(R.array.app_logo_id)
            val colorImg = context.resources.obtainTypedArray(R.array.app_logo_color)
            // setOngoing(true) keeps the notification from being swiped away, so it stays until
            // cancelled by id, as saveUserDetails does once a punch time is stored.
            mNotification.setContentTitle("Hey $name").setContentText(attendanceTypeText)
                    .setContentIntent(contentIntent).setSmallIcon(img.getResourceId(0, R.mipmap.ic_launcher))
                    .setColor(ContextCompat.getColor(context, colorImg.getResourceId(0, R.color.white))).setOngoing(true).setShowWhen(false).setDefaults(Notification.DEFAULT_ALL)
            // On API 26 and later, the channel is created with the same id the builder uses.
            // Re-creating an existing channel does not change its importance, lights or vibration
            // settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel = NotificationChannel("Don't forgot to mark your attendance", "Attendance Notification", importance)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                notificationChannel.enableVibration(true)
                notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                mNotification.setChannelId("Don't forgot to mark your attendance")
                notificationManager.createNotificationChannel(notificationChannel)
            }
            // Built here and read immediately by the calling scheduler, which passes it to the
            // alarm broadcast as the NOTIFICATION extra.
            notification = mNotification.build()
            img.recycle()
            colorImg.recycle()
        }
    }
}
