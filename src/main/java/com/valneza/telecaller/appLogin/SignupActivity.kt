/*
 * Displays the sign-up screen: the terms text is filled from an HTML string resource through
 * FromHtml, the sign-in text opens the login activity, and the create-account button opens
 * SigninActivity. No form input is read or validated before either navigation, and system-bar
 * insets are applied as padding on the root view.
 */
package com.valneza.telecaller.appLogin

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.activity.others.LoginActivity
import com.valneza.telecaller.singleton.FromHtml

class SignupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_signup)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val terms = findViewById<TextView>(R.id.terms_and_condition)
        // LinkMovementMethod is what lets link spans in the terms text respond to taps; without it
        // they render but do nothing.
        terms.movementMethod = LinkMovementMethod.getInstance()
        // The privacy agreement string is rendered from its HTML, with bold and underline off.
        terms.text = FromHtml.getHtmlBoldUnderLine(
            resources.getString(R.string.privacy_agreement),
            false,
            false
        )

        val signInBtn = findViewById<TextView>(R.id.signIn)
        signInBtn.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }

        val signupBtn = findViewById<Button>(R.id.createAccountBtn)
        // Create-account leads to SigninActivity, not to the login activity that the sign-in text
        // opens.
        signupBtn.setOnClickListener {
            val intent = Intent(this, SigninActivity::class.java)
            startActivity(intent)
        }
    }
}
