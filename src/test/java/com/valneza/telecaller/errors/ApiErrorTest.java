package com.valneza.telecaller.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.others.LoginActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** How the app answers the server's failures: an expired session, an unknown address, a server that is gone. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void staleTokenAfterServerRestartExpiresSessionAndOpensLogin() throws Exception {
        // Gives any work the login enqueues a test WorkManager to run on.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        LoginActivity first = AppSession.login(server, "demo", "demo123");
        // The main-screen intent the login would start, to be opened later with the soon-stale
        // token.
        Intent mainIntent = AppSession.waitFor(() -> shadowOf(first).peekNextStartedActivity());
        // The restart reuses the port, so the app's saved address still reaches the server. The
        // new server does not know the old token.
        int port = server.port();
        server.stop();
        server = CrmServer.start(port);

        Activity detail = Robolectric.buildActivity(com.valneza.telecaller.activity.MainActivity.class, mainIntent).setup().get();
        Dialog expired = AppSession.waitFor(() -> dialogTitled("Session Expired!"));
        expired.findViewById(R.id.positive_btn).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TOP so the login screen replaces the screens above it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
        // The expired screen closes itself.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void addressWithoutTheApiShowsTheServersError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUrl)).setText(server.baseUrl() + "/crm");
        ((EditText) login.findViewById(R.id.etLoginUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        Dialog error = AppSession.waitFor(() -> dialogTitled("Error 404"));
        assertEquals("Method not found: crm/api/v1/login", ((TextView) error.findViewById(R.id.sub_title)).getText().toString());
        // A failed login opens no screen and stores no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
    }

    @Test
    public void offlineOrUnreachableServerSaysNoInternet() {
        AppSession.loginAsDemo(server);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openLead();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_desc), message(AppSession.waitFor(() -> dialogTitled("No Internet"))));
        // Dismissed so the second wait cannot be met by this same dialog, since dialogTitled skips
        // dialogs that are not showing.
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(cm).setActiveNetworkInfo(online);
        // A stopped server gets the same "No Internet" message as having no network at all.
        server.stop();
        openLead();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_desc), message(AppSession.waitFor(() -> dialogTitled("No Internet"))));
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.sub_title)).getText().toString();
    }

    private static Activity openLead() {
        Intent i = new Intent().putExtra("record_id", "lead-1").putExtra("module_name", "Lead").putExtra("record_name", "");
        return Robolectric.buildActivity(DynamicDetailsActivity.class, i).setup().get();
    }

    /**
     * Returns null rather than failing unless the latest dialog is showing, has a custom title and
     * that title matches, so it can be polled.
     */
    private static Dialog dialogTitled(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.custom_title) == null) return null;
        return title.equals(((TextView) d.findViewById(R.id.custom_title)).getText().toString()) ? d : null;
    }
}
