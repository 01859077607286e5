/*
 * Hosts the attendance section as a fragment whose bottom navigation bar drives a nested
 * navigation host. onCreate applies the saved theme, calls the intercom visibility helper and
 * reads the module arguments; onCreateView gives each tab a white icon, connects the bar to the
 * NavController, and when attendance is not allowed hides the home tab and moves past the first
 * screen. The intercom launcher helper gets false on resume and true on destroy.
 */
package com.valneza.telecaller.attendance

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.FontCustom
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable

class AttendanceMain : Fragment() {
    private var moduleName: String? = null
    private var attendanceFlag: String? = null
    private lateinit var attendanceProfile: AttendanceProfile
    private lateinit var attendanceReport: AttendanceReport
    private lateinit var attendanceDashboard: AttendanceDashboard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Nothing here runs without arguments; in that case the theme is not applied and both
        // string fields stay null.
        if (arguments != null) {
            val prefs = MySharedPreference.getInstance(activity)

            if (activity != null) {
                // The style resource id comes from the "Theme" preference and is applied to the
                // host activity, not just this fragment.
                requireActivity().setTheme(prefs.getDataInt("Theme"))

                UniversalSingletons.intercomVisibility(requireActivity(), 0)
            }

            moduleName = requireArguments().getString("module_name").toString()
            attendanceFlag = requireArguments().getString("Attendance_Flag").toString()

            attendanceDashboard = AttendanceDashboard()
            attendanceProfile = AttendanceProfile()
            attendanceReport = AttendanceReport()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_attendance_main, container, false)
        val prefs = MySharedPreference.getInstance(activity)

        val navigation: BottomNavigationView = view.findViewById(R.id.bottom_navigation)
        val menu: Menu = navigation.menu

        // Icons and navigation are set up only while attached to an activity, which the
        // IconicsDrawable builders need as their Context.
        if (activity != null) {


              // Each tab icon is built the same way: a font glyph tinted white at 20dp, replacing
              // the menu's icon for that item.
              var iconRegularHome = IconicsDrawable(activity as Context)
                .icon(FontAwesome.Icon.faw_home)
                .colorRes(R.color.white)
                .sizeDp(20)

            menu.findItem(R.id.navigation_home)
                .setIcon(iconRegularHome)

            var iconDashboard = IconicsDrawable(activity as Context)
                .icon(FontCustom.Icon.fon_dashboard)
                .colorRes(R.color.white)
                .sizeDp(20)

            menu.findItem(R.id.navigation_dashboard)
                .setIcon(iconDashboard)

            var iconProfile = IconicsDrawable(activity as Context)
                .icon(FontAwesome.Icon.faw_user)
                .colorRes(R.color.white)
                .sizeDp(20)

            menu.findItem(R.id.profile_attendance)
                .setIcon(iconProfile)

            var iconReport = IconicsDrawable(activity as Context)
                .icon(FontAwesome.Icon.faw_bar_chart)
                .colorRes(R.color.white)
                .sizeDp(20)

            menu.findItem(R.id.navigation_attendance_report)
                .setIcon(iconReport)

            // The nav host lives in this fragment's own layout, so it is looked up through the
            // child fragment manager; if the container is empty, the !! throws.
            val navHostFragment =childFragmentManager
                                    .findFragmentById(R.id.fragment_container_attendance)
                                    as NavHostFragment?
            val navController = navHostFragment!!.navController
            // After this call, tapping a tab navigates the NavController, and destination changes
            // update the selected tab.
            NavigationUI.setupWithNavController(navigation, navController)

            if (!prefs.getBooleanData("attendance_allowed")) {
                menu.findItem(R.id.navigation_home).isVisible = false
                // The action is taken only if the current destination defines it, so navigation is
                // never attempted from a destination where the action id is unknown.
                if (navController.currentDestination?.getAction(R.id.action_firstFragment_to_secondFragment) != null) {
                    navController.navigate(R.id.action_firstFragment_to_secondFragment)
                }
            }
        }

        return view
    }

    /**
     * Paired with the true call in onDestroy, so the launcher setting is reversed when the
     * fragment goes away.
     */
    override fun onResume() {
        super.onResume()

        UniversalSingletons.intercomLauncherVisibility(false, requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()

        UniversalSingletons.intercomLauncherVisibility(true, requireActivity())
    }
}
