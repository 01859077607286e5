/*
 * Supplies the ViewPager2 pages for a tabbed dialer, building a call-log or contact page from one
 * shared list and bottom sheet behavior, and sends replacement lists to those pages through their
 * companion refresh calls.
 */
package com.valneza.telecaller.dialer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.valneza.telecaller.models.CallogsList
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DialPadPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val tabList: ArrayList<String>,
    private var contactArrayList: ArrayList<CallogsList>,
    private val sheetBehavior: BottomSheetBehavior<*>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Stores the new list first, with null turned into an empty list, so that pages created later
     * get it. Position 0 refreshes the call-log page, 1 refreshes the contact page, and any other
     * position only updates the stored list.
     */
    fun refreshList(listData: ArrayList<CallogsList>?, position: Int) {
        contactArrayList = listData ?: arrayListOf()
        when (position) {
            0 -> CallLogFragment.refreshList(contactArrayList)
            1 -> ContactFragment.refreshList(contactArrayList)
        }
    }

    override fun getItemCount(): Int {
        return tabList.size
    }

    override fun createFragment(position: Int): Fragment {
        var fragment: Fragment = Fragment()
        // A real page is built only when the position and the tab title both match, ignoring case,
        // as with "Recents" at 0. Otherwise an empty Fragment is returned.
        if (position == 0 && tabList[position].equals("recents", true))
            fragment = CallLogFragment.newInstance(contactArrayList, sheetBehavior)!!
        else if (position == 1 && tabList[position].equals("contacts", true))
            fragment = ContactFragment.newInstance(contactArrayList, sheetBehavior)!!
        return fragment
    }
}
