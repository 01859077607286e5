package com.valneza.telecaller.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.dashboardDateFilters.DateSettingsActivity;
import com.valneza.telecaller.fragment.DashboardFragment;
import com.valneza.telecaller.models.Dashlet;

import crmserver.CrmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Periodic dashboard's date filter: the period chosen in DateSettingsActivity is the one the counts are asked for. */
@RunWith(RobolectricTestRunner.class)
public class DateFilterTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        main = AppSession.openMain(server).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void customPeriodCountsTheLeadsEnteredInIt() {
        Fragment periodic = periodic();
        DateSettingsActivity dates = chooseFirstDaysOfMay(periodic);

        // lead-1 (2 May) of the demo user is in the period; lead-3 (5 May) is not. The tab shows
        // its cached counts until the period's answer arrives.
        GridView grid = periodic.requireView().findViewById(R.id.gridview);
        AppSession.waitFor(() -> tile(grid, "Lead") != null && tile(grid, "Lead").getCount() == 1 ? grid : null);
        String shown = ((TextView) periodic.requireView().findViewById(R.id.tvDate)).getText().toString();
        assertTrue(shown, shown.startsWith(dates.getString(R.string.custom)) && shown.contains("01/05/2025 to 04/05/2025"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void resultTabGroupsAModulesRecordsOfTheCustomPeriodByOutcome() throws Exception {
        AppSession.post(server, "setentry-update", new JSONObject("{\"module_name\":\"Lead\",\"id\":\"lead-1\",\"name_value_list\":{\"status\":\"Dead\"}}"));
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        ((ViewPager2) dashboard.requireView().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        AppSession.idle(300);
        Fragment result = dashboard.getChildFragmentManager().findFragmentByTag("f2");
        chooseFirstDaysOfMay(result);

        // lead-1, entered on 2 May, is Dead: the Lead module's outcome groups list it (once the period's answer replaces the cached one)
        ListView list = result.requireView().findViewById(R.id.gridview_resultdb);
        Dashlet leads = AppSession.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Dashlet d = (Dashlet) list.getAdapter().getItem(i);
                if (d.getModuleKey().equals("Lead") && d.getNegative_array() != null && !d.getNegative_array().isEmpty() && "1".equals(d.getNegative_array().get(0).get("count"))) return d;
            }
            return null;
        });
        assertEquals("Converted", leads.getPositive_array().get(0).get("label"));
        assertEquals("0", leads.getPositive_array().get(0).get("count"));
        assertEquals("Dead", leads.getNegative_array().get(0).get("label"));
        assertEquals("1", leads.getNegative_array().get(0).get("count"));
        // every module's row is laid out, not only the first
        AppSession.idle(300);
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
    }

    @Test
    public void customPeriodEndingBeforeItStartsIsRefused() {
        DateSettingsActivity dates = saveCustomPeriod(periodic(), 4, 1);
        assertFalse(dates.isFinishing());
        AppSession.idle(300);
        assertEquals(dates.getString(R.string.CustomDate_Grater_StartEnd_Date), ((TextView) dates.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void datePickerKeepsItsFieldWhenTheScreenIsRecreated() {
        tapPeriod(periodic());
        ActivityController<DateSettingsActivity> dates = Robolectric.buildActivity(DateSettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        ((ViewPager2) dates.get().findViewById(R.id.viewpager)).setCurrentItem(5, false);
        AppSession.idle(300);
        ListView rows = dates.get().getSupportFragmentManager().findFragmentByTag("f5").requireView().findViewById(R.id.lvFilters);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.rlFilter).performClick();
        AppSession.idle(200);
        // the device turns while the end date's picker is open
        dates.recreate();
        AppSession.idle(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(200);
        assertEquals("2025-05-04", AppSession.prefs().getString("DATE_CUSTOM_END_DATE_PERIODIC", ""));
    }

    /** Opens a dashboard tab's period screen, saves the custom period 1 to 4 May 2025 and brings its answer back to the tab. */
    private DateSettingsActivity chooseFirstDaysOfMay(Fragment tab) {
        DateSettingsActivity dates = saveCustomPeriod(tab, 1, 4);
        assertTrue(dates.isFinishing());
        shadowOf(main).receiveResult(dates.getIntent(), Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        return dates;
    }

    /** Taps a tab's period selector, picks the custom period from one day of May 2025 to another and taps Save. */
    private DateSettingsActivity saveCustomPeriod(Fragment tab, int startDay, int endDay) {
        tapPeriod(tab);
        DateSettingsActivity dates = Robolectric.buildActivity(DateSettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((ViewPager2) dates.findViewById(R.id.viewpager)).setCurrentItem(5, false);
        AppSession.idle(300);
        pickDate(dates, 0, 2025, 4, startDay);
        pickDate(dates, 1, 2025, 4, endDay);
        shadowOf(dates).clickMenuItem(R.id.save);
        return dates;
    }

    private Fragment periodic() {
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        ((ViewPager2) dashboard.requireView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        Fragment periodic = dashboard.getChildFragmentManager().findFragmentByTag("f1");
        AppSession.waitFor(() -> tile(periodic.requireView().findViewById(R.id.gridview), "Lead"));
        return periodic;
    }

    /** Taps the page's period selector, as a user can only when it is shown. */
    private static void tapPeriod(Fragment page) {
        View selector = page.requireView().findViewById(R.id.tvDate);
        assertTrue(selector.isShown());
        selector.performClick();
    }

    /** Taps the custom page's row (0 start, 1 end) and sets the date in the picker it opens. */
    private static void pickDate(DateSettingsActivity dates, int row, int year, int month, int day) {
        ListView rows = dates.getSupportFragmentManager().findFragmentByTag("f5").requireView().findViewById(R.id.lvFilters);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.rlFilter).performClick();
        AppSession.idle(200);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idle(200);
    }

    private static Dashlet tile(GridView grid, String module) {
        if (grid.getAdapter() == null) return null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Dashlet d = (Dashlet) grid.getAdapter().getItem(i);
            if (d.getModuleKey().equals(module)) return d;
        }
        return null;
    }
}
