/*
 * Shows a screen with two swipeable tabs, each page a CallBlockFragment built from its position
 * and its label in `strings`. onCreate applies the saved theme, the language and an optional
 * secure-window flag before building the toolbar, pager and tabs. The toolbar's back arrow goes
 * through the back-press dispatcher, so both it and the system back key end in the registered
 * callback that finishes the activity.
 */
package com.valneza.telecaller.calllogs

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valneza.telecaller.R
import com.valneza.telecaller.fragment.CallBlockFragment
import com.valneza.telecaller.kotlinRoom.CheckConfig
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class CallBlockActivity : AppCompatActivity() {
    private var tabLayout: TabLayout? = null
    /**
     * One array drives both the tab labels and the page count, and each label is also passed to
     * its fragment. Index 0 is the white list and index 1 the black list, so adding an entry adds
     * a page.
     */
    val strings: Array<String> =
        arrayOf("WHITE (Always)", "BLACK (Never)")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mPreference = MySharedPreference.getInstance(this)
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(mPreference.getDataInt("Theme"))
        UniversalSingletons.languageSelection(this)
        setContentView(R.layout.activity_call_block)
        // FLAG_SECURE keeps the window out of screenshots and hides its content in the recent-apps
        // view.
        if (mPreference.getBooleanData("APP_SCREEN_SECURED").equals(true)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        CheckConfig.applyStatusBarColor(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Number List"
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        val icon: IconicsDrawable = IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15)
        toolbar.setNavigationIcon(icon)
        // Routing the click through the dispatcher sends it to the callback registered at the end
        // of onCreate.
        toolbar.setNavigationOnClickListener { v: View? -> onBackPressedDispatcher.onBackPressed() }
        tabLayout = findViewById(R.id.tabs)
        val viewPager2 = findViewById<ViewPager2>(R.id.viewpager2)

        // Initialize the adapter
        val adapter = MyPagerAdapter(
            supportFragmentManager, lifecycle
        )

        // Set adapter on ViewPager2
        viewPager2.setAdapter(adapter)

        // Set title on tabs using position
        TabLayoutMediator(
            tabLayout!!, viewPager2
        ) { tab: TabLayout.Tab?, position: Int ->
            tab!!.text = strings[position]
        }.attach()

        // Register the callbacks
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selecting a tab moves the pager to the page with the same index.
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager2.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true /* enabled by default */) {
                // Back always closes this screen and does not step back through the tabs.
                override fun handleOnBackPressed() {
                    finish()
                }
            })
    }

    /**
     * It is an inner class so it can read the activity's `strings` for the labels and the count.
     */
    inner class MyPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) :
        FragmentStateAdapter(
            fragmentManager, lifecycle
        ) {
        /**
         * For example, position 0 gives newInstance(0, "WHITE (Always)") and position 1 gives
         * newInstance(1, "BLACK (Never)").
         */
        override fun createFragment(position: Int): Fragment {
            return CallBlockFragment.newInstance(position, strings[position])
        }

        /**
         * The count is 2, one page per label.
         */
        override fun getItemCount(): Int {
            return strings.size
        }
    }
}
