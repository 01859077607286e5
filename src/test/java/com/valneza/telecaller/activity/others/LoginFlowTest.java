package com.valneza.telecaller.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start chain against the CRM server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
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
    public void splashWithoutTokenOpensLogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = AppSession.login(server, "", "demo123");
        EditText user = login.findViewById(R.id.etLoginUserName);
        assertEquals(login.getString(R.string.login_user_name_required), String.valueOf(user.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodLoginStoresTokenAndOpensMain() {
        LoginActivity login = AppSession.login(server, "demo", "demo123");
        Intent next = AppSession.waitFor(() -> shadowOf(login).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppSession.prefs().getString("LOGIN_TOKEN", "").isEmpty());
        assertEquals(server.baseUrl(), AppSession.prefs().getString("LOGIN_URL", ""));
        assertEquals("1", AppSession.prefs().getString("LOGIN_USER_ID", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        AppSession.login(server, "demo", "wrong");
        String message = AppSession.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.sub_title);
            return text == null ? null : text.getText().toString();
        });
        assertEquals("Invalid user name or password.", message);
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
    }
}
