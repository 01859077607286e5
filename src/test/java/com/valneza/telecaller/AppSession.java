package com.valneza.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.others.LoginActivity;

import crmserver.CrmServer;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test support: a fresh CRM server replacement and the app logged in to it through its own login screen. */
public final class AppSession {
    private AppSession() {
    }

    /** Clears the app's process-wide singletons, which would keep the previous test's state, and starts a server. */
    public static CrmServer start() throws Exception {
        clear("singleton.MySharedPreference", "myPreference");
        clear("sqlitedb.DBDynamicForm", "sInstance");
        clear("sqlitedb.DBHandler", "sInstance");
        return CrmServer.start(0);
    }

    /** Types the server's address and the seeded user into LoginActivity, as a user does, until MainActivity is started. */
    public static LoginActivity login(CrmServer server, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginUrl)).setText(server.baseUrl());
        ((EditText) login.findViewById(R.id.etLoginUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs the seeded user in and waits for the app to open MainActivity. */
    public static void loginAsDemo(CrmServer server) {
        LoginActivity login = login(server, "demo", "demo123");
        Intent next = waitFor(() -> shadowOf(login).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Idles the main looper until the OkHttp callbacks have produced a value (20 s at most). */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20_000;
        T result = null;
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            result = value.get();
            if (result == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        assertNotNull("timed out", result);
        return result;
    }

    /** MySharedPreference's file. */
    public static SharedPreferences prefs() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("YourCustomNamedPreference", Context.MODE_PRIVATE);
    }

    private static void clear(String type, String field) throws Exception {
        Field f = Class.forName("com.valneza.telecaller." + type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
