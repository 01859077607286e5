package com.valneza.telecaller.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.util.Utils;

import crmserver.CrmServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A phone call ends: CallReceiver reads it from the call log, CallLogBackgroundWorker sends it to the CRM. */
@RunWith(RobolectricTestRunner.class)
public class CallLoggingTest {
    private CrmServer server;
    private final Application app = ApplicationProvider.getApplicationContext();
    private CallSMSSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SystemCallLog.register();
        settings = CallSettingsTest.open(app);
    }

    @After
    public void tearDown() {
        // the app's answer to a logged call ends in a toast: it is let in here, not in the next test's start
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) AppSession.idle(100);
        server.stop();
    }

    /** Device calling is on from demo's login: the call settings show SIM 1's switches. */
    @Test
    public void finishedCallIsLoggedOnTheRecordWithItsNumber() throws Exception {
        assertTrue(settings.findViewById(R.id.sim_slot_1).isShown());
        CallSettingsTest.switchOn(settings, R.id.switch_all_calls_logged, "LOG_ALL_CALLS_SIM_1");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        JSONObject call = AppSession.waitFor(() -> firstCall("enjay_lat_destination_number = '+15550111' AND logged_via = 'Calllog'"));
        assertEquals("Outbound", call.getString("direction"));
        assertEquals("Held", call.getString("call_status"));
        assertEquals("00:00:42", call.getString("duration"));
        assertEquals("+15550100", call.getString("enjay_lat_source_number"));
        assertEquals("lead-1", call.getString("parent_id"));
    }

    @Test
    public void crmNumbersOnlyLogsTheMissedCallFromALeadButNotTheUnknownNumber() throws Exception {
        CallSettingsTest.switchOn(settings, R.id.switch_only_crm_number_logged, "LOG_CRM_NUMBERS_ONLY_SIM_1");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550112"));
        SystemCallLog.add("+15550112", CallLog.Calls.MISSED_TYPE, 0, System.currentTimeMillis());
        SystemCallLog.add("+15559999", CallLog.Calls.OUTGOING_TYPE, 30, System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        JSONObject call = AppSession.waitFor(() -> firstCall("enjay_lat_source_number = '+15550112' AND logged_via = 'Calllog'"));
        assertEquals("Inbound", call.getString("direction"));
        assertEquals("Not Held", call.getString("call_status"));
        assertEquals("lead-2", call.getString("parent_id"));
        assertNull(firstCall("enjay_lat_destination_number = '+15559999'"));
    }

    @Test
    public void callPlacedFromARecordIsLoggedOnThatRecord() throws Exception {
        CallSettingsTest.switchOn(settings, R.id.switch_all_calls_logged, "LOG_ALL_CALLS_SIM_1");
        Activity opportunity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.ClickToDialPhone(opportunity, "+15550131", "+15550131", "Opportunity", "opp-1");
        assertEquals("tel:%2B15550131", shadowOf(opportunity).getNextStartedActivity().getDataString());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        SystemCallLog.add("+15550131", CallLog.Calls.OUTGOING_TYPE, 65, System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        JSONObject call = AppSession.waitFor(() -> firstCall("enjay_lat_destination_number = '+15550131' AND logged_via = 'Calllog'"));
        assertEquals("opp-1", call.getString("parent_id"));
        assertEquals("00:01:05", call.getString("duration"));
        assertFalse(AppSession.prefs().getBoolean("APP_LOG_CALL", true));
    }

    /** The broadcast the system sends on a phone-state change, then the receiver's 4 s wait. */
    private void phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private JSONObject firstCall(String query) {
        return firstCall(server, query);
    }

    /** The first Call the server stores that matches the query, or null. */
    static JSONObject firstCall(CrmServer server, String query) {
        try {
            JSONArray data = post(server, "getentry-list-new", new JSONObject().put("module_name", "Call").put("query", query)).getJSONArray("data");
            return data.length() > 0 ? data.getJSONObject(0) : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject post(CrmServer server, String endpoint, JSONObject rest) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + AppSession.prefs().getString("LOGIN_TOKEN", ""));
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("rest_data", rest).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
