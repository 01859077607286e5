package com.valneza.telecaller.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;

import crmserver.CrmServer;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** Syncing the phone's call history to the CRM: calls picked on the sync screen, and the periodic sync. */
@RunWith(RobolectricTestRunner.class)
public class CallSyncTest {
    private CrmServer server;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SystemCallLog.register();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM A").buildSubscriptionInfo());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedCallIsSyncedOnceTheUsersNumberIsSaved() throws Exception {
        long now = System.currentTimeMillis();
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 90, now - 120_000);
        SystemCallLog.add("+15559999", CallLog.Calls.MISSED_TYPE, 0, now - 60_000);
        CallSyncMainActivity screen = Robolectric.buildActivity(CallSyncMainActivity.class).setup().get();
        View sync = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sync_to_crm).getActionView();
        pickSecondCall(screen);
        sync.performClick();

        // The profile has no number yet: the app asks for it and saves it on the user.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editTextDialogUserInput)).setText("+1 555-0100");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.waitFor(() -> AppSession.prefs().getString("phone_json", "").contains("+1 555-0100") ? true : null);

        pickSecondCall(screen);
        sync.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SyncCallLogAPICallService.class, start).create().startCommand(0, 1);

        JSONObject call = AppSession.waitFor(() -> CallLoggingTest.firstCall(server, "enjay_lat_destination_number = '+15550111'"
                + " AND logged_via = 'Calllog'"));
        assertEquals("+1 555-0100", call.getString("enjay_lat_source_number"));
        assertEquals("00:01:30", call.getString("duration"));
        assertEquals("lead-1", call.getString("parent_id"));
        assertNull(CallLoggingTest.firstCall(server, "enjay_lat_source_number = '+15559999'"));
    }

    @Test
    public void periodicSyncFromTheMainScreenLogsTheLastWeeksCalls() throws Exception {
        long day = 24 * 3600_000L;
        SystemCallLog.add("+15550132", CallLog.Calls.INCOMING_TYPE, 20, System.currentTimeMillis() - 2 * day);
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 10, System.currentTimeMillis() - 10 * day);
        AppSession.openMain(server);
        // demo's profile has a mobile number, so the main screen turns on logging all calls
        assertTrue(AppSession.prefs().getBoolean("LOG_ALL_CALLS_SIM_1", false));
        UUID sync = WorkManager.getInstance(app).getWorkInfosForUniqueWork("telecaller_syncing_manager").get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(sync);
        Intent start = AppSession.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(SyncCallLogAPICallService.class.getName())) return i;
            }
            return null;
        });
        Robolectric.buildService(SyncCallLogAPICallService.class, start).create().startCommand(0, 1);

        JSONObject call = AppSession.waitFor(() -> CallLoggingTest.firstCall(server, "enjay_lat_source_number = '+15550132' AND logged_via = 'Sync'"));
        assertEquals("Inbound", call.getString("direction"));
        assertEquals("con-2", call.getString("parent_id"));
        assertNull(CallLoggingTest.firstCall(server, "enjay_lat_destination_number = '+15550111' AND logged_via = 'Sync'"));
        AppSession.waitFor(() -> AppSession.prefs().getString("CALL_SYNC_TIME", "").isEmpty() ? null : true);
    }

    /** Waits for the listed calls (the missed one is newest) and picks the second. */
    private static void pickSecondCall(CallSyncMainActivity screen) {
        ListView list = AppSession.waitFor(() -> {
            ListView l = screen.findViewById(R.id.list_view);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2 ? l : null;
        });
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.mainLayout).performClick();
    }
}
