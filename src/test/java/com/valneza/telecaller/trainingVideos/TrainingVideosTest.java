package com.valneza.telecaller.trainingVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.list.Views;
import com.valneza.telecaller.sqlitedb.DBHandler;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The user's training videos: fetched after login, listed for the screen, played, and reported as watched. */
@RunWith(RobolectricTestRunner.class)
public class TrainingVideosTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        // Set before openMain, so the alarms it schedules can be exact ones.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppSession.openMain(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void generalVideoForTheMobileAppIsListedPlayedAndMarkedWatched() throws Exception {
        // the fetch MainActivity schedules
        AppSession.waitFor(this::videoFetch).send();
        DBHandler videos = DBHandler.getInstance(context);
        // waitFor keeps polling while the lambda returns null, which is why each check maps false
        // to null.
        AppSession.waitFor(() -> videos.watchCount("generals", "") > 0 ? true : null);

        // as the drawer's General Videos opens the player
        YoutubePlayerBaseActivity player = Robolectric.buildActivity(YoutubePlayerBaseActivity.class,
                new Intent(context, YoutubePlayerBaseActivity.class).putExtra("module_view", "generals").putExtra("module", "")).setup().get();
        // Lets the list fill before rows are searched by text.
        ShadowLooper.idleMainLooper();
        // A video meant only for the web is not listed in the app.
        assertNull("web-only video left out", Views.find(player, "Dashboard reports"));
        // A click on the row's root starts playback of that video.
        Views.up(Views.find(player, "Logging your first call"), R.id.root_of_adapter).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Logging your first call", ((TextView) player.findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.Video_Linear).getVisibility());
        // A nonzero width shows that each icon was actually laid out.
        for (int icon : new int[]{R.id.close, R.id.searchic, R.id.bottom_sheet_close})
            assertTrue("icon laid out", player.findViewById(icon).getWidth() > 0);
        assertTrue(((ImageView) player.findViewById(R.id.spinner_image)).getDrawable() != null);
        assertEquals("YouTube: dQw4w9WgXcQ", Views.texts(player.findViewById(R.id.video_view)).get(0));
        // Playing the only listed video brings watchCount down to zero.
        AppSession.waitFor(() -> videos.watchCount("generals", "") == 0 ? true : null);

        // the next fetch brings a newly assigned video; the watched one stays watched
        TestSupport.post(server, "setentry-create", "{\"module_name\":\"TrainingVideoUser\",\"name_value_list\":{\"title\":\"Converting a lead\","
                + "\"url\":\"https://youtu.be/aqz-KE-bpKQ\",\"platform\":\"both\",\"module_name\":\"alls\",\"module_view\":\"generals\",\"watch_count\":\"0\",\"assigned_user_id\":\"1\"}}");
        // Fires the fetch directly; if no fetch alarm is found, videoFetch gives null and this
        // line throws.
        videoFetch().send();
        AppSession.waitFor(() -> videos.getAllYoutubeVidoes("", "generals").size() == 2 ? true : null);
        // Two videos are now listed but watchCount is 1: the played one kept its state and only
        // the new one counts.
        assertEquals(1, videos.watchCount("generals", ""));
    }

    /**
     * The scheduled alarm whose intent targets a class ending in ScheduleYoutubeVideos, or null if
     * there is none.
     */
    private PendingIntent videoFetch() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("ScheduleYoutubeVideos")) return a.operation;
        }
        return null;
    }
}
