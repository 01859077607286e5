package com.valneza.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.others.LoginActivity;
import com.valneza.telecaller.fragment.DashboardFragment;
import com.valneza.telecaller.models.NavigationMenuList;
import com.valneza.telecaller.services.DBService;
import com.valneza.telecaller.singleton.MySharedPreference;

import crmserver.CrmServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Test support: a fresh CRM server replacement and the app logged in to it through its own login screen. */
public final class AppSession {
    private AppSession() {
    }

    /** Clears the app's process-wide singletons, which would keep the previous test's state, and starts a server. */
    public static CrmServer start() throws Exception {
        // replaced, not cleared: a previous test's late background thread would otherwise make the
        // app's one instance on its own, stale Application, and this test's login would then read that
        Constructor<MySharedPreference> own = MySharedPreference.class.getDeclaredConstructor(Context.class);
        own.setAccessible(true);
        Field prefs = MySharedPreference.class.getDeclaredField("myPreference");
        prefs.setAccessible(true);
        prefs.set(null, own.newInstance(ApplicationProvider.getApplicationContext()));
        clear("sqlitedb.DBDynamicForm", "sInstance");
        clear("sqlitedb.DBHandler", "sInstance");
        clear("sqlitedb.userList.RoomDataBase", "INSTANCE");
        clear("singleton.Cache", "instance");
        // FileProvider keeps the roots it read, and with them the previous test's files directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return CrmServer.start(0);
    }

    /** The server replacement's seed.json, for a test to change and start from with start(seed). */
    public static JsonObject seed() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/crm-server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** As start(), with a server that starts from this seed. */
    public static CrmServer start(JsonObject seed) throws Exception {
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("crm.seed", file.getPath());
        try {
            return start();
        } finally {
            System.clearProperty("crm.seed");
        }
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

    /**
     * Logs the seeded user in and opens MainActivity with the Intent the login started; WorkManager runs in test
     * mode, as the manifest's initializer (which Robolectric does not run) would have set it up.
     */
    public static ActivityController<MainActivity> openMain(CrmServer server) {
        return openMain(server, "demo", "demo123");
    }

    /** As openMain, for another seeded user. */
    public static ActivityController<MainActivity> openMain(CrmServer server, String user, String password) {
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext());
        LoginActivity login = login(server, user, password);
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(2000);
        return main;
    }

    /**
     * After openMain: runs the sync (DBService) that MainActivity starts 3 to 5 s after it opens, as the device would
     * (Robolectric runs no service by itself), and waits for it to finish: the local tags, templates and users are then filled.
     */
    public static void runStartedSync() {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        idle(3000);
        Intent sync;
        do sync = waitFor(() -> shadowOf(app).getNextStartedService());
        while (!DBService.class.getName().equals(sync.getComponent().getClassName()));
        DBService service = Robolectric.buildService(DBService.class, sync).create().startCommand(0, 1).get();
        waitFor(() -> { // its jobs start staggered over some seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(service).isStoppedBySelf() ? true : null;
        });
    }

    /** Waits for the app's alert (AlertDialogCustom) and returns its message. */
    public static String alertMessage() {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.sub_title);
            return text == null ? null : text.getText().toString();
        });
    }

    /** Taps the entry of MainActivity's drawer whose module key is given. */
    public static void chooseInDrawer(MainActivity main, String key) {
        ListView drawer = main.findViewById(R.id.navList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavigationMenuList) drawer.getAdapter().getItem(i)).getModule_key().equals(key)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        idle(300);
    }

    /** The tiles of the dashboard's Open tab, MainActivity's start screen. */
    public static GridView dashboardTiles(MainActivity main) {
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        return dashboard.getChildFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.gridview);
    }

    /** Lets the app's time run on by ms, 100 ms a step, giving the server's answers time to arrive. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Posts rest_data to the server with the stored token, as the app does, and returns the answer (also an error's). */
    public static JSONObject post(CrmServer server, String endpoint, JSONObject rest) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + prefs().getString("LOGIN_TOKEN", ""));
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("rest_data", rest).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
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
