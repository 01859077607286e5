package com.valneza.telecaller.appLogin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity

/**
 * Reached from SignupActivity's create-account button: the account is signed in to on the login
 * screen, which the sign-in button opens.
 */
class SigninActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_signin)
        // With edge-to-edge the layout draws under the status and navigation bars. Padding the
        // root by their insets keeps the content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val signInButton = findViewById<Button>(R.id.signInButton)
        signInButton.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing means Back from the login screen does not return here.
            finish()
        }
    }
}
