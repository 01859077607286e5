/*
 * Hosts a global search screen. The activity applies the user's theme and language, sets up a
 * toolbar, and places GlobalSearchFragment in its container. The fragment receives the incoming
 * "search" extra and a "from" marker naming this activity. Back navigation from both the toolbar
 * icon and the system back action ends in the registered callback, which finishes the activity.
 */
package com.valneza.telecaller.calllogs

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.valneza.telecaller.R
import com.valneza.telecaller.fragment.GlobalSearchFragment
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class BWFromCRMNew : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var currentactivity : Context = this
        val myobj = MySharedPreference.getInstance(currentactivity)
        val theme_num = myobj.getDataInt("Theme")
        // The theme id comes from shared preferences and has to be set before setContentView so
        // that the inflated views use it.
        setTheme(theme_num)
        UniversalSingletons.languageSelection(currentactivity)
        setContentView(R.layout.activity_bwfrom_crm)

        // FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent-apps
        // view.
        if (myobj.getBooleanData("APP_SCREEN_SECURED")){
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        CheckConfig.applyStatusBarColor(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(currentactivity, R.color.white))
        setSupportActionBar(toolbar)

        toolbar.navigationIcon = IconicsDrawable(currentactivity).icon(FontAwesome.Icon.faw_align_left).colorRes(R.color.white).sizeDp(15)
        toolbar.setNavigationOnClickListener {
            // Routing through the dispatcher sends this tap to the callback registered below, so
            // both back paths behave the same.
            onBackPressedDispatcher.onBackPressed() // Go back when back icon is clicked
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(currentactivity, R.color.white))
        toolbar.title = "Global Search"

        // This is null when the caller sends no search extra, and the fragment then receives a
        // null "search" argument.
        val number : String? = intent.getStringExtra("search")

        val fragment = GlobalSearchFragment()
        val args = Bundle()
        args.putString("from", "BWFromCRMNew")
        args.putString("search", number)

        val fragmentManager: FragmentManager = supportFragmentManager;
        val fragmentTransaction : FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        // Arguments are attached before commit, which schedules the transaction, so the fragment
        // has them when it is created.
        fragment.arguments = args
        fragmentTransaction.commit()

        // Register the OnBackPressedCallback
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is enabled from the start and tied to this activity's lifecycle;
            // finishing here replaces the default back handling.
            override fun handleOnBackPressed() {
                finish() // Handle the back button press
            }
        })

    }
}
