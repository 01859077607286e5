package com.valneza.telecaller.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.calllogs.SystemCallLog;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dial pad: recent calls from the phone's call log, and a typed number called from the app. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
    private CrmServer server;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SystemCallLog.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recentCallIsListedAndTheTypedNumberIsCalled() {
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, System.currentTimeMillis() - 60_000);
        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        RecyclerView recents = AppSession.waitFor(() -> {
            RecyclerView r = dial.findViewById(R.id.recycler_call_log);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == 1 ? r : null;
        });
        assertEquals(1, recents.getAdapter().getItemCount());

        for (int key : new int[]{R.id.btnFive, R.id.btnFive, R.id.btnFive, R.id.btnZero, R.id.btnOne, R.id.btnOne, R.id.btnTwo}) {
            dial.findViewById(key).performClick();
        }
        dial.findViewById(R.id.Call).performClick();

        Intent call = shadowOf(dial).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550112", call.getDataString());
        assertTrue(AppSession.prefs().getBoolean("APP_LOG_CALL", false));
    }
}
