package com.valneza.telecaller.callRecordings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.calllogs.CallSyncMainActivity;
import com.valneza.telecaller.calllogs.SystemCallLog;

import crmserver.CrmServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Playing a call's recording from the phone's call list: the maker's recordings folder is searched for the call's file. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordingTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Recordings are written here; setUp makes Xiaomi the maker, so this is the folder the call
     * list searches.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "MIUI/sound_recorder/call_rec");
    /**
     * Kept before setUp overwrites the static field, so tearDown can put it back for later tests
     * in the same process.
     */
    private final String maker = Build.MANUFACTURER;
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SystemCallLog.register();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM A").buildSubscriptionInfo());
        // MANUFACTURER is a static field that outlives this test, which is why tearDown restores
        // it.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // Files.write in recording() fails if the folder does not exist yet.
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        server.stop();
    }

    @Test
    public void xiaomiRecordingOfTheCallsStartAndLengthIsPlayed() throws Exception {
        // Two minutes back, so the 42 s call has ended well before now.
        long start = System.currentTimeMillis() - 120_000;
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, start);
        // both start 2 s after the call; only the older one is as long as the call (less a second)
        File match = recording("Ravi Kumar(+15550111)_", start + 2000, 41_000, new byte[]{1, 2, 3});
        match.setLastModified(start);
        // This file is newer, so choosing by latest modification time would pick the wrong
        // recording and fail the test.
        recording("Meera(+15550112)_", start + 2000, 20_000, new byte[]{9}).setLastModified(start + 60_000);

        callRow().findViewById(R.id.relativeLayoutPlay).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The URI must come from the app's FileProvider authority; any other URI for the same file
        // would not be equal.
        assertEquals(FileProvider.getUriForFile(app, "com.valneza.telecaller.provider", match), play.getData());
    }

    @Test
    public void callWithoutARecordingSaysSo() throws Exception {
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, System.currentTimeMillis() - 120_000);
        callRow().findViewById(R.id.relativeLayoutPlay).performClick();
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The toast's text view is the last child of its view.
        assertEquals("Recording not found.", ((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString());
    }

    /** A recording file named prefix + its start (yyyyMMddHHmmss), with the length the media reader gives for it. */
    private File recording(String prefix, long at, int lengthMs, byte[] bytes) throws Exception {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is; a start of
        // 14:05:09 ends the name in 140509.
        File f = new File(folder, prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date(at)) + ".mp3");
        Files.write(f.toPath(), bytes);
        // Robolectric's retriever only knows a duration registered for this exact absolute path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(f.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
        return f;
    }

    /** The call's row on the call sync screen, which lists the phone's calls. */
    private static View callRow() {
        CallSyncMainActivity screen = Robolectric.buildActivity(CallSyncMainActivity.class).setup().get();
        // The list is filled asynchronously; a count of 1 means the single call added by the test
        // is there.
        ListView list = AppSession.waitFor(() -> {
            ListView l = screen.findViewById(R.id.list_view);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 1 ? l : null;
        });
        // Without populateItems the ListView creates no child views under Robolectric, and
        // getChildAt(0) would be null.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }
}
