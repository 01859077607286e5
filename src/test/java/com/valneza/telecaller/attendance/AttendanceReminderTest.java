package com.valneza.telecaller.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity schedules MarkAttendanceRemainder, which schedules NotificationRemainder's receivers. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceReminderTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        // every day a working day, whatever day the test runs
        TestSupport.settings(server).getAsJsonObject("attendance_config").addProperty("week_off", "");
        // Lets exact alarms be scheduled on SDK levels that check canScheduleExactAlarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        TestSupport.loginToMain(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clockInReminderIsPostedAndClearedWhenTheWindowCloses() throws Exception {
        // MarkAttendanceRemainder runs first, because it schedules the receivers fired after it.
        fire("MarkAttendanceRemainder");
        fire("NotificationRemainder$AttendanceInTimeNotification");
        Notification reminder = shadowOf(notifications).getNotification(600);
        assertEquals("Hey Demo User", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Clock-In Reminder", reminder.extras.getString(Notification.EXTRA_TEXT));
        // The default is true, so a missing key fails; only a stored false passes.
        assertTrue(!AppSession.prefs().getBoolean("ATTENDANCE_REMINDER_IN", true));

        fire("NotificationRemainder$ClearAttendanceClockInNotification");
        assertNull(shadowOf(notifications).getNotification(600));
    }

    @Test
    public void afterClockInOnlyTheClockOutReminderIsScheduled() throws Exception {
        TestSupport.settings(server).getAsJsonObject("attendance_config").addProperty("max_in_time", "23:59:59");
        // Clocks in on the server directly, on time because of the late max_in_time, before the
        // reminder chain runs.
        TestSupport.post(server, "attendance-mark", "{\"module_name\":\"Attendance\",\"name_value_list\":{\"id\":\"\",\"force_mark\":\"0\"}}");
        // A leftover notification, so that clearing it can be seen.
        notifications.notify(600, new Notification());
        fire("MarkAttendanceRemainder");
        AppSession.waitFor(() -> shadowOf(notifications).getNotification(600) == null ? true : null);
        // The default is false here, so only a stored true passes.
        assertTrue(AppSession.prefs().getBoolean("ATTENDANCE_REMINDER_IN", false));
        assertNull(alarm("NotificationRemainder$AttendanceInTimeNotification"));
        fire("NotificationRemainder$AttendanceOutTimeNotification");
        assertEquals("Clock-Out Reminder", shadowOf(notifications).getNotification(601).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Sends the scheduled alarm of the given receiver (waiting for it to be scheduled) and runs what it started. */
    private void fire(String receiver) throws Exception {
        // Waits until the alarm is scheduled, delivers it, then runs the main-looper work the
        // receiver started.
        AppSession.waitFor(() -> alarm(receiver)).send();
        ShadowLooper.idleMainLooper();
    }

    private PendingIntent alarm(String receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms set with a listener have no operation and are skipped; the first alarm aimed
            // at the receiver class wins.
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                    .equals("com.valneza.telecaller.attendance." + receiver)) return a.operation;
        }
        return null;
    }
}
