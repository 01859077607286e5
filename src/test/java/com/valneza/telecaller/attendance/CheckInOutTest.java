package com.valneza.telecaller.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.create.CheckOutActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.services.NotificationCheckout;
import com.valneza.telecaller.sqlitedb.DBHandler;

import crmserver.CrmServer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Check-in from a Meeting's detail screen, check-out through the pending-checkout notification's action. */
@RunWith(RobolectricTestRunner.class)
public class CheckInOutTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        TestSupport.loginToMain(server, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkInThenCheckOutFromTheNotification() throws Exception {
        DynamicDetailsActivity detail = Robolectric.buildActivity(DynamicDetailsActivity.class,
                new Intent(context, DynamicDetailsActivity.class).putExtra("record_id", "meet-1").putExtra("module_name", "Meeting")).setup().get();
        ShadowLooper.idleMainLooper();
        phoneAt(19.07, 72.87);
        detail.findViewById(R.id.rlCheckInX).performClick();
        AppSession.waitFor(() -> detail.findViewById(R.id.rlCheckOutX).getVisibility() == View.VISIBLE ? true : null);
        JsonObject task = checkInTaskOf("meet-1");
        assertEquals("Inprocess", task.get("status").getAsString());
        assertEquals("19.07", task.get("checkin_latitude").getAsString());
        assertEquals("72.87", task.get("checkin_longitude").getAsString());
        assertEquals("meet-1", new DBHandler(context).getRecordsCheckInOut().get("parent_id"));

        // the pending check-out notification and its action
        Intent service = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(NotificationCheckout.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NotificationCheckout.class, service).create().startCommand(0, 1);
        Notification pending = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2901);
        Intent open = shadowOf(pending.actions[0].actionIntent).getSavedIntent();

        CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class, open).setup().get();
        choose(checkOut.findViewById(R.id.linear_task_fields), "Completed");
        choose(checkOut.findViewById(R.id.linear_parent_fields), "Held");
        checkOut.findViewById(R.id.btn_checkout).performClick();
        AppSession.waitFor(() -> checkOut.isFinishing() ? true : null);

        assertEquals("Completed", task.get("status").getAsString());
        assertEquals("19.07", task.get("checkout_latitude").getAsString());
        assertEquals("Held", TestSupport.table(server, "Meeting").get("meet-1").get("status").getAsString());
        assertTrue(new DBHandler(context).getRecordsCheckInOut().isEmpty());
        assertEquals("", AppSession.prefs().getString("check_in_data", ""));
    }

    @Test
    public void checkInOnALeadSendsWhereThePhoneIs() throws Exception {
        // an administrator makes Leads a check-in module; the app reads it at its next start
        TestSupport.settings(server).getAsJsonArray("checkin_modules").add("Lead");
        AppSession.prefs().edit().putBoolean("attendance_allowed", false).commit();
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        AppSession.waitFor(() -> AppSession.prefs().getBoolean("attendance_allowed", false) ? true : null);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent(context, ContactDetailActivity.class)
                .putExtra("record_id", "lead-1").putExtra("module_name", "Lead").putExtra("record_name", "")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rlCheckInX).getVisibility());
        phoneAt(19.07, 72.87);
        detail.findViewById(R.id.rlCheckInX).performClick();
        AppSession.waitFor(() -> detail.findViewById(R.id.rlCheckOutX).getVisibility() == View.VISIBLE ? true : null);
        JsonObject task = checkInTaskOf("lead-1");
        assertEquals("19.07", task.get("checkin_latitude").getAsString());
        assertEquals("72.87", task.get("checkin_longitude").getAsString());
    }

    @Test
    public void checkInMadeElsewhereBecomesThePendingCheckOut() throws Exception {
        JsonObject task = TestSupport.post(server, "setentry-create", "{\"module_name\":\"Task\",\"name_value_list\":{\"name\":\"Visit\","
                + "\"check_in\":true,\"start_date\":\"2025-06-16 10:00:00\",\"status\":\"Inprocess\",\"flex_relate\":{\"moduleName\":\"Meeting\",\"moduleId\":\"meet-1\"}}}");
        // the app starts again: its save-user answer carries the open check-in
        AppSession.prefs().edit().putBoolean("attendance_allowed", false).commit();
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        AppSession.waitFor(() -> AppSession.prefs().getBoolean("attendance_allowed", false) ? true : null);
        HashMap<String, String> pending = new DBHandler(context).getRecordsCheckInOut();
        assertEquals(task.get("id").getAsString(), pending.get("response_id"));
        assertEquals("meet-1", pending.get("parent_id"));
        assertEquals("Meeting", pending.get("parent_type"));

        // another record's detail offers to check out of the pending one first
        DynamicDetailsActivity other = Robolectric.buildActivity(DynamicDetailsActivity.class,
                new Intent(context, DynamicDetailsActivity.class).putExtra("record_id", "task-1").putExtra("module_name", "Task")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, other.findViewById(R.id.rlCheckOutOther).getVisibility());
        other.findViewById(R.id.rlCheckOutOther).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Check-Out Pending", ((TextView) ask.findViewById(R.id.custom_title)).getText().toString());
        ask.findViewById(R.id.positive_btn).performClick();
        assertEquals(CheckOutActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkOutTimeIsSentInUtcFromAPhoneInAnotherZone() throws Exception {
        JsonObject task = TestSupport.post(server, "setentry-create", "{\"module_name\":\"Task\",\"name_value_list\":{\"name\":\"Visit\","
                + "\"check_in\":true,\"start_date\":\"2025-06-16 10:00:00\",\"status\":\"Inprocess\",\"flex_relate\":{\"moduleName\":\"Meeting\",\"moduleId\":\"meet-1\"}}}");
        AppSession.prefs().edit().putBoolean("attendance_allowed", false).commit();
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        AppSession.waitFor(() -> AppSession.prefs().getBoolean("attendance_allowed", false) ? true : null);
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
            choose(checkOut.findViewById(R.id.linear_task_fields), "Completed");
            choose(checkOut.findViewById(R.id.linear_parent_fields), "Held");
            long now = System.currentTimeMillis();
            checkOut.findViewById(R.id.btn_checkout).performClick();
            AppSession.waitFor(() -> checkOut.isFinishing() ? true : null);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sent = TestSupport.table(server, "Task").get(task.get("id").getAsString()).get("end_date").getAsString();
            assertTrue(sent, Math.abs(utc.parse(sent).getTime() - now) < 60_000);
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void checkOutWithNothingPendingCloses() {
        CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        assertTrue(checkOut.isFinishing());
    }

    /** The Task the check-in made on this record, as the server holds it. */
    private JsonObject checkInTaskOf(String parentId) throws Exception {
        JsonObject task = null;
        for (JsonObject t : TestSupport.table(server, "Task").values()) if (parentId.equals(t.get("parent_id").getAsString())) task = t;
        return task;
    }

    /** The phone's GPS reports this place. */
    private void phoneAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    /** Picks the option with this label in the first spinner of a form. */
    private static void choose(LinearLayout form, String label) {
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Spinner) {
                Spinner s = (Spinner) form.getChildAt(i);
                for (int p = 0; p < s.getCount(); p++) if (label.equals(String.valueOf(s.getItemAtPosition(p)))) s.setSelection(p);
                return;
            }
        }
    }
}
