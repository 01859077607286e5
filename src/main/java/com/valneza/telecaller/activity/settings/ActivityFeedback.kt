package com.valneza.telecaller.activity.settings

import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

/**
 * Feedback form: a rating and a message, handed to the mail app addressed to the support desk.
 */
class ActivityFeedback : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_feedback)
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.feedback_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        val ratingBar = findViewById<RatingBar>(R.id.feedback_rating)
        val message = findViewById<EditText>(R.id.feedback_message)
        findViewById<Button>(R.id.btn_send_feedback).setOnClickListener {
            // The message is trimmed, so whitespace-only text counts as empty. It marks the field
            // with an error and sends nothing.
            val text = message.text.toString().trim()
            if (text.isEmpty()) {
                message.error = getString(R.string.feedback_message_required)
                return@setOnClickListener
            }
            // The subject carries the app name and version name so support can tell which build
            // the feedback is about.
            val subject = getString(R.string.feedback_email_subject, getString(R.string.app_name), UniversalSingletons.getVersionName(this))
            // The rating is truncated to a whole number: 3.5 stars is sent as 3.
            val body = getString(R.string.feedback_email_body, ratingBar.rating.toInt(), text,
                myPreference.getData("LOGIN_FULL_NAME"), myPreference.getData("SITE_URL"))
            IntentActions.sendMailUsingGmailAPP(this, Constant.SAMVAD_APP_SUPPORT_EMAIL, "", "", subject, body)
            // The screen closes as soon as the mail app is handed the message, whether or not it
            // is sent, and the typed text is not kept.
            finish()
        }
    }
}
