package com.valneza.telecaller.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.calllogs.CallSettingsTest;
import com.valneza.telecaller.calllogs.SystemCallLog;
import com.valneza.telecaller.fragment.DashboardFragment;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The dial pad: recent calls from the phone's call log, and a typed number called from the app. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
    private CrmServer server;
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        // Granted up front so the dial screen can read the log and place the call without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SystemCallLog.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recentCallIsListedAndTheTypedNumberIsCalled() {
        // One outgoing call of 42 seconds, made 60,000 ms (a minute) ago, is the only entry the
        // recents list should show.
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, System.currentTimeMillis() - 60_000);
        // demo calls from the phone itself, which dials once a call logging option is on
        CallSettingsTest.switchOn(CallSettingsTest.open(app), R.id.switch_all_calls_logged, "LOG_ALL_CALLS_SIM_1");
        DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
        // Recents load asynchronously, so this polls until the adapter holds exactly that one
        // call.
        RecyclerView recents = AppSession.waitFor(() -> {
            RecyclerView r = dial.findViewById(R.id.recycler_call_log);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == 1 ? r : null;
        });
        assertEquals(1, recents.getAdapter().getItemCount());
        // the expanded keypad lies below the toolbar and the Recents/Contacts tabs
        assertTrue(dial.findViewById(R.id.bottomSheet).getTop() >= dial.findViewById(R.id.dialpad_tablayout).getBottom());

        // The keys spell 5 5 5 0 1 1 2, the number expected in the tel: URI below.
        for (int key : new int[]{R.id.btnFive, R.id.btnFive, R.id.btnFive, R.id.btnZero, R.id.btnOne, R.id.btnOne, R.id.btnTwo}) {
            dial.findViewById(key).performClick();
        }
        dial.findViewById(R.id.Call).performClick();

        Intent call = shadowOf(dial).getNextStartedActivity();
        // ACTION_CALL places the call directly, and the URI carries exactly the typed digits with
        // no prefix added.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550112", call.getDataString());
        // A call placed from the app sets this flag.
        assertTrue(AppSession.prefs().getBoolean("APP_LOG_CALL", false));
    }

    /** agent's login names an IVR service: the dashboard's dial button shows, and a typed number is called through the service. */
    @Test
    public void agentsDashboardDialButtonCallsThroughTheIvrService() throws Exception {
        // Overlay drawing is reported as allowed before the main screen is built.
        ShadowSettings.setCanDrawOverlays(true);
        while (shadowOf(app).getNextStartedActivity() != null) ; // the main screen demo's login opened
        MainActivity main = AppSession.openMain(server, "agent", "agent123").get();
        View button = ((DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame)).requireView().findViewById(R.id.fabMoveable);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNotNull(((ImageView) button).getDrawable());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The started-activity queue was drained just before this click, so the next intent is the
        // dial screen's.
        button.performClick();
        DialActivity dial = Robolectric.buildActivity(DialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int key : new int[]{R.id.btnFive, R.id.btnFive, R.id.btnFive, R.id.btnZero, R.id.btnOne, R.id.btnOne, R.id.btnTwo}) {
            dial.findViewById(key).performClick();
        }
        dial.findViewById(R.id.Call).performClick();

        // the calling options: the phone's own call and the IVR service
        AlertDialog options = (AlertDialog) AppSession.waitFor(ShadowDialog::getLatestDialog);
        ListView list = options.getListView();
        // Exactly two options: the phone's own call and the IVR service.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The option is matched by its label. If no label matches, nothing is selected.
            if (list.getAdapter().getItem(i).equals("Synapse IVR")) list.performItemClick(null, i, i);
        }
        options.findViewById(R.id.btnCall).performClick();
        // Polls the server until a Call record exists whose destination is the typed number.
        JSONObject call = AppSession.waitFor(() -> {
            try {
                JSONArray data = AppSession.post(server, "getentry-list-new", new JSONObject().put("module_name", "Call")
                        .put("query", "enjay_lat_destination_number = '5550112'")).getJSONArray("data");
                return data.length() > 0 ? data.getJSONObject(0) : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The source is the agent's own number, not the typed one.
        assertEquals("+15550101", call.getString("enjay_lat_source_number"));
        assertEquals("Outbound", call.getString("direction"));
        assertTrue(call.getString("name").endsWith("via synapse"));
    }
}
