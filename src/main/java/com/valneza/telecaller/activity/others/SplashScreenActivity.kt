package com.valneza.telecaller.activity.others

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.MainActivity
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.pushnotification.FCMRegistrationActivity
import com.valneza.telecaller.singleton.MySharedPreference

/**
 * The launcher. Without a stored token it opens the login screen; with one it saves the user's
 * details (save-user), whose listener calls IsFromNotification to go on.
 */
class SplashScreenActivity : Activity() {

    private lateinit var myPreference: MySharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        setContentView(R.layout.activity_splash)

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // With no token the login screen opens. Finishing means Back does not return to the
        // splash.
        if (myPreference.getData("LOGIN_TOKEN").isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else if (intent.getBooleanExtra("EXIT", false)) {
            // Restarted from the settings inside a session: the details were saved at this
            // session's start, so the app goes on at once.
            IsFromNotification()
        } else {
            // Nothing here moves on. The app continues only when save-user's listener calls
            // IsFromNotification.
            CheckConfig.saveUserDetails(this)
        }
    }

    /**
     * Opens the pushed record or message when the app was started from a notification (its data
     * arrives as extras), else the main screen.
     */
    fun IsFromNotification() {
        val extras = intent.extras
        // Either a record_id or a title extra counts as a notification start, and all extras are
        // passed on unchanged.
        val next = if (extras != null && (extras.containsKey("record_id") || extras.containsKey("title"))) {
            Intent(this, FCMRegistrationActivity::class.java).putExtras(extras)
        } else {
            Intent(this, MainActivity::class.java)
        }
        startActivity(next)
        // Finishing keeps the splash out of the back stack.
        finish()
    }
}
