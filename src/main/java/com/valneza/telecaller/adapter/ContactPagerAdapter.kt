/*
 * Supplies a ViewPager2 with the fragments for one contact record. Position 0 gets
 * ContactInformationFragment, built from recordId, moduleName and response. Every other position
 * gets ContactHistoryFragment, built from recordId, moduleName, recordName and the accounts list.
 * The caller sets the number of pages through numOfTabs.
 */
package com.valneza.telecaller.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.valneza.telecaller.fragment.ContactHistoryFragment
import com.valneza.telecaller.fragment.ContactInformationFragment

class ContactPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val numOfTabs: Int,
    val recordId: String,
    val moduleName: String,
    private val recordName: String,
    private val response: String,
    arrayListAccounts: ArrayList<HashMap<String, String>>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * This list is passed to each ContactHistoryFragment that createFragment builds.
     */
    val arrayListAccounts: ArrayList<HashMap<String, String>> = arrayListAccounts

    override fun getItemCount(): Int {
        // The page count is whatever the caller passes; for example, numOfTabs = 1 shows only the
        // information page.
        return numOfTabs
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> {
                ContactInformationFragment.newInstance(
                    recordId,
                    moduleName,
                    response,
                )
            }
            1 -> {
                ContactHistoryFragment.newInstance(
                    recordId,
                    moduleName,
                    recordName,
                    arrayListAccounts
                )

            }
            else -> {
                // Positions 2 and up build the same history fragment as position 1, so numOfTabs =
                // 3 gives two identical history pages.
                ContactHistoryFragment.newInstance(
                    recordId,
                    moduleName,
                    recordName,
                    arrayListAccounts
                )
            }

        }
    }

}
