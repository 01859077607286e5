package com.valneza.telecaller.autoDialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.autoDialer.autoDialerUtils.SmartNotificationManager;
import com.valneza.telecaller.autoDialer.data.CachedApiDAO;
import com.valneza.telecaller.inLineEdit.QuickEdit;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;

import crmserver.CrmServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A quick edit saved offline is cached; the Leads list warns of it and its Sync sends it once online, then sums up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CachedRequestSyncTest {
    private CrmServer server;
    private MainActivity main;
    private CachedApiDAO dao;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the app's own Room DAO, so the test sees exactly what the app cached.
        dao = RoomDataBase.Companion.getInstance(main).cachedApiDAO();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline save.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, saveData caches the request instead of sending it.
        shadowOf(cm).setActiveNetworkInfo(null);
        QuickEdit.Companion.saveData(main, "Lead", "lead-1", Map.of("status", "Converted"), false, dao);
        // The network is restored so Sync can reach the server afterwards.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Every test starts from exactly one cached request.
        assertEquals(1, dao.getRequest().size());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncSendsCachedEditAndClearsWarning() throws Exception {
        View warning = openLeads();
        main.findViewById(R.id.syncButton).performClick();
        AppSession.waitFor(() -> dao.getRequest().isEmpty() ? true : null);
        assertEquals("Converted", status("lead-1"));
        AppSession.waitFor(() -> warning.getVisibility() == View.GONE ? true : null);
        // The long idle gives the sync summary time to show after the request is sent.
        AppSession.idle(30000);
        assertEquals("1 record's synced from total 1", AppSession.alertMessage());
    }

    @Test
    public void unreachableServerKeepsRequestCached() {
        View warning = openLeads();
        // The server is stopped only after the warning shows, so the failure happens during Sync
        // itself.
        server.stop();
        main.findViewById(R.id.syncButton).performClick();
        AppSession.idle(3000);
        assertEquals(1, dao.getRequest().size());
        assertEquals(View.VISIBLE, warning.getVisibility());
    }

    @Test
    public void summaryInBackgroundIsNotificationWithItsOwnCounts() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, new String[]{main.getPackageName()});
        // With IMPORTANCE_CACHED the app counts as in the background, so the summary is posted as
        // a notification rather than shown as an alert.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        SmartNotificationManager.INSTANCE.notify(main, "Record Synced", "1 record's synced from total 1");
        SmartNotificationManager.INSTANCE.notify(main, "Record Synced", "0 record's synced from total 2");
        List<Notification> posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The second summary replaces the first. One notification is left, and it carries the
        // latest counts.
        assertEquals(1, posted.size());
        assertEquals("0 record's synced from total 2", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private View openLeads() {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        // The view is returned only once it is visible, because waitFor keeps retrying while it
        // gets null.
        return AppSession.waitFor(() -> {
            View w = main.findViewById(R.id.syncWarning);
            return w != null && w.getVisibility() == View.VISIBLE ? w : null;
        });
    }

    private String status(String id) throws Exception {
        JSONObject res = AppSession.post(server, "getentry-detail", new JSONObject().put("module_name", "Lead").put("id", id));
        return res.getJSONObject("entry_list").getJSONObject("name_value_list").getJSONObject("status").getString("value");
    }
}
