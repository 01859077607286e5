package com.valneza.telecaller.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.settings.ActivityFeedback;
import com.valneza.telecaller.activity.settings.SupportMechanismActivity;
import com.valneza.telecaller.singleton.Constant;

import crmserver.CrmServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings' help entries: the log file mailed through the FileProvider, feedback, the support desk's call and mail. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        // Opening main may start other activities; the loop below drains them so each test's
        // getNextStartedActivity sees only what its own clicks start.
        main = AppSession.openMain(server).get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void helpSendsTheLogFileByMail() {
        DialogFragment help = openHelp();
        help.requireView().findViewById(R.id.sendLog).performClick();
        // Send Log first asks for confirmation in a dialog, and only its positive button sends the
        // mail.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The mail is wrapped in a chooser; the ACTION_SEND intent itself sits in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Log File of Demo User from "));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valneza.telecaller.provider", log.getAuthority());
        // The URI path is "/external_files/" plus a path under getExternalFilesDir(null), so
        // "/external_files/log.txt" maps back to <external files dir>/log.txt.
        assertTrue(new File(main.getExternalFilesDir(null), log.getPath().substring("/external_files/".length())).isFile());
        // Without this grant the receiving mail app cannot read the attached content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void feedbackIsMailedToSupportWithRatingAndMessage() {
        openHelp().requireView().findViewById(R.id.feedback).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, open).setup().get();
        EditText message = feedback.findViewById(R.id.feedback_message);
        // An empty message is refused: the field shows the error and no activity is started.
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals(feedback.getString(R.string.feedback_message_required), message.getError().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((RatingBar) feedback.findViewById(R.id.feedback_rating)).setRating(4);
        // With rating 4 the mail body starts "Rating: 4/5", a blank line, then the message.
        message.setText("Sync is quick");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A bare "mailto:" data URI leaves only mail apps in the chooser.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{Constant.SAMVAD_APP_SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Rating: 4/5\n\nSync is quick"));
        // The feedback screen closes once the mail is handed off.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void supportScreenCallsAndMailsTheDesk() {
        settings().requireView().findViewById(R.id.rl_support).performClick();
        SupportMechanismActivity support = Robolectric.buildActivity(SupportMechanismActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        support.findViewById(R.id.support_call).performClick();
        // The number is passed through Uri.encode, so it is compared in its encoded form.
        assertEquals("tel:" + Uri.encode(Constant.SAMVAD_APP_SUPPORT_NUMBER), shadowOf(support).getNextStartedActivity().getDataString());
        support.findViewById(R.id.support_email).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{Constant.SAMVAD_APP_SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support Request: Tele Caller", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void raisingTicketOfflineStartsNothing() {
        DialogFragment help = openHelp();
        // Offline is simulated by clearing the active network info; the original is kept so it can
        // be restored.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        help.requireView().findViewById(R.id.raise_ticket).performClick();
        // Offline, Raise Ticket must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        help.requireView().findViewById(R.id.raise_ticket).performClick();
        // Back online, it opens the support address taken from resources.
        assertEquals(main.getString(R.string.http_support_valneza_com), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Opens Help from Settings and finds the dialog by its tag "helpSettings"; findFragmentByTag
     * gives null if it was not added.
     */
    private DialogFragment openHelp() {
        settings().requireView().findViewById(R.id.rl_help).performClick();
        AppSession.idle(100);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("helpSettings");
    }

    private Fragment settings() {
        return AppUpdateTest.settings(main);
    }
}
