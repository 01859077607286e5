package com.valneza.telecaller.email;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.others.NotificationActivity;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.models.Notification;
import com.valneza.telecaller.singleton.Constant;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening an unread notification marks it read on the server (mark-as-read with is_read "0"). */
@RunWith(RobolectricTestRunner.class)
public class NotificationReadTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        TestSupport.loginToMain(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openingAnUnreadNotificationMarksItRead() throws Exception {
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), NotificationActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.list_notification);
        AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0 ? true : null);
        SwipeLayout row = rows.getAdapter().getView(0, null, rows).findViewById(R.id.swipe);
        row.getSurfaceView().performClick();
        AppSession.waitFor(() -> {
            try {
                return TestSupport.table(server, "Notification").get("ntf-1").get("read_at").getAsString().isEmpty() ? null : true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void openingTheUnreadOneBesideAReadOneLeavesNoUnreadCount() throws Exception {
        AppSession.waitFor(() -> AppSession.prefs().getInt(Constant.NOTIFICATION_UNREAD_COUNT, 0) == 1 ? true : null);
        JsonObject seen = TestSupport.table(server, "Notification").get("ntf-1").deepCopy();
        seen.addProperty("id", "ntf-2");
        seen.addProperty("read_at", "2024-01-01 09:00:00");
        TestSupport.table(server, "Notification").put("ntf-2", seen);
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), NotificationActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.list_notification);
        AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 ? true : null);
        int unread = "ntf-1".equals(((Notification) rows.getAdapter().getItem(0)).getId()) ? 0 : 1;
        ((SwipeLayout) rows.getAdapter().getView(unread, null, rows).findViewById(R.id.swipe)).getSurfaceView().performClick();
        AppSession.waitFor(() -> ((Notification) rows.getAdapter().getItem(unread)).getRead_at().isEmpty() ? null : true);
        assertEquals(0, AppSession.prefs().getInt(Constant.NOTIFICATION_UNREAD_COUNT, -1));
    }
}
