package com.valneza.telecaller.email;

import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.daimajia.swipe.SwipeLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.others.NotificationActivity;
import com.valneza.telecaller.attendance.TestSupport;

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
        // Notifications load asynchronously, so this waits for at least one row.
        AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0 ? true : null);
        // The row is built straight from the adapter. The click goes to the swipe layout's
        // surface, the front layer, not its hidden actions.
        SwipeLayout row = rows.getAdapter().getView(0, null, rows).findViewById(R.id.swipe);
        row.getSurfaceView().performClick();
        AppSession.waitFor(() -> {
            try {
                // An empty read_at means the mark-as-read request hasn't landed yet. Returning
                // null keeps the wait going.
                return TestSupport.table(server, "Notification").get("ntf-1").get("read_at").getAsString().isEmpty() ? null : true;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
    }
}
