/*
 * Runs as a foreground service that shows a draggable overlay with a contact name and a mm:ss
 * countdown, and stops itself when the countdown ends. Each start command reads extras, posts the
 * ongoing notification, removes any earlier timer and overlay, inflates a fresh view and starts a
 * countdown of the seconds stored under "auto_dialer_interval". The close button clears the
 * running flag, calls the listener registered through the companion object and asks ServiceManager
 * to stop the service. The window manager, layout params and view are shared by the start command,
 * the drag listener and onDestroy.
 */
package com.valneza.telecaller.autoDialer.autoDialerUtils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.valneza.telecaller.R
import com.valneza.telecaller.services.FloatingManager
import com.valneza.telecaller.services.ServiceManager
import com.valneza.telecaller.singleton.MySharedPreference
import com.mikepenz.iconics.view.IconicsTextView

class FloatingTimerService : Service() {
    private lateinit var mWindowManager: WindowManager
    lateinit var textViewCountdown: TextView
    /**
     * Kept so a repeated start command or onDestroy can cancel the running countdown before
     * another begins.
     */
    private var timer: CountDownTimer? = null
    /**
     * Checked with isInitialized on each start so only a view from an earlier start is removed.
     */
    private lateinit var floatingView: View
    /**
     * The drag listener changes x, y and gravity on this same object, so it must exist before any
     * touch arrives.
     */
    var mParams: WindowManager.LayoutParams? = null
    private var name = ""
    private var phone = ""
    private lateinit var mWindowManagerFloat: FloatingManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, such as the one a sticky restart delivers, or an intent without extras
        // leaves name and phone at their previous values; with extras, a missing key or null value
        // gives "".
        intent?.let {
            // Extract data
            it.extras?.let { extras ->
                // Retrieve and use the data
                name = if (extras.containsKey("name")) extras.getString("name") ?: "" else ""
                phone = if (extras.containsKey("phone")) extras.getString("phone") ?: "" else ""
            }
        }

        // From Android O a channel is required; its id and visible name are both built from
        // app_name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOTIFICATION_CHANNEL_ID = resources.getString(R.string.app_name) + " Auto-Dialer Running"
            val channelName = resources.getString(R.string.app_name) + " Auto-Dialer Running"
            // Only index 0 of each typed array is read, with the launcher icon and white as
            // fallbacks; both arrays are recycled after startForeground.
            val logo = resources.obtainTypedArray(R.array.app_logo_id)
            val logoColor = resources.obtainTypedArray(R.array.app_logo_color)
            val chan = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                channelName, NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(chan)
            val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            val notification = notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(channelName).setSmallIcon(
                    logo.getResourceId(0, R.mipmap.ic_launcher)
                ).setColor(
                    ContextCompat.getColor(
                        this,
                        logoColor.getResourceId(0, R.color.white)
                    )
                ).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
            // Both branches post their notification under id 104.
            startForeground(104, notification)
            logo.recycle()
            logoColor.recycle()

        } else {
            val intent =
                Intent(this, FloatingTimerService::class.java)
            val pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notification = Notification.Builder(this)
                .setContentTitle("Auto-Dialer is Running!")
                .setContentText("Auto-Dialer is Running!")
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build()
            startForeground(104, notification)
        }



        val sharedPreference = MySharedPreference.getInstance(this)

        // Read as seconds; startCountdownTimer multiplies it by 1000.
        val autoDialerInterval : Int = sharedPreference.getDataInt("auto_dialer_interval")

        mWindowManager = this.getSystemService(WINDOW_SERVICE) as WindowManager

        mWindowManagerFloat = FloatingManager.getInstance(applicationContext)

        // Cancelling and removing first keeps a repeated start from leaving the old countdown
        // ticking or a second overlay on screen.
        timer?.cancel()
        if (::floatingView.isInitialized) {
            mWindowManager.removeView(floatingView)
        }

        mParams = WindowManager.LayoutParams()
        val inflater = LayoutInflater.from(this)
        // Inflated with no parent because the view becomes the root of its own window.
        floatingView = inflater.inflate(R.layout.dialer_view, null)

        // Initialize views
        textViewCountdown = floatingView.findViewById(R.id.txt_automation_timer)



        val floatingTimer = floatingView.findViewById<LinearLayout>(R.id.automationLayout)
        val btnClose = floatingView.findViewById<IconicsTextView>(R.id.crossBtn)


        val phoneTxt = floatingView.findViewById<TextView>(R.id.txt_contactName)
        phoneTxt.text = name

        // Top gravity with y = 100 places the overlay 100 px below the top edge until the first
        // touch changes gravity.
        mParams!!.gravity = Gravity.TOP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams!!.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mParams!!.format = PixelFormat.RGBA_8888
        // Not focusable and not touch modal, so touches outside the overlay and keyboard focus
        // stay with whatever is underneath.
        mParams!!.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        mParams!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mParams!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mParams!!.x = 0
        mParams!!.y = 100

        mWindowManager = this.getSystemService(WINDOW_SERVICE) as WindowManager

        // Adding an overlay of these window types fails if the app lacks permission to draw over
        // other apps.
        mWindowManager.addView(floatingView, mParams)

        // The same view and params go to FloatingManager, which the drag listener later calls to
        // update the layout.
        mWindowManagerFloat.addView(floatingView, mParams)

        // The running flag is cleared only when it is currently true; a null listener is skipped,
        // and the service is then stopped through ServiceManager.
        btnClose!!.setOnClickListener {

                if (sharedPreference.getBooleanData("is_auto_dialer_running")) {
                    sharedPreference.saveBooleanData(
                        "is_auto_dialer_running",
                        false
                    )
                }
                closeBtnClick?.onCloseBtnClick()
                applicationContext?.let { it1 ->
                    ServiceManager.stopBackGroundService(
                        FloatingTimerService::class.java,
                        it1
                    )
                }

        }

        //make floating view draggable
        floatingTimer.setOnTouchListener(object : View.OnTouchListener {
            // Window position and finger position captured at ACTION_DOWN; every move is measured
            // as an offset from them.
            private var initialX = 0
            private var initialY = 0
            private var initialTouchX = 0f
            private var initialTouchY = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Set on every touch, so from the first touch on, y counts from the vertical
                // center rather than the top.
                mParams!!.gravity = Gravity.CENTER_VERTICAL
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        initialX = mParams!!.x
                        initialY = mParams!!.y
                        // Raw screen coordinates, truncated to whole pixels.
                        initialTouchX = event.rawX.toInt().toFloat()
                        initialTouchY = event.rawY.toInt().toFloat()

                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Example: window at (0, 100), finger down at (300, 500) and moved to
                        // (340, 450) gives a new position of (40, 50).
                        mParams!!.x = (initialX + (event.rawX - initialTouchX)).toInt()
                        mParams!!.y = (initialY + (event.rawY - initialTouchY)).toInt()

                        mWindowManagerFloat.updateView(floatingView, mParams)
                        return true
                    }
                }
                // Every event is consumed, including ACTION_UP.
                return true
            }
        })

        // Start the timer with the provided countdown time
        startCountdownTimer(autoDialerInterval)

        return START_STICKY
    }

    /**
     * Multiplying by 1000L keeps the product a Long, so large second counts do not overflow Int;
     * ticks come every 1000 ms.
     */
    private fun startCountdownTimer(countdownTimeInSeconds: Int) {
        val countdownTimeInMillis = countdownTimeInSeconds * 1000L

        timer = object : CountDownTimer(countdownTimeInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors: 125500 ms left gives 125 s, shown as "02:05".
                val seconds = millisUntilFinished / 1000
                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                textViewCountdown.text = String.format("%02d:%02d", minutes, remainingSeconds)

            }

            // Stopping the service leads to onDestroy, which removes the overlay.
            override fun onFinish() {
                // Countdown finished, stop the service
                stopSelf()
            }
        }.start()
    }

    /**
     * Cancels the countdown and removes the overlay view from the window manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }

            mWindowManager.removeView(floatingView)


    }

    interface OnDialerCloseBtnClick {
        fun onCloseBtnClick()
    }


    companion object {

        /**
         * Static, so one listener at a time outlives each service instance; a later registration
         * replaces the earlier one.
         */
        private var closeBtnClick: OnDialerCloseBtnClick? = null

        /**
         * Despite its name, this stores the given listener for the close button.
         */
        fun getDialerCloseBtnClick(dialerCloseBtnClick: OnDialerCloseBtnClick) {
            closeBtnClick = dialerCloseBtnClick
        }

    }

}
