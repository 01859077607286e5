package com.valneza.telecaller.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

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
        AppSession.loginAsDemo(server);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        int port = server.port();
        server.stop();
        server = CrmServer.start(port);

        Activity detail = openLead();
        Dialog expired = AppSession.waitFor(() -> dialogTitled("Session Expired!"));
        expired.findViewById(R.id.positive_btn).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
        assertTrue(detail.isFinishing());
    }

    private static Activity openLead() {
        Intent i = new Intent().putExtra("record_id", "lead-1").putExtra("module_name", "Lead").putExtra("record_name", "");
        return Robolectric.buildActivity(DynamicDetailsActivity.class, i).setup().get();
    }

    private static Dialog dialogTitled(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.custom_title) == null) return null;
        return title.equals(((TextView) d.findViewById(R.id.custom_title)).getText().toString()) ? d : null;
    }
}
