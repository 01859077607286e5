package com.valneza.telecaller.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.others.LoginActivity;

import crmserver.CrmServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test support for the attendance, check-in and e-mail tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Logs the seeded demo user in through the login screen and opens MainActivity as the app does, after its save-user answer. */
    public static ActivityController<MainActivity> loginToMain(CrmServer server, String... permissions) throws Exception {
        // Permissions are granted before login so the activities created from here on already hold
        // them.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(permissions);
        LoginActivity login = AppSession.login(server, "demo", "demo123");
        // MainActivity is built from the intent that login actually started, so its extras reach
        // it as they would in the app.
        Intent next = AppSession.waitFor(() -> shadowOf(login).peekNextStartedActivity());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // the save-user answer brings the attendance settings, shown from the next resume on
        AppSession.waitFor(() -> AppSession.prefs().getString("attendance_config", "").isEmpty() ? null : true);
        return main.pause().resume();
    }

    /** The stored records of a module by id (the server's own Store, which is package-private). */
    @SuppressWarnings("unchecked")
    public static Map<String, JsonObject> table(CrmServer server, String module) throws Exception {
        // The private fields are found by name through reflection. Renaming "store" or "settings"
        // in the server fails here at run time, not at compile time.
        Object store = get(server, "store");
        Method m = store.getClass().getDeclaredMethod("table", String.class);
        m.setAccessible(true);
        // Callers change these records in place and expect the server's answers to reflect the
        // change.
        return (Map<String, JsonObject>) m.invoke(store, module);
    }

    /** The server's settings (seed.json "settings"), live. */
    public static JsonObject settings(CrmServer server) throws Exception {
        return (JsonObject) get(get(server, "store"), "settings");
    }

    /** POSTs {"rest_data": restData} through AppSession.post and returns the answer as Gson. */
    public static JsonObject post(CrmServer server, String endpoint, String restData) {
        try {
            return JsonParser.parseString(AppSession.post(server, endpoint, new JSONObject(restData)).toString()).getAsJsonObject();
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can be called from lambdas.
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, never at its superclasses.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
