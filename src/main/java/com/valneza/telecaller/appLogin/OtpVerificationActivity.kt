/*
 * Displays the OTP verification screen and, when the verify button is tapped, opens the
 * create-password activity without checking any entered code. System-bar insets are applied as
 * padding to the root view so edge-to-edge content stays clear of the bars.
 */
package com.valneza.telecaller.appLogin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valneza.telecaller.R

class OtpVerificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_otp_verification)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val verifyButton = findViewById<Button>(R.id.verifyButton)
        // The next step is create-password, which in turn leads to login.
        verifyButton.setOnClickListener {
            val intent = Intent(this, CreatePasswordActivity::class.java)
            startActivity(intent)
        }
    }
}
