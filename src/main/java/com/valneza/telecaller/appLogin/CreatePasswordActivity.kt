/*
 * Displays the create-password screen and, when the confirm-and-save button is tapped, opens the
 * login activity; nothing typed on the screen is read before leaving. The root view takes the
 * system-bar insets as padding so edge-to-edge content is not drawn under the status or navigation
 * bars.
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
import com.valneza.telecaller.activity.others.LoginActivity

class CreatePasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_create_password)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        val btnSave = findViewById<Button>(R.id.confirmAndSaveButton)

        btnSave.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
    }
}
