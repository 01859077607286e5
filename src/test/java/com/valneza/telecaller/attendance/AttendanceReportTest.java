package com.valneza.telecaller.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AttendanceReportTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        // activities with a display of their own, as on a device (AttendanceDashboard reads it)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /** The demo user logs in and clocks in (on time) through the server's attendance-mark. */
    private String loginAndClockIn() throws Exception {
        main = TestSupport.loginToMain(server).get();
        TestSupport.settings(server).getAsJsonObject("attendance_config").addProperty("max_in_time", "23:59:59");
        JsonObject in = TestSupport.post(server, "attendance-mark",
                "{\"module_name\":\"Attendance\",\"name_value_list\":{\"id\":\"\",\"comment\":\"\",\"force_mark\":\"0\"}}");
        return TestSupport.table(server, "Attendance").get(in.get("id").getAsString()).get("name").getAsString();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.createActivityContexts");
        server.stop();
    }

    @Test
    public void dashboardCountsTodayAndListsWhoIsIn() throws Exception {
        String name = loginAndClockIn();
        Fragment dashboard = openTab(R.id.navigation_dashboard);
        ListView list = dashboard.requireView().findViewById(R.id.attendlv);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        assertEquals("Total 2 Employees", String.valueOf(((PieChart) dashboard.requireView().findViewById(R.id.chart)).getCenterText()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.att_name)).getText().toString());
    }

    @Test
    public void reportCountOpensTheRecordsBehindIt() throws Exception {
        loginAndClockIn();
        Fragment report = openTab(R.id.navigation_attendance_report);
        ListView list = report.requireView().findViewById(R.id.mainListView);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? true : null);
        View demo = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Demo User".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) demo = row;
        }
        RecyclerView cells = demo.findViewById(R.id.recyclerview);
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 200);
        View present = cells.getChildAt(0);
        assertEquals("1", ((TextView) present.findViewById(R.id.count)).getText().toString());
        present.findViewById(R.id.mainLayout).performClick();

        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AttendanceReportDetailView.class.getName(), detail.getComponent().getClassName());
        ActivityController<AttendanceReportDetailView> controller = Robolectric.buildActivity(AttendanceReportDetailView.class, detail).setup();
        AttendanceReportDetailView view = controller.get();
        RecyclerView records = AppSession.waitFor(() -> {
            Fragment f = view.getSupportFragmentManager().findFragmentById(R.id.frame_profile_calendar_view);
            return f == null || f.getView() == null ? null : (RecyclerView) f.requireView().findViewById(R.id.dataHolderRecyclerView);
        });
        assertEquals(1, records.getAdapter().getItemCount());

        // after a rotation while offline (so no new answer replaces it) the restored list still shows the record
        server.stop();
        Fragment restored = controller.recreate().get().getSupportFragmentManager().findFragmentById(R.id.frame_profile_calendar_view);
        assertEquals(1, ((RecyclerView) restored.requireView().findViewById(R.id.dataHolderRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void profileListsThisMonthsAttendance() throws Exception {
        loginAndClockIn();
        Fragment profile = openTab(R.id.profile_attendance);
        RecyclerView records = AppSession.waitFor(() -> {
            Fragment f = profile.getChildFragmentManager().findFragmentById(R.id.frame_profile_calendar_view);
            return f == null || f.getView() == null ? null : (RecyclerView) f.requireView().findViewById(R.id.dataHolderRecyclerView);
        });
        assertEquals(1, records.getAdapter().getItemCount());
        assertEquals("P", ((TextView) Views.bound(records, 0).findViewById(R.id.status)).getText().toString());

        // the calendar's day of the clock-in (today) shows its status too
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.calendar_view, 0);
        RecyclerView days = AppSession.waitFor(() -> {
            Fragment f = profile.getChildFragmentManager().findFragmentById(R.id.frame_profile_calendar_view);
            return f instanceof ProfileCalendarViewFragment && f.getView() != null ? (RecyclerView) f.requireView().findViewById(R.id.calendar_grid) : null;
        });
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), shown = null;
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            View day = Views.bound(days, i);
            if (day.findViewById(R.id.txt_calendar_day).isEnabled() && today.equals(((TextView) day.findViewById(R.id.txt_calendar_day)).getText().toString()))
                shown = ((TextView) day.findViewById(R.id.txt_attendance)).getText().toString();
        }
        assertEquals("P", shown);
    }

    @Test
    public void userPickerListsEachUserOnceAfterASync() throws Exception {
        TestSupport.settings(server).getAsJsonObject("attendance_config").addProperty("attendance_admin", true);
        main = TestSupport.loginToMain(server).get();
        View name = openTab(R.id.profile_attendance).requireView().findViewById(R.id.tv_nameview);
        // the admin opens the picker, syncs the users and closes it
        name.performClick();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView firstList = first.findViewById(R.id.number_list);
        ShadowLooper.idleMainLooper();
        first.findViewById(R.id.email_temp_sync).performClick();
        AppSession.waitFor(() -> firstList.getAdapter() != null && firstList.getAdapter().getCount() == 2 ? true : null);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListAdapter closed = firstList.getAdapter();

        // then opens it again and syncs once more
        name.performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = second.findViewById(R.id.number_list);
        ListAdapter shown = AppSession.waitFor(list::getAdapter);
        second.findViewById(R.id.email_temp_sync).performClick();
        AppSession.waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() >= 2 ? true : null);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertSame(closed, firstList.getAdapter());
    }

    @Test
    public void profileWithoutAttendanceSaysSoAndStopsAsking() throws Exception {
        main = TestSupport.loginToMain(server).get();
        Fragment profile = openTab(R.id.profile_attendance);
        TextView empty = profile.requireView().findViewById(R.id.tv_empty1);
        AppSession.waitFor(() -> empty.getText().toString().equals(profile.getString(R.string.no_result)) ? true : null);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, profile.requireView().findViewById(R.id.fl_empty1).getVisibility());
    }

    @Test
    public void withoutTheRightToMarkTheTabOpensOnTheDashboard() throws Exception {
        TestSupport.table(server, "User").get("1").addProperty("attendance_allowed", "0");
        main = TestSupport.loginToMain(server).get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.third_nav);
        ShadowLooper.idleMainLooper();
        Fragment attendance = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertFalse(((BottomNavigationView) attendance.requireView().findViewById(R.id.bottom_navigation)).getMenu()
                .findItem(R.id.navigation_home).isVisible());
        assertEquals(AttendanceDashboard.class, AppSession.waitFor(() -> attendance.getChildFragmentManager()
                .findFragmentById(R.id.fragment_container_attendance).getChildFragmentManager().getPrimaryNavigationFragment()).getClass());
    }

    @Test
    public void withoutTheRightToMarkTheTabSurvivesARotation() throws Exception {
        TestSupport.table(server, "User").get("1").addProperty("attendance_allowed", "0");
        ActivityController<MainActivity> controller = TestSupport.loginToMain(server);
        ((BottomNavigationView) controller.get().findViewById(R.id.navigationView)).setSelectedItemId(R.id.third_nav);
        ShadowLooper.idleMainLooper();
        // the restored tab's navigation is already on the dashboard
        main = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    private Fragment openTab(int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.third_nav);
        ShadowLooper.idleMainLooper();
        Fragment attendance = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        ((BottomNavigationView) attendance.requireView().findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        return AppSession.waitFor(() -> attendance.getChildFragmentManager().findFragmentById(R.id.fragment_container_attendance)
                .getChildFragmentManager().getPrimaryNavigationFragment());
    }
}
