/*
 * Runs the clock-in/clock-out screen, where each mark is backed by a camera selfie and an optional
 * comment. A tap on the button, or a pending "In"/"Out" flag, passes the authorisation,
 * already-marked and network checks, then the camera permission check, then a full-size capture
 * into a file. The capture is compressed and shown in a prompt dialog, and on submit the image is
 * sent as base64 through AttendanceMark. A successful response flips between "in" and "out" and
 * writes "id", "attendance_status", "in_time" and "out_time" to MySharedPreference. upDateUI reads
 * these back to drive the button label, the time labels and the running Chronometer. If the server
 * asks for a forced mark, the saved base64, description and fileName fields are sent again with
 * force_mark set.
 */
package com.valneza.telecaller.attendance

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.MenuCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.valneza.telecaller.APIServices.AttendanceMark
import com.valneza.telecaller.APIServices.NoteAttachment
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.custom.AlertDialogCustom
import com.valneza.telecaller.custom.AskPermission
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.APIErrorHandling
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.scopeStorage.AndroidDataStorage
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.sqlitedb.DBDynamicForm
import com.valneza.telecaller.util.Utility
import com.valneza.telecaller.util.Utils
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity is cast to AppCompatActivity for the title and to MenuHost for the menu, and
 * after a successful mark to MainActivity inside a try block.
 */
class AttendanceHome : Fragment() {
    private lateinit var myPreference: MySharedPreference
    private lateinit var askPermission: AskPermission
    private lateinit var txtClockInout: TextView
    private lateinit var llClockInout: LinearLayout
    private lateinit var chronometerTimer: Chronometer
    private lateinit var txtClockIn: TextView
    private lateinit var txtClockOut: TextView
    private lateinit var txtLabelCounter: TextView
    /**
     * Sent as "1" or "0" in the force_mark field. It is set to true only by the confirmation
     * dialog, and reset to false after a success or after a plain warning from the server.
     */
    internal var forceMark: Boolean = false
    /**
     * Falls back to "Attendance" when the argument is missing or empty. It is used only as the key
     * for looking up the display label.
     */
    private var moduleName: String? = "Attendance"
    private var moduleNameLabel:String = "Attendance"
    /**
     * Server id of the current attendance record, copied from the "id" preference. It is sent as
     * "id" once clockStatus is non-empty, and it must be non-empty for the Chronometer to run
     * live.
     */
    private var clockInId: String = "";
    /**
     * Copy of the "attendance_status" preference: "in", "out" or empty. It decides whether the
     * next submission is a clock-in or a clock-out, sets the prompt title, and is passed to
     * createImageForAttendanceInAndroidData when the photo file is made.
     */
    private var clockStatus: String = ""
    private lateinit var storageActions: AndroidDataStorage
    /**
     * Set from the "Attendance_Flag" argument in onCreate, but upDateUI overwrites it from the
     * "is_click_from_attendance" preference before onCreateView checks it. Only "In" or "Out"
     * starts an immediate mark.
     */
    private lateinit var attendanceFlag: String
    /**
     * Holds the encoded selfie from the last Submit. It stays in memory so that a forced
     * re-submission sends the same image without encoding it again.
     */
    private var base64: String = ""
    /**
     * Kept as fields, not only as arguments, so that ForceMarkDialogListener can re-send the same
     * comment and file name.
     */
    internal var description: String = ""
    internal var fileName: String = ""
    /**
     * Receives the camera result. It must exist before launch is called in
     * dispatchTakePictureIntent.
     */
    private lateinit var cameraActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var dbDynamicForm: DBDynamicForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every singleton and storage helper is fetched only while the fragment is attached to an
        // activity.
        activity?.let{
            myPreference = MySharedPreference.getInstance(it)!!
            askPermission = AskPermission.getInstance()!!
            dbDynamicForm = DBDynamicForm.getInstance(it)

            storageActions = AndroidDataStorage().getInstance(requireActivity())
            // Applies the theme resource id stored under "Theme" to the host activity.
            requireActivity().setTheme(myPreference.getDataInt("Theme"))
        }
        arguments?.let {
            moduleName = requireArguments().getString("module_name")
            // getString returns a nullable value, and Kotlin's toString on null gives the text
            // "null". A missing argument therefore never matches "In" or "Out".
            attendanceFlag = requireArguments().getString("Attendance_Flag").toString()
            if(moduleName.isNullOrEmpty()){
                moduleName = "Attendance"
            }
        }

        // Looks up the singular display label of the module in DBDynamicForm. The label is then
        // used as the prefix of the action bar title.
        moduleNameLabel = dbDynamicForm.getModuleName(moduleName, "module_singular", "module_name")

        activity?.let {
            (it as AppCompatActivity).supportActionBar?.title = moduleNameLabel + " Home"
        }
        // The Activity Result API requires registration before the fragment reaches STARTED, which
        // is why this happens in onCreate. Cancelled or failed captures are ignored, so no
        // progress dialog appears.
        cameraActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // This progress dialog stays on screen until attachCameraImage or getAttendancePOP
                // dismisses it.
                AlertDialogCustom.showProgressDialog(activity, "Please wait..", false)
                attachCameraImage(result.data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_attendance_home, container, false)
        // FLAG_SECURE blocks screenshots and display on non-secure screens for the whole window
        // while this preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity?.let { requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE) }
        }
        // The title is set again here because the view can be recreated, for example on return
        // from the back stack, without onCreate running.
        activity?.let {
            (it as AppCompatActivity).supportActionBar?.title = moduleNameLabel + " Home"
        }
        txtClockInout = rootView.findViewById(R.id.txt_clock_inout)
        chronometerTimer = rootView.findViewById(R.id.chronometer_timer)
        Utils.generalizeFont(chronometerTimer, activity)
        llClockInout = rootView.findViewById(R.id.ll_clock_inout)
        txtClockOut = rootView.findViewById(R.id.txt_clockout)
        txtClockIn = rootView.findViewById(R.id.txt_clockin)
        txtLabelCounter = rootView.findViewById(R.id.txt_label_counter)
        // upDateUI fills clockInId, clockStatus and attendanceFlag from preferences. The flag
        // check below therefore sees the stored preference value.
        upDateUI()
        // an In/Out flag marks the attendance right away
        if (attendanceFlag == "In" || attendanceFlag == "Out") run markFromFlag@{
            // Clearing both the field and the preference makes the flag act once. Later
            // recreations or resumes do not mark again.
            attendanceFlag = ""
            myPreference.saveData("is_click_from_attendance","")
            activity?.let {
                // Users without the "attendance_allowed" permission get a warning, and nothing
                // else runs.
                if (!myPreference.getBooleanData("attendance_allowed")) {
                    AlertDialogCustom.showDialog(
                        it, requireActivity().resources.getString(R.string.alert),
                        requireActivity().resources.getString(R.string.not_authorized_to_mark), "MESSAGE_WARNING_TYPE")
                    return@markFromFlag
                }
            }
            activity?.let {
                // A non-empty out_time with status "out" means both ends of the record are already
                // set, so a second mark is refused. The getData result must be non-null here.
                val outTime: String = myPreference.getData("out_time")!!
                if (outTime.isNotEmpty()) {
                    if (myPreference.getData("attendance_status") == "out") {
                        AlertDialogCustom.showDialog(
                            it, requireActivity().resources.getString(R.string.alert),
                            requireActivity().resources.getString(R.string.already_mark), "MESSAGE_WARNING_TYPE")
                        return@markFromFlag
                    }
                }
            }

            activity?.let {
                // The camera is only opened when a network is available, since the mark is sent
                // online straight after capture.
                if (Utils.isNetworkAvailable(it)) {
                    checkPermissionsOnClick()
                } else {
                    AlertDialogCustom.showDialog(
                        it, requireActivity().resources.getString(R.string.no_internet_title),
                        requireActivity().resources.getString(R.string.no_internet_desc),
                        "MESSAGE_ERROR_TYPE")
                }
            }
        }

        // Applies the same guards as the flag path, except that the already-marked test uses the
        // in-memory clockStatus, which changes after each successful mark.
        llClockInout.setOnClickListener {
            activity?.let {
                if (!myPreference.getBooleanData("attendance_allowed")) {
                    AlertDialogCustom.showDialog(
                        it, requireActivity().resources.getString(R.string.alert),
                        requireActivity().resources.getString(R.string.not_authorized_to_mark), "MESSAGE_WARNING_TYPE")
                    return@setOnClickListener
                }
            }
            activity?.let {
                val outTime: String = myPreference.getData("out_time")!!
                if (outTime.isNotEmpty() && clockStatus == "out") {
                    AlertDialogCustom.showDialog(
                        it, requireActivity().resources.getString(R.string.alert),
                        requireActivity().resources.getString(R.string.already_mark), "MESSAGE_WARNING_TYPE")
                    return@setOnClickListener
                }
            }

            // After a 100 ms delay, it checks the network, plays the "in" sound, runs the zoom
            // animation and starts the permission and camera flow.
            Handler(Looper.getMainLooper()).postDelayed({
                activity?.let {
                    if (Utils.isNetworkAvailable(it)) {
                        MediaPlayer.create(activity, R.raw.`in`).start()
                        val paddingAnim: Animation = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in)
                        llClockInout.setAnimation(paddingAnim)
                        llClockInout.animate()
                        paddingAnim.start()
                        checkPermissionsOnClick()
                    } else {
                        AlertDialogCustom.showDialog(
                            it, requireActivity().resources.getString(R.string.no_internet_title),
                            requireActivity().resources.getString(R.string.no_internet_desc),
                            "MESSAGE_ERROR_TYPE")
                    }
                }
            }, 100)
        }
        (activity as MenuHost).addMenuProvider(object : MenuProvider {
            override fun onPrepareMenu(menu: Menu) {
                MenuCompat.setGroupDividerEnabled(menu, true)
            }

            // Inflates menu_home each time the menu is built. The provider is tied to
            // viewLifecycleOwner, so it is removed when the view is destroyed.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_home, menu)
            }

            // Returning false handles no items here, so selections pass on to other menu handlers.
            override fun onMenuItemSelected(item: MenuItem): Boolean {
                return false
            }
        }, viewLifecycleOwner)
        return rootView
    }

    /**
     * Chronometer display rule: a live count only when a record id exists and the status is "in".
     * In every other case it shows a fixed in-to-out duration.
     */
    private fun chronometerCount() {
        if (clockInId.isNotEmpty()) {
            if (myPreference.getData("attendance_status") == "in") {
                try {
                    var timeEllapsed:Int = 0
                    // An empty out time makes getConvertedTime measure from in_time up to the
                    // current moment.
                    val result: String = getConvertedTime(myPreference.getData("in_time") ?: "", "")
                    chronometerTimer.format = "%s"
                    chronometerTimer.text = result

                    // The formatted text is read back from the Chronometer and split on ":" to
                    // rebuild the elapsed milliseconds.
                    val parsedTimeArray: Array<String> = chronometerTimer.text.toString().split(":".toRegex()).toTypedArray()
                    if(parsedTimeArray.size == 2) {
                        // Handles the two-part "mm:ss" shape, for example "05:30" gives 5·60000 +
                        // 30·1000 = 330000 ms.
                        timeEllapsed = (parsedTimeArray[0].toInt() * 60 * 1000) + (parsedTimeArray[1].toInt() * 1000)
                    }else if(parsedTimeArray.size == 3) {
                        // Handles the three-part shape, for example "01:02:03" gives 3600000 +
                        // 120000 + 3000 = 3723000 ms.
                        timeEllapsed = (parsedTimeArray[0].toInt() * 60 * 60 * 1000) + (parsedTimeArray[1].toInt() * 60 * 1000) + (parsedTimeArray[2].toInt() * 1000)
                    }

                    // Moving the base back by the elapsed time makes the Chronometer continue from
                    // the real duration instead of restarting at zero.
                    chronometerTimer.base = (SystemClock.elapsedRealtime() - timeEllapsed )
                    chronometerTimer.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // When the status is not "in", it shows the total worked time between the stored
                // in and out times. Both preferences must be non-null.
                val result: String = getConvertedTime(myPreference.getData("in_time")!!, myPreference.getData("out_time")!!)
                chronometerTimer.format = "%s"
                chronometerTimer.text = result
            }

        } else {
            // With no record id, both preferences are usually empty. Parsing an empty in time
            // throws inside getConvertedTime, which then returns the default_time string.
            val result: String = getConvertedTime(myPreference.getData("in_time")!!, myPreference.getData("out_time")!!)
            chronometerTimer.text = result
            chronometerTimer.format = "%s"
        }
    }

    /**
     * Refreshes everything from preferences, so it can run at any time: once from onCreateView and
     * again on every onResume.
     */
    private fun upDateUI() {
        activity?.let {
            clockInId = myPreference.getData("id")!!
            clockStatus = myPreference.getData("attendance_status")!!
            attendanceFlag = myPreference.getData("is_click_from_attendance")!!

            val eventData = hashMapOf<String, Any>()
            eventData["clockInId"] = clockInId
            eventData["clock_Status"] = clockStatus
            eventData["CLOCK_IN_TIME"] = myPreference.getData("in_time")
            eventData["CLOCK_OUT_TIME"] = myPreference.getData("out_time")
            eventData["AttendanceFlag"] = attendanceFlag
            // Reports the current attendance state as a "Lat-Attendance" event through
            // UniversalSingletons.
            UniversalSingletons.intercomEventCall(requireActivity(), "Lat-Attendance", eventData)

          // The button offers the opposite action: "clock out" while in, otherwise "clock in" with
          // the clock-in background.
          if (clockStatus == "in") {
                txtClockInout.text = resources.getString(R.string.clock_out)
          } else {
                llClockInout.setBackgroundResource(R.drawable.circle_shape_clockin)
                txtClockInout.text = resources.getString(R.string.clock_in)
         }
            // Labels are set before the Chronometer, because updateClockInOutTextview may write
            // default_time that chronometerCount then replaces.
            upDateClockInOutTextview()
            chronometerCount()
        }
    }

    /**
     * Formats the duration between two "yyyy-MM-dd HH:mm:ss" times as "HH:mm:ss". Any exception,
     * such as an empty or badly formed inTime, leaves the default_time string.
     */
    private fun getConvertedTime(inTime: String, outTime: String): String {
        var result:String = resources.getString(R.string.default_time)

        try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // Stored times are in UTC. Both ends are parsed as UTC with the same format, so their
            // difference does not depend on the zone.
            val dateValue1: Date? = simpleDateFormat.parse(inTime)
            var difference:Long = 0
            val timeIn: Long = dateValue1?.time ?: 0
            var timeOut: Long = 0
            // An empty outTime means the record is still open, so the current system time is used
            // as the end.
            if (outTime.isNotEmpty()) {
                val dateValue2: Date? = simpleDateFormat.parse(outTime)
                timeOut = dateValue2?.time ?: 0
                difference = timeOut - timeIn
            } else {
                timeOut = Date().time
                difference = timeOut - timeIn
            }

            // Hours are not wrapped at 24. For example, 3723000 ms gives hours 1, minutes 62−60 =
            // 2 and seconds 3723−3720 = 3, so "01:02:03".
            result = java.lang.String.format(
                "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(difference),
                TimeUnit.MILLISECONDS.toMinutes(difference) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)),
                TimeUnit.MILLISECONDS.toSeconds(difference) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference))
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Guards against an empty result so the caller always gets text to show.
        if (result.isEmpty()) {
            result = resources.getString(R.string.default_time)
        }
        return result
    }

    /**
     * Fills the clock-in and clock-out labels and the caption above the counter, all from the
     * stored UTC times.
     */
    private fun upDateClockInOutTextview() {
        if (myPreference.getData("in_time")!!.isNotEmpty()) {
            txtClockIn.text = splitTimeFromDatTime(myPreference.getData("in_time")!!)
            txtLabelCounter.visibility = View.VISIBLE
        } else {
            txtClockIn.text = resources.getString(R.string.empty_clockInOut)
        }

        if (myPreference.getData("out_time")!!.isNotEmpty()) {
            txtClockOut.text = splitTimeFromDatTime(myPreference.getData("out_time")!!)
            txtLabelCounter.visibility = View.VISIBLE
        } else {
            activity?.let { txtClockOut.text = it.resources.getString(R.string.empty_clockInOut) }
        }

        // With no times stored, the counter shows default_time and its caption is hidden.
        if (myPreference.getData("in_time")!!.isEmpty() && myPreference.getData("out_time")!!.isEmpty()) {
            chronometerTimer.format = "%s"
            activity?.let { chronometerTimer.text = it.resources.getString(R.string.default_time) }
            txtLabelCounter.visibility = View.GONE
        }

        //setting text on Counter label before counter
        val inTime = myPreference.getData("in_time")
        var splitAttDate: String?
        if (inTime != null && inTime.isNotEmpty()) {
            // Converts the UTC in time to a "yyyy-MM-dd" date in the LOGIN_TIMEZONE zone through
            // Utility.getDateTime.
            splitAttDate = Utility.getDateTime(activity,
                inTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
                "UTC", "LOGIN_TIMEZONE", "")
            try {
                // Today's date is formatted and parsed again, so its time part is midnight and it
                // can be compared with attendanceDate using equals.
                val currentDate: Date? = SimpleDateFormat("yyyy-MM-dd").parse(
                    SimpleDateFormat("yyyy-MM-dd").format(Date().time))
                val attendanceDate = SimpleDateFormat("yyyy-MM-dd").parse(splitAttDate)
                if (activity != null && currentDate != null) {
                    // A clock-in from today gets the "today's working hours" caption. An older one
                    // is prefixed with its date in CRM_DATE_FORMAT.
                    if (currentDate == attendanceDate) {
                        txtLabelCounter.text = requireActivity().resources.getString(R.string.today_s_working_hours)
                    } else {
                        splitAttDate = Utility.getDate(activity, splitAttDate,
                            "yyyy-MM-dd", "CRM_DATE_FORMAT")
                        txtLabelCounter.text = splitAttDate + " " +
                                requireActivity().resources.getString(R.string.working_hours)
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any parse failure leaves the caption unchanged.
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns only the time part of a stored UTC timestamp, shown in the login time zone using the
     * user's TIME_FORMAT preference.
     */
    private fun splitTimeFromDatTime(datetime: String): String {
        var splitTime = ""
        try {
            val simpleDateFormat = SimpleDateFormat(myPreference.getData("TIME_FORMAT"))
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val splitFormat =
                SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"))

            // A null parse result would leave cal1 at the current time. A bad string normally
            // throws ParseException, which is handled below.
            val checkTime = sdf.parse(datetime)
            val cal1: Calendar = Calendar.getInstance()
            if (checkTime != null) {
                cal1.time = checkTime
            }
            // Formats the moment as CRM_DATETIME_FORMAT text in the LOGIN_TIMEZONE zone.
            val finalDate =  Utility.getDateTime(activity, sdf.format(cal1.time),
                    "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "")

            // Parsing with DATE_FORMAT plus TIME_FORMAT assumes that CRM_DATETIME_FORMAT produces
            // the same pattern. If it does not, a ParseException reaches the catch block.
            val myDate: Date? = splitFormat.parse(finalDate)

            if (myDate != null) {
                cal1.time = myDate
            }
            splitTime = simpleDateFormat.format(cal1.time)
        } catch (e: ParseException) {
            e.printStackTrace()
            // Only ParseException is caught. On a parse failure the label shows the empty
            // clock-in/out placeholder.
            splitTime = resources.getString(R.string.empty_clockInOut)
        }
        return splitTime
    }

    /**
     * Re-reads the state each time the screen comes back, for example after the camera app closes.
     */
    override fun onResume() {
        super.onResume()
        upDateUI()
    }

    /**
     * Entry point of the capture flow. It runs again from permissionAsk once the CAMERA permission
     * is granted.
     */
    private fun checkPermissionsOnClick() {
        activity?.let {
            if (askPermission.CheckPermission(context, Constant.PERMISSION_CAMERA)) {
                try{
                    dispatchTakePictureIntent()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ToastMsgCustom.ShowErrorMsg(it, "Camera application not found..")
                }
            } else {
                permissionAsk()
            }
        }
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // putExtra replaces values under the same key. Below API 26 the final CAMERA_FACING is
        // BACK. From API 26 it ends as FRONT, along with USE_FRONT_CAMERA true.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
        } else {
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
            takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
            takePictureIntent.putExtra(
                "android.intent.extras.CAMERA_FACING",
                android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
            )
        }


        activity?.let {
            // The camera writes the full-size image to this file. Its creation depends on the
            // current clockStatus.
            val photoFile: File = storageActions.createImageForAttendanceInAndroidData(requireActivity(), clockStatus)
            // If the file path is empty, the camera is not launched and no result ever arrives.
            if (photoFile.toString() != "") {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                val photoURI: Uri? = FileProvider.getUriForFile(requireActivity(),
                    "com.valneza.telecaller.provider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                cameraActivityResultLauncher.launch(takePictureIntent)
            }
        }
    }

    // Re-submits the attendance with force_mark once the user confirms.
    internal inner class ForceMarkDialogListener : AlertDialogCustom.AlertDialogClickListener {
        /**
         * Runs after the user accepts the server's confirmation. It sends the stored description
         * and fileName, and the last base64, with force_mark "1".
         */
        override fun positiveClickListener() {
            forceMark = true
            attendanceMarkEntry(description, fileName)
        }

        /**
         * Declining leaves forceMark false and sends nothing.
         */
        override fun negativeClickListener() {}
    }

    /**
     * Builds the request body and sends it. Any open dialog is first replaced by a progress
     * dialog, which the response handlers dismiss.
     */
    internal fun attendanceMarkEntry(description: String, filename: String) {
        AlertDialogCustom.dismissDialog(activity)
        AlertDialogCustom.showProgressDialog(activity, "Marking Attendance..", false)
        val nameValueList = linkedMapOf<String, Any>()

        nameValueList["name"] = myPreference.getData("LOGIN_FULL_NAME")!!
        nameValueList["assigned_user_id"] = myPreference.getData("LOGIN_USER_ID")!!

        val intercomEventData = hashMapOf<String, Any>()
        // An empty clockStatus means no record exists yet, so an empty id asks the server to
        // create one. Otherwise clockInId names the record to close or update.
        if (clockStatus.isEmpty()) {
            nameValueList["id"] = ""
            intercomEventData["id"] = ""
        } else {
            nameValueList["id"] = clockInId
            intercomEventData["id"] = clockInId
        }

        // The attachment label is "CLOCKINOUT " followed by the user's full name.
        nameValueList["attachment_name"] = "CLOCKINOUT " + myPreference.getData("LOGIN_FULL_NAME")
        nameValueList["comment"] = description

        if (!forceMark) {
            nameValueList["force_mark"] = "0"
            intercomEventData["force_mark"] = "0"
        } else {
            nameValueList["force_mark"] = "1"
            intercomEventData["force_mark"] = "1"
        }

        // A list with one element that holds the base64 field from the last Submit, not a value
        // passed in.
        val fileArray = ArrayList<Any>()
        val obj = hashMapOf<String,String>()
        obj["base64_string"] = base64
        obj["filename"] = filename
        fileArray.add(obj)
        nameValueList["filename"] = fileArray

        // Sends a "Lat-Attendance-mark" event with the id and force_mark values.
        UniversalSingletons.intercomEventCall(requireActivity(), "Lat-Attendance-mark", intercomEventData)
        activity?.let{
            httpRequest(nameValueList)
        }
    }

    /**
     * Sends the body through AttendanceMark. Both callbacks switch to the UI thread and do nothing
     * once the fragment is detached.
     */
    private fun httpRequest(nameValueList: LinkedHashMap<String, Any>) {
        activity?.let {
                // A single event map for the whole request. Keys added by either callback go into
                // the error or success event sent afterwards.
                val eventData = hashMapOf<String, Any>()
                val AttendanceMark = AttendanceMark(requireActivity()).getInstance()
                AttendanceMark.markAttendance(it, nameValueList, object : AttendanceMark.VolleyResponseListener {
                    // On a transport error the progress dialog is closed, APIErrorHandling shows
                    // the error, and a "Lat-Attendance-Error" event is sent.
                    override fun onError(error: String) {
                        activity?.runOnUiThread {
                            if (activity != null) {
                                AlertDialogCustom.dismissDialog(activity)
                                APIErrorHandling.displayHttpErrorHandling(activity, error)
                            }

                            eventData["Error"] = error
                            UniversalSingletons.intercomEventCall(requireActivity(), "Lat-Attendance-Error", eventData)
                        }
                    }

                    override fun onResponse(response: String) {
                        activity?.runOnUiThread {
                            // An empty body or the text "null" counts as an empty response.
                            if (response.isNotEmpty() && response != "null") {
                                try {
                                    val jsonObject = JSONObject(response)
                                    // JSONObject's get returns an Integer for a numeric value, so
                                    // this matches only a numeric 200. A string "200" goes to the
                                    // non-200 branch.
                                    if (jsonObject["status"] == 200) {
                                        // Even with status 200, an "error_message" key means the
                                        // mark was not accepted.
                                        if (jsonObject.has("error_message")) {
                                            eventData["error_message"] = jsonObject["error_message"]
                                            UniversalSingletons.intercomEventCall(requireActivity(),
                                                "Lat-Attendance-Error", eventData)

                                            AlertDialogCustom.dismissDialog(activity)
                                            // force_mark true means the server will accept the
                                            // mark if it is confirmed, so a Yes/No dialog with
                                            // ForceMarkDialogListener is shown.
                                            if (jsonObject.has("force_mark") &&
                                                jsonObject.getBoolean("force_mark")
                                            ) {
                                                activity?.let { it1 ->
                                                    AlertDialogCustom.showInformationDialog(it1,
                                                        it.resources.getString(R.string.yes),
                                                        it.resources.getString(R.string.no),
                                                        it.resources.getString(R.string.confirmation),
                                                        jsonObject.getString("error_message"), true,
                                                        ForceMarkDialogListener())
                                                }
                                            } else if (activity != null) {
                                                // Any other error message is shown as a warning, and
                                                // the force flag is cleared for the next attempt.
                                                forceMark = false
                                                AlertDialogCustom.showDialog(activity,
                                                    it.resources.getString(R.string.warning),
                                                    jsonObject.getString("error_message"),
                                                    "MESSAGE_WARNING_TYPE")
                                            }
                                        } else {
                                            // A missing "id" is saved as an empty string, which
                                            // stops the live Chronometer on the next refresh.
                                            clockInId = if (jsonObject.has("id")) {
                                                jsonObject.getString("id")
                                            } else ""

                                            myPreference.saveData("id", clockInId)
                                            forceMark = false
                                            eventData["Clock_in_id"] = clockInId
                                            // The old clockStatus decides the direction. "in"
                                            // becomes "out" and stops the Chronometer. Anything
                                            // else becomes "in" and sets the matching reminder
                                            // flag.
                                            if (clockStatus == "in") {
                                                myPreference.saveData("attendance_status", "out")
                                                myPreference.saveBooleanData("ATTENDANCE_REMINDER_OUT", true)
                                                chronometerTimer.stop()
                                                clockStatus = "out"
                                                activity?.let { it1 ->
                                                    ToastMsgCustom.ShowSuccessMsg(it1, it.resources.getString(R.string.clock_out_successful))
                                                }
                                                eventData["Attendance-OUT"] = "Successful"
                                            } else {
                                                myPreference.saveData("attendance_status", "in")
                                                myPreference.saveBooleanData("ATTENDANCE_REMINDER_IN", true)
                                                clockStatus = "in"
                                                // A new clock-in starts the Chronometer from zero at
                                                // this moment.
                                                chronometerTimer.base = SystemClock.elapsedRealtime()
                                                chronometerTimer.start()
                                                activity?.let {it1->
                                                    ToastMsgCustom.ShowSuccessMsg(it1, it.resources.getString(R.string.clock_in_successful))
                                                }
                                                eventData["Attendance-IN"] = "Successful"
                                            }
                                            flipAnimation()
                                            // The JSON must contain "entry_list". If it is
                                            // missing, a JSONException leads to the catch_error
                                            // dialog, while the status saved above remains.
                                            val innerJSONObject: JSONObject = jsonObject.getJSONObject("entry_list")

                                            // Missing in_time or out_time keys are stored as empty
                                            // strings.
                                            myPreference.saveData("in_time",
                            if (innerJSONObject.has("in_time")) {
                            innerJSONObject.getString("in_time")
                            } else "")

                            myPreference.saveData("out_time",
                                if (innerJSONObject.has("out_time")) {
                                    innerJSONObject.getString("out_time")
                                } else "")

                                            // Refreshes the time labels and the caption from the
                                            // values just saved.
                                            upDateClockInOutTextview()
                                            AlertDialogCustom.dismissDialog(activity)
                                            try {
                                                // Cancels the pending reminder notification for the
                                                // action just taken: the OUT notification after
                                                // clocking out, the IN notification after clocking
                                                // in.
                                                val notificationManager = it.getSystemService(AppCompatActivity.NOTIFICATION_SERVICE) as NotificationManager
                                                if (clockStatus == "out") {
                                                    notificationManager.cancel(Constant.KEY_ATTENDANCE_OUT)
                                                } else{
                                                    notificationManager.cancel(Constant.KEY_ATTENDANCE_IN)
                                                }
                                                (activity as MainActivity).onResume()
                                            } catch (e: java.lang.Exception) {
                                                e.printStackTrace()
                                            }
                                            UniversalSingletons.intercomEventCall(requireActivity(),
                                                "Lat-Attendance-Success", eventData)
                                        }
                                    } else if (activity != null) {
                                        // A non-200 status is passed to APIErrorHandling, and the
                                        // whole response is logged in the error event.
                                        AlertDialogCustom.dismissDialog(activity)
                                        APIErrorHandling.handleAPIResponseWithout200StatusCode(activity as Context?, jsonObject)

                                        eventData["Error-200-status-code"] = jsonObject
                                        UniversalSingletons.intercomEventCall(requireActivity(), "Lat-Attendance-Error", eventData)
                                    }
                                } catch (e: JSONException) {
                                    // A body that is not valid JSON, or is missing a required key,
                                    // gets a generic error dialog.
                                    e.printStackTrace()

                                    if (activity != null) {
                                        AlertDialogCustom.dismissDialog(activity)
                                        AlertDialogCustom.showDialog(activity,
                                            it.resources.getString(R.string.error),
                                            it.resources.getString(R.string.catch_error),
                                            "MESSAGE_ERROR_TYPE")

                                        eventData["Response_Catch"] = e.message ?: ""
                                        UniversalSingletons.intercomEventCall(requireActivity(), "Lat-Attendance-Error", eventData)
                                    }
                                }
                            } else if (activity != null) {
                                // An empty body gets the empty_response error dialog.
                                AlertDialogCustom.dismissDialog(activity)
                                AlertDialogCustom.showDialog(activity,
                                    it.resources.getString(R.string.error),
                                    it.resources.getString(R.string.empty_response),
                                    "MESSAGE_ERROR_TYPE")
                            }
                        }
                    }
                })
        }
    }
    // Function to initiate the animation
    private fun flipAnimation() {
        activity?.let {
            // Sets the label after clockStatus has already flipped, so it shows the next available
            // action.
            if (clockStatus == "in") {
                    txtClockInout.text = it.resources.getString(R.string.clock_out)
            } else {
                    txtClockInout.text = it.resources.getString(R.string.clock_in)
            }

            val paddingAnim: Animation = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in)
            llClockInout.setAnimation(paddingAnim)
            llClockInout.animate()
            paddingAnim.start()
        }
    }

    /**
     * Requests CAMERA through AskPermission using the activity's result registry. If every
     * permission is granted, the capture flow restarts.
     */
    private fun permissionAsk() {
        askPermission!!.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA),
            requireActivity().activityResultRegistry) { result ->
            if (!result.containsValue(false)) {
                checkPermissionsOnClick()
            } else {
                // If any permission is denied, the result map is passed to the rationale helper
                // instead.
                Utils.getArrayForRationalPermissionsCheck(activity, result)
            }
        }
    }

    /**
     * Compresses the captured image and opens the attendance prompt for it.
     */
    private fun attachCameraImage(data: Intent?) {
        var capturedImagePath = "";
        var imageUri: Uri?
        if(data?.extras != null && data.hasExtra("capturedImagePath")) {
            // The camera app may return the path as an extra. Otherwise the path that
            // storageActions kept when it created the photo file is used.
            capturedImagePath = "${data.extras!!.getString("capturedImagePath")}"
        }else{
            capturedImagePath = storageActions.returnCapturedImagePath()
        }
        // No path means there is no image to attach, so the progress dialog is replaced by an
        // error.
        if (activity == null || capturedImagePath == "") {
            AlertDialogCustom.dismissDialog(activity)
            AlertDialogCustom.showDialog(requireActivity(),
                    getString(R.string.error),
                    "Captured Image not found.", "MESSAGE_ERROR_TYPE")
        }else{
            imageUri = Uri.parse(capturedImagePath)
            // A URI with no path ends the flow here without showing the prompt.
            if (imageUri == null || imageUri.path == null || imageUri.path == "") {
                return
            }

            var file: File?
            file = File(imageUri.path!!)

            // compress image.
            NoteAttachment().getInstance(requireActivity())
                .compressImageOrSignature(requireActivity(), file.path, file.name)

            // A content URI for the compressed file is used for the preview in the prompt.
            imageUri = FileProvider.getUriForFile(requireActivity(), "com.valneza.telecaller.provider", file)

            // The prompt opens only for a non-empty path. It receives the preview URI, the path to
            // encode on submit and the file whose name is sent.
            if (file.path != "") {
                getAttendancePOP(imageUri, file.path, file)
            } else {
                activity?.let {
                    ToastMsgCustom.ShowErrorMsg(
                        it,
                        "Unable to fetch file path for captured Image."
                    )
                }
            }
        }
    }

    /**
     * Shows a non-cancellable prompt with the selfie preview and a comment box. Submit sends the
     * mark, and Cancel drops it.
     */
    private fun getAttendancePOP(
        imageUri: Uri?,
        selectedFilePath: String,
        createdFile: File
    ) {
        if (activity != null) {
            AlertDialogCustom.dismissDialog(activity)
            val li = LayoutInflater.from(activity)
            val attendanceView: View = li.inflate(R.layout.attendance_prompt, null)
            val alert: AlertDialog.Builder = AlertDialog.Builder(activity)
            alert.setView(attendanceView)
            // The comment field is nullable. If it is missing, the previous description stays in
            // use.
            val attendanceCommentText:TextInputEditText? = attendanceView.findViewById(R.id.edtAttendanceComment)
            val selfieImageView:ImageView = attendanceView.findViewById(R.id.ivSelfie)
            if(imageUri != null) {
                try {
                    // Glide loads the preview. If it throws, setImageURI is used instead.
                    Glide.with(requireActivity()).load(imageUri).into(selfieImageView)
                } catch (ex: java.lang.Exception) {
                    selfieImageView.setImageURI(imageUri)
                }
            }
            // The title names the action being submitted: "clock out" while the status is "in",
            // otherwise "clock in".
            var title = activity?.let{ requireActivity().resources.getString(R.string.clock_in)}
            activity?.let {
                if(clockStatus == "in") {
                    title = "${requireActivity().resources.getString(R.string.clock_out)}"
                }
            }
            val headerTitle: View? = Utils.getAlertHeaderView(title, context)
            alert.setCancelable(false).setTitle(title).setCustomTitle(headerTitle).setPositiveButton(
                "Submit"
            ) { _: DialogInterface?, _: Int ->
                try {
                    // The network is checked again at submit time, because the prompt may stay
                    // open for some time.
                    activity?.let {
                        if(Utils.isNetworkAvailable(it)) {
                            // Encodes the compressed file as base64 and stores it in the field
                            // read by attendanceMarkEntry and any forced re-submission.
                            base64 = storageActions.encodeImageToBase64String(it, selectedFilePath)
                            if (attendanceCommentText != null) {
                                description = "${attendanceCommentText.text}"
                            }
                            // Saves fileName and description before sending, so a forced
                            // re-submission reuses them.
                            fileName = createdFile.name
                            attendanceMarkEntry(description, fileName)
                        }else{
                            AlertDialogCustom.dismissDialog(activity)
                            AlertDialogCustom.showDialog(
                                    it,
                                    resources.getString(R.string.no_internet_title),
                                    resources.getString(R.string.no_internet_desc),
                                    "MESSAGE_WARNING_TYPE"
                            )
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    if (activity != null) {
                        AlertDialogCustom.showDialog(activity,
                                resources.getString(R.string.error),
                                resources.getString(R.string.catch_error),
                                "MESSAGE_ERROR_TYPE")
                    }
                }
            }.setNegativeButton("Cancel") { dialog, _ ->
                dialog.cancel()

                // Cancelling closes any progress dialog still open, and no mark is sent.
                if (activity != null) {
                    AlertDialogCustom.dismissDialog(activity)
                }
            }
            val CR: AlertDialog = alert.create()
            if (activity != null) {
                AlertDialogCustom.dismissDialog(activity)
                // Keeps the soft keyboard hidden when the prompt opens.
                CR.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                // The prompt is only shown if the activity still exists, since it may have been
                // destroyed while the capture was processed.
                if (!requireActivity().isDestroyed) {
                    CR.show()
                }
            }
        }
    }
}
