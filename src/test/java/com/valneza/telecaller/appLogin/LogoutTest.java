package com.valneza.telecaller.appLogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.activity.others.LoginActivity;
import com.valneza.telecaller.activity.others.LogoutActivity;
import com.valneza.telecaller.pushnotification.FCMRegistrationActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing out when the session is already gone: a logout push, and a server that no longer answers. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        // Drops the starts made during login, so later checks see only starts caused by the test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutPushOpensLogin() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), FCMRegistrationActivity.class).putExtra("title", "Logout");
        // Only create() runs, so the router must start logout from onCreate for a "Logout" title.
        Activity router = Robolectric.buildActivity(FCMRegistrationActivity.class, tap).create().get();
        assertLogoutOpensLogin(shadowOf(router).getNextStartedActivity());
    }

    @Test
    public void unreachableServerStillSignsOut() {
        // With the server stopped, logout must still clear the token and reach login.
        server.stop();
        assertLogoutOpensLogin(new Intent(RuntimeEnvironment.getApplication(), LogoutActivity.class));
    }

    private static void assertLogoutOpensLogin(Intent logout) {
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        // peek leaves the intent in place while waitFor polls for it.
        Intent next = AppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
    }
}
