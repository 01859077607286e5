package com.valneza.telecaller.autoDialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.ScoreCard;

import java.util.LinkedHashMap;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The auto-dialer of the Leads list: configured in its sheet, it counts down and calls the list's first lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AutoDialerTest {
    private CrmServer server;
    private Application app;
    private MainActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed in every test, so in withoutCallPermissionNothingStarts only
        // the phone permissions are missing.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void countsDownThenCallsEachLeadInTurn() {
        // All three phone permissions are needed. Without them the sheet stays open and nothing
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Dialog sheet = openSheet();
        ((EditText) sheet.findViewById(R.id.ExecutionNumber)).setText("2");
        ((EditText) sheet.findViewById(R.id.edt_whatsapp_interval)).setText("2");
        sheet.findViewById(R.id.button_start).performClick();
        TextView timer = main.findViewById(R.id.txt_automation_timer);
        // Wait for the countdown text before checking the layout, because the timer is filled
        // asynchronously.
        AppSession.waitFor(() -> timer.getText().toString().startsWith(main.getString(R.string.next_call_in)) ? true : null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.automationLayout).getVisibility());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Started activities were drained just before this, so the next one is the dialer's own
        // call. The idle must outlast the countdown set by the interval field.
        AppSession.idle(6000);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The "+" of the number is percent-encoded as %2B in the tel URI.
        assertEquals("tel:%2B15550113", call.getData().toString());
        // While calling, the timer line ends with the lead being called.
        assertTrue(timer.getText().toString().endsWith("John Mathew"));

        // the call ends (demo's login turns device calling on) and the user comes back to the list: after the break the next lead is called
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE})
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Pausing and resuming stands for the user coming back to the list. The dialer moves on
        // only after that.
        controller.pause().resume();
        AppSession.idle(6000);
        // The execution count is 2, so a second, different lead is called.
        assertEquals("tel:%2B15550111", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void closingTheCountdownCallsNobody() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // The count and interval fields keep their defaults here.
        openSheet().findViewById(R.id.button_start).performClick();
        AppSession.waitFor(() -> main.findViewById(R.id.automationLayout).getVisibility() == View.VISIBLE ? true : null);
        main.findViewById(R.id.close_timer).performClick();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The idle is longer than in the other tests so that a call started late would still be
        // caught.
        AppSession.idle(8000);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, main.findViewById(R.id.automationLayout).getVisibility());
    }

    @Test
    public void withoutCallPermissionNothingStarts() {
        Dialog sheet = openSheet();
        sheet.findViewById(R.id.button_start).performClick();
        AppSession.idle(6000);
        assertTrue(sheet.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.automationLayout).getVisibility());
        // Comparing with != Boolean.TRUE lets both a missing key and false pass.
        assertTrue(AppSession.prefs().getAll().get("is_auto_dialer_running") != Boolean.TRUE);
    }

    @Test
    public void scoreCardListCallsItsFirstLead() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Intent intent = new Intent(app, RecordsListActivity.class).putExtra("module_name", "Lead").putExtra("LIST_TYPE", "DASHBOARD_LIST")
                .putExtra("scorecard", new ScoreCard("Lead", "Leads", "3", ""));
        RecordsListActivity list = Robolectric.buildActivity(RecordsListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.listview_modules);
        AppSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0 ? true : null);
        // The expected number is read from the first row, so the assertion follows the list order
        // rather than a fixed seed value.
        Object first = ((LinkedHashMap<?, ?>) ((ListAdapter) rows.getAdapter()).getList().get(0)).get("phone_primary");
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.wa_Automation, 0);
        Dialog sheet = AppSession.waitFor(ShadowDialog::getLatestDialog);
        ((EditText) sheet.findViewById(R.id.ExecutionNumber)).setText("3");
        ((EditText) sheet.findViewById(R.id.edt_whatsapp_interval)).setText("2");
        sheet.findViewById(R.id.button_start).performClick();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        AppSession.idle(4000);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Uri.encode gives the same encoding the dialer's tel URI carries, for example "+" becomes
        // %2B.
        assertEquals("tel:" + Uri.encode(String.valueOf(first)), call.getData().toString());
    }

    private Dialog openSheet() {
        // The controller is kept so a test can pause and resume the same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        // A visible tv_count is taken as the sign that the list has loaded, before the toolbar
        // action is used.
        AppSession.waitFor(() -> main.findViewById(R.id.tv_count) != null && main.findViewById(R.id.tv_count).getVisibility() == View.VISIBLE ? true : null);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.wa_Automation, 0);
        // Only a BottomSheetDialog counts, so a dialog shown earlier is never returned as the
        // sheet.
        return AppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog ? ShadowDialog.getLatestDialog() : null);
    }
}
