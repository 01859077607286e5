/*
 * Displays the forgot-password screen with two exits: the get-OTP button opens the OTP
 * verification activity, and the back-to-login text opens the login activity. Neither handler
 * reads any input, so the screen only routes between steps of the login flow, with system-bar
 * insets applied as padding on the root view.
 */
package com.valneza.telecaller.appLogin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity

class ForgotPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_forgot_password)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val getOtpButton = findViewById<Button>(R.id.getOtpButton)
        getOtpButton.setOnClickListener {
            val intent = Intent(this, OtpVerificationActivity::class.java)
            startActivity(intent)
        }

        val backToLogin = findViewById<TextView>(R.id.backToLogin)
        // A TextView is the tap target here, so the click listener alone makes it behave like a
        // link.
        backToLogin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }
}
