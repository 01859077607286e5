package com.valneza.telecaller.callRecordings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A call record's recording: played from its detail screen, and replaced by a file the user picks there. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private CrmServer server;
    private JsonObject call;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        // Clears the recorded activity starts so starts from other tests don't leak into this one.
        Views.clearStarted();
        // call-1 was logged with a recording
        call = TestSupport.table(server, "Call").get("call-1");
        // The link is set on the stored record so the detail screen shows it. The space is encoded
        // as %20, and the file name is shown decoded.
        call.addProperty("synapse_recording_link", server.baseUrl() + "/files/rec-1/Intro%20call.m4a");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordingOnTheCallsDetailPlaysInAnAudioApp() {
        Activity detail = open();
        AppSession.waitFor(() -> Views.find(detail, "Intro call.m4a")).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The link is handed to the audio app unchanged.
        assertEquals(call.get("synapse_recording_link").getAsString(), play.getDataString());
    }

    @Test
    public void pickedRecordingReplacesTheCallsRecordingOnTheServer() throws Exception {
        // The file is placed where the picked document URI points, primary:Recordings/Call under
        // external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Recordings/Call");
        folder.mkdirs();
        byte[] audio = {7, 7, 7};
        Files.write(new File(folder, "Ravi 0506.m4a").toPath(), audio);
        Activity detail = open();
        pick(detail, "content://com.android.externalstorage.documents/document/primary%3ARecordings%2FCall%2FRavi%200506.m4a");
        // Wait until the link no longer points at rec-1, which means the upload replaced it.
        AppSession.waitFor(() -> call.get("synapse_recording_link").getAsString().contains("/files/rec-1/") ? null : true);
        // The new link is downloaded to show that the uploaded bytes are the picked file's bytes.
        try (InputStream in = new URL(call.get("synapse_recording_link").getAsString()).openStream()) {
            assertArrayEquals(audio, in.readAllBytes());
        }
        // The same call record is updated. Its name is kept and no second call is created.
        assertEquals("Intro call with Ravi", call.get("name").getAsString());
        assertEquals(1, TestSupport.table(server, "Call").size());
    }

    @Test
    public void pickedFileThatIsNotOnTheDeviceIsNotSent() throws Exception {
        Activity detail = open();
        // No file was written at this path.
        pick(detail, "content://com.android.externalstorage.documents/document/primary%3ARecordings%2Fgone.m4a");
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The toast's message is its last child view.
        assertEquals("Recording file not found.", ((TextView) toast.getChildAt(toast.getChildCount() - 1)).getText().toString());
        assertEquals(server.baseUrl() + "/files/rec-1/Intro%20call.m4a", call.get("synapse_recording_link").getAsString());
    }

    private Activity open() {
        Activity detail = Robolectric.buildActivity(CallDetailActivity.class, new Intent(context, CallDetailActivity.class)
                .putExtra("record_id", "call-1").putExtra("module_name", "Call")).setup().get();
        AppSession.waitFor(() -> Views.find(detail, "Intro call with Ravi"));
        return detail;
    }

    /** Taps the attach action and returns the document the user picks in the system picker. */
    private static void pick(Activity detail, String document) {
        detail.findViewById(R.id.relativeLayoutAttachFile).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The result carries the document URI the way the system picker returns it.
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(document)));
    }
}
