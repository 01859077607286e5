/*
 * Builds the dashboard pages for a ViewPager2. The number of pages depends on the boolean
 * KEY_IS_ELICA_CRM flag read through MySharedPreference. When the flag is true only the open
 * dashboard appears; otherwise there are three pages: open, periodic and result.
 */
package com.valneza.telecaller.adapter

import android.app.Activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.valneza.telecaller.fragment.OpenDashboardFragment
import com.valneza.telecaller.fragment.PeriodicDashboardFragment
import com.valneza.telecaller.fragment.ResultDashboardFragment
import com.valneza.telecaller.singleton.Constant
import com.valneza.telecaller.singleton.MySharedPreference

class DashboardViewPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val activity: Activity,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    val myPreference: MySharedPreference = MySharedPreference.getInstance(activity)

    override fun getItemCount(): Int {
        // The flag is read again on each call, so the page count follows the stored value whenever
        // ViewPager2 asks.
        return if(myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)) 1 else 3
    }

    override fun createFragment(position: Int): Fragment {
        // With a single page, only position 0 is requested and it falls to the else branch.
        return when(position){
            1 -> PeriodicDashboardFragment()
            2 -> ResultDashboardFragment()
            else ->  OpenDashboardFragment()
        }
    }

}
