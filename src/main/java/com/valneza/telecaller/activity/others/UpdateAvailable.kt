package com.valneza.telecaller.activity.others

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.MySharedPreference

/**
 * Tells the user a newer version exists and shows its release notes. Update opens the update link
 * saved by the update check (bitly_app_update_url), else the store page. With force_update there
 * is no Later button and Back only sends the app to the background.
 */
class UpdateAvailable : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myPreference = MySharedPreference.getInstance(this)
        setTheme(myPreference.getDataInt("Theme"))
        setContentView(R.layout.activity_update_available)

        val forceUpdate = intent.getBooleanExtra("force_update", false)
        val releaseNotes = intent.getStringExtra("releaseNotes") ?: ""

        findViewById<TextView>(R.id.txt_update_title).text = getString(R.string.update_available_title, getString(R.string.app_name))
        val notes = findViewById<TextView>(R.id.txt_release_notes)
        notes.text = releaseNotes
        // Notes that are absent or empty hide the view instead of leaving a blank gap.
        notes.visibility = if (releaseNotes.isEmpty()) View.GONE else View.VISIBLE

        findViewById<Button>(R.id.btn_update).setOnClickListener {
            val link = myPreference.getData("bitly_app_update_url")
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.ifEmpty { "market://details?id=$packageName" })))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
            }
            // Under force_update the screen stays, so coming back to the app shows it again.
            if (!forceUpdate) finish()
        }

        val later = findViewById<Button>(R.id.btn_later)
        later.visibility = if (forceUpdate) View.GONE else View.VISIBLE
        later.setOnClickListener { finish() }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Forced: the task goes to the background with this screen still on top, so the
                // app cannot be used without updating.
                if (forceUpdate) moveTaskToBack(true) else finish()
            }
        })
    }
}
