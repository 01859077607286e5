package com.valneza.telecaller.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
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
 * Ways to reach support: call, WhatsApp or e-mail the support desk, or send feedback.
 */
class SupportMechanismActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_support_mechanism)
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        CheckConfig.applyStatusBarColor(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.support_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        setSupportActionBar(toolbar)
        toolbar.navigationIcon = IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        // Looked up once and used in the e-mail subject.
        val appName = getString(R.string.app_name)
        findViewById<TextView>(R.id.support_call).setOnClickListener {
            // The call and WhatsApp options both use Constant.SAMVAD_APP_SUPPORT_NUMBER, so
            // changing it moves both.
            IntentActions.dialContactPhone(this, Constant.SAMVAD_APP_SUPPORT_NUMBER, "", "")
        }
        findViewById<TextView>(R.id.support_whatsapp).setOnClickListener {
            // The chat opens with "Hi!" already typed.
            IntentActions.sendWhatsappMsg(this, "", "", Constant.SAMVAD_APP_SUPPORT_NUMBER, "Hi!")
        }
        findViewById<TextView>(R.id.support_email).setOnClickListener {
            // The subject names the app and the body is left empty for the user.
            IntentActions.sendMailUsingGmailAPP(this, Constant.SAMVAD_APP_SUPPORT_EMAIL, "", "",
                getString(R.string.support_email_subject, appName), "")
        }
        findViewById<TextView>(R.id.support_feedback).setOnClickListener {
            // This screen is not finished, so Back from the feedback form returns here.
            startActivity(Intent(this, ActivityFeedback::class.java))
        }
    }
}
