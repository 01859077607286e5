package com.valneza.telecaller.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;

import crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AttendanceMarkTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valneza.telecaller/" + R.raw.in),
                new ShadowMediaPlayer.MediaInfo());
        main = TestSupport.loginToMain(server, Manifest.permission.CAMERA).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clockInThenOutShowsTimesAndClosesTheDay() throws Exception {
        JsonObject config = TestSupport.settings(server).getAsJsonObject("attendance_config");
        config.addProperty("max_in_time", "23:59:59");
        config.addProperty("out_time", "00:00:00");
        Fragment home = openHome();
        View root = home.requireView();
        root.findViewById(R.id.ll_clock_inout).performClick();
        submitSelfie("first in");
        AppSession.waitFor(() -> "in".equals(AppSession.prefs().getString("attendance_status", "")) ? true : null);

        JsonObject stored = TestSupport.table(server, "Attendance").values().iterator().next();
        assertEquals("first in", stored.get("comment").getAsString());
        assertEquals("1", stored.get("assigned_user_id").getAsString());
        JsonObject photo = JsonParser.parseString(stored.get("filename").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(photo.get("filename").getAsString().startsWith("CLOCKIN"));
        assertTrue(Double.parseDouble(photo.get("fileSize").getAsString()) > 0);
        assertEquals(shown(stored.get("in_time").getAsString()), text(root, R.id.txt_clockin));
        assertEquals(home.getString(R.string.clock_out), text(root, R.id.txt_clock_inout));

        root.findViewById(R.id.ll_clock_inout).performClick();
        submitSelfie("going home");
        AppSession.waitFor(() -> "out".equals(AppSession.prefs().getString("attendance_status", "")) ? true : null);
        assertEquals(1, TestSupport.table(server, "Attendance").size());
        assertEquals(shown(stored.get("out_time").getAsString()), text(root, R.id.txt_clockout));
        assertEquals(home.getString(R.string.clock_in), text(root, R.id.txt_clock_inout));

        // the day is done: a third tap is refused before the camera opens
        root.findViewById(R.id.ll_clock_inout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(camera());
        assertEquals(home.getString(R.string.already_mark), text(ShadowDialog.getLatestDialog().findViewById(R.id.sub_title)));
    }

    @Test
    public void lateClockInIsResentWithForceMarkOnceConfirmed() throws Exception {
        TestSupport.settings(server).getAsJsonObject("attendance_config").addProperty("max_in_time", "00:00:00");
        // the server's clock at exactly 00:00:00 would not be past it
        while (LocalTime.now(ZoneOffset.UTC).toSecondOfDay() < 2) Thread.sleep(200);
        Fragment home = openHome();
        home.requireView().findViewById(R.id.ll_clock_inout).performClick();
        submitSelfie("late");
        Dialog confirm = AppSession.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.sub_title) != null ? d : null;
        });
        assertTrue(text(confirm.findViewById(R.id.sub_title)).contains("past the clock-in time"));
        assertEquals(0, TestSupport.table(server, "Attendance").size());

        confirm.findViewById(R.id.positive_btn).performClick();
        AppSession.waitFor(() -> "in".equals(AppSession.prefs().getString("attendance_status", "")) ? true : null);
        JsonObject stored = TestSupport.table(server, "Attendance").values().iterator().next();
        assertEquals("Late", stored.get("in_status").getAsString());
        assertEquals("late", stored.get("comment").getAsString());
    }

    @Test
    public void earlyClockOutAfterAForcedClockInIsAskedAgain() throws Exception {
        JsonObject config = TestSupport.settings(server).getAsJsonObject("attendance_config");
        config.addProperty("max_in_time", "00:00:00");
        config.addProperty("out_time", "23:59:59");
        while (LocalTime.now(ZoneOffset.UTC).toSecondOfDay() < 2) Thread.sleep(200);
        Fragment home = openHome();
        home.requireView().findViewById(R.id.ll_clock_inout).performClick();
        submitSelfie("late");
        confirmation().findViewById(R.id.positive_btn).performClick();
        AppSession.waitFor(() -> "in".equals(AppSession.prefs().getString("attendance_status", "")) ? true : null);

        home.requireView().findViewById(R.id.ll_clock_inout).performClick();
        submitSelfie("early");
        assertTrue(text(confirmation().findViewById(R.id.sub_title)).contains("before the clock-out time"));
        JsonObject stored = TestSupport.table(server, "Attendance").values().iterator().next();
        assertTrue(!stored.has("out_time") || stored.get("out_time").getAsString().isEmpty());
    }

    /** The server's force-mark question, once it shows. */
    private static Dialog confirmation() {
        return AppSession.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.sub_title) != null ? d : null;
        });
    }

    @Test
    public void drawerClockButtonOpensTheCameraAtOnce() {
        View button = main.findViewById(R.id.img_att_out);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(main.getString(R.string.clock_in), text(button));
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AttendanceMain.class, main.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
        assertNotNull(camera());
    }

    /** A UTC server time as the screen shows it: in the login time zone, in the user's time format. */
    private static String shown(String utc) throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat(AppSession.prefs().getString("TIME_FORMAT", ""));
        out.setTimeZone(TimeZone.getTimeZone(AppSession.prefs().getString("LOGIN_TIMEZONE", "")));
        return out.format(in.parse(utc));
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private Fragment openHome() {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.third_nav);
        Fragment home = AppSession.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame);
            return f == null ? null : f.getChildFragmentManager().findFragmentById(R.id.fragment_container_attendance)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
        });
        assertEquals(AttendanceHome.class, home.getClass());
        return home;
    }

    /** The camera app's part: writes a picture to the file the screen asked for and returns; then the prompt's Submit. */
    private void submitSelfie(String comment) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult camera = camera();
        assertNotNull(camera);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = newest(main.getExternalFilesDir(null));
        try (OutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.edtAttendanceComment)).setText(comment);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The camera intent the screen started, if any (other started screens are skipped). */
    private ShadowActivity.IntentForResult camera() {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.intent.getAction())) return i;
        }
        return null;
    }

    private static File newest(File dir) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.toPath())) {
            return files.map(java.nio.file.Path::toFile).filter(File::isFile).max(java.util.Comparator.comparingLong(File::lastModified)).get();
        }
    }
}
