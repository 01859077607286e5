package com.valneza.telecaller.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.calllogs.BWFromCRMNew;

import crmserver.CrmServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Global search (from the call block screen's "from CRM" search) and the recently viewed list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchAndRecentTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void globalSearchReturnsPickedRecordsNumber() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppSession.waitFor(() -> AppSession.prefs().getString("global_search_module_list", "").isEmpty() ? null : true);
        Activity a = Robolectric.buildActivity(BWFromCRMNew.class, new Intent().putExtra("search", "Ravi")).setup().get();
        ListView list = a.findViewById(R.id.global_list);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getHeight() > 0 && list.getChildCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.headerView)).getText().toString());
        row.findViewById(R.id.relative).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(List.of("+15550111"), shadowOf(a).getResultIntent().getSerializableExtra("numbers"));
    }

    @Test
    public void searchRerunForChosenModulesReplacesItsTabs() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppSession.waitFor(() -> AppSession.prefs().getString("global_search_module_list", "").isEmpty() ? null : true);
        Activity a = Robolectric.buildActivity(BWFromCRMNew.class, new Intent().putExtra("search", "Ravi")).setup().get();
        ListView list = a.findViewById(R.id.global_list);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 ? true : null);
        TabLayout tabs = a.findViewById(R.id.tab_layout1);
        int shown = tabs.getTabCount();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.module_select, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        AppSession.idle(2000);
        assertEquals(shown, tabs.getTabCount());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void recentlyViewedListsOpenedRecordAndReopensIt() {
        Activity viewed = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("record_id", "lead-3")
                .putExtra("module_name", "Lead").putExtra("record_name", "John Mathew")).setup().get();
        AppSession.waitFor(() -> Views.texts(viewed).contains("Bluepeak Clinics") ? true : null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSession.waitFor(() -> AppSession.prefs().getBoolean("recent_view_enable", false) ? true : null);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        ShadowLooper.idleMainLooper();
        ListView list = Views.openFromDrawer(main, "Recently viewed", 1);
        Views.clearStarted();
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("lead-3", open.getStringExtra("record_id"));
        assertEquals("Lead", open.getStringExtra("module_name"));
    }
}
