package com.valneza.telecaller.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.R;

import crmserver.CrmServer;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start chain against the CRM server replacement. The app's classes are named, not imported, so
 * that this compiles while they are still outside the build; until then the tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private static final String APP = "com.valneza.telecaller.activity.";
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"others.SplashScreenActivity", "others.LoginActivity", "MainActivity"}) {
            assumeTrue(name + " is not in the build yet", type(name) != null);
        }
        // The app's singletons would keep the previous test's preferences and databases.
        clear("singleton.MySharedPreference", "myPreference");
        clear("sqlitedb.DBDynamicForm", "sInstance");
        clear("sqlitedb.DBHandler", "sInstance");
        server = CrmServer.start(0);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void splashWithoutTokenOpensLogin() {
        Activity splash = Robolectric.buildActivity(type("others.SplashScreenActivity")).setup().get();
        assertEquals(APP + "others.LoginActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefused() {
        Activity login = submit("", "demo", "demo123");
        EditText url = login.findViewById(R.id.etLoginUrl);
        assertEquals(login.getString(R.string.login_url_required), String.valueOf(url.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodLoginStoresTokenAndOpensMain() {
        Activity login = submit(server.baseUrl(), "demo", "demo123");
        Intent next = waitFor(() -> shadowOf(login).peekNextStartedActivity());
        assertEquals(APP + "MainActivity", next.getComponent().getClassName());
        assertFalse(prefs().getString("LOGIN_TOKEN", "").isEmpty());
        assertEquals(server.baseUrl(), prefs().getString("LOGIN_URL", ""));
        assertEquals("1", prefs().getString("LOGIN_USER_ID", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Activity login = submit(server.baseUrl(), "demo", "wrong");
        String message = waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.sub_title);
            return text == null ? null : text.getText().toString();
        });
        assertEquals("Invalid user name or password.", message);
        assertEquals("", prefs().getString("LOGIN_TOKEN", ""));
    }

    private Activity submit(String url, String user, String password) {
        Activity login = Robolectric.buildActivity(type("others.LoginActivity")).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUrl)).setText(url);
        ((EditText) login.findViewById(R.id.etLoginUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** Idles the main looper until the OkHttp callbacks have produced a value (20 s at most). */
    private static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20_000;
        T result = null;
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            result = value.get();
            if (result == null) {
                try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }
        assertNotNull("timed out", result);
        return result;
    }

    private static SharedPreferences prefs() {
        // MySharedPreference's file
        return ApplicationProvider.getApplicationContext()
                .getSharedPreferences("YourCustomNamedPreference", Context.MODE_PRIVATE);
    }

    private static void clear(String type, String field) throws Exception {
        Field f = Class.forName("com.valneza.telecaller." + type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> type(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(APP + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
