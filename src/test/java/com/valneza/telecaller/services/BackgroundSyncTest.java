package com.valneza.telecaller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.sqlitedb.userList.RoomDataBase;

import crmserver.CrmServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        clear(RoomDataBase.class, "INSTANCE");
        clear(DBEmailList.class, "sInstance");
        AppSession.loginAsDemo(server);
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainActivityStartsSyncThatFillsLocalTables() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DBService.class.getName(), started.getComponent().getClassName());
        DBService service = Robolectric.buildService(DBService.class, started).create().startCommand(0, 1).get();
        until(() -> RoomDataBase.Companion.getInstance(app).userDAO().getCount() == 2
                && DBDynamicForm.getInstance(app).numberOfRows("active_team_list") == 2
                && DBDynamicForm.getInstance(app).numberOfRows("users_team") == 1
                && DBEmailList.getInstance(app).numberOfRows("email_tag") == 2
                && DBHandler.getInstance(app).numberOfRows("templates") == 2);
        until(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("Asha", RoomDataBase.Companion.getInstance(app).userDAO().userNameBaseId("2").getUser_first_name());
    }

    @Test
    public void secondStartWithinSecondsStillSyncs() {
        Robolectric.buildService(DBService.class).create().startCommand(0, 1).startCommand(0, 2);
        until(() -> DBEmailList.getInstance(app).numberOfRows("email_tag") == 2);
    }

    @Test
    public void usersStayWhenTheirSyncFails() {
        DBService first = Robolectric.buildService(DBService.class).create().startCommand(0, 1).get();
        until(() -> RoomDataBase.Companion.getInstance(app).userDAO().getCount() == 2 && shadowOf(first).isStoppedBySelf());
        server.stop();
        DBService second = Robolectric.buildService(DBService.class).create().startCommand(0, 1).get();
        until(() -> shadowOf(second).isStoppedBySelf());
        assertEquals(2, RoomDataBase.Companion.getInstance(app).userDAO().getCount());
        assertEquals(2, DBDynamicForm.getInstance(app).numberOfRows("active_team_list"));
        assertEquals(1, DBDynamicForm.getInstance(app).numberOfRows("users_team"));
        assertEquals(2, DBEmailList.getInstance(app).numberOfRows("email_tag"));
    }

    @Test
    public void uploadedCallLogsAreRemovedAndAnotherAccountsKept() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MySharedPreference prefs = MySharedPreference.getInstance(app);
        DBHandler db = DBHandler.getInstance(app);
        String call = "[{\"direction\":\"Outbound\",\"enjay_lat_source_number\":\"+15550100\",\"enjay_lat_destination_number\":\"+15550199\",\"date_start\":\"2026-12-01 10:00:00\",\"duration\":\"60\"}]";
        db.insertCallSMSLogs(call, prefs.getData("LOGIN_URL"), prefs.getData("LOGIN_USER_ID"));
        db.insertCallSMSLogs(call.replace("+15550199", "+15550188"), prefs.getData("LOGIN_URL"), "another-user");
        Robolectric.buildService(DBService.class).create().startCommand(0, 1);
        until(() -> db.getCallSMSLogs(prefs.getData("LOGIN_URL"), prefs.getData("LOGIN_USER_ID")).isEmpty());
        assertEquals(1, db.getCallSMSLogs(prefs.getData("LOGIN_URL"), "another-user").size());
    }

    @Test
    public void emailProviderSyncsAddressesAndKeepsTimestamp() {
        MySharedPreference prefs = MySharedPreference.getInstance(app);
        prefs.saveBooleanData("tele_crm", false);
        prefs.saveBooleanData("ISEMPTY", true);
        Robolectric.buildService(DBService.class).create().startCommand(0, 1);
        until(() -> DBEmailList.getInstance(app).numberOfRows("email_list") == 5 && !prefs.getData("emailtimestamp").isEmpty());
        assertEquals("ravi@sunrise.example", DBEmailList.getInstance(app).getEmailList(app, "ravi").get(0).get("original_email_address"));
    }

    @Test
    public void backgroundServiceStoresCustomTeamsSorted() throws Exception {
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        String json = AppSession.waitFor(() -> {
            String stored = DBDynamicForm.getInstance(app).getUserTeamList();
            return stored.isEmpty() ? null : stored;
        });
        JSONObject global = new JSONObject(json).getJSONArray("entry_list").getJSONObject(0);
        assertEquals("Global", global.getString("team_name"));
        assertEquals("Asha Rao", global.getJSONArray("team_members").getJSONObject(0).getString("team_member_name"));
        assertTrue(MySharedPreference.getInstance(app).getBooleanData("IsLoadedCustomTeam"));
    }

    @Test
    public void backgroundServiceKeepsCustomTeamsWhenTheirSyncFails() throws Exception {
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        AppSession.waitFor(() -> DBDynamicForm.getInstance(app).numberOfRows("users_team") == 1 ? true : null);
        server.stop();
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        Thread.sleep(8000); // the service asks for the teams 5 s after it starts
        assertEquals(1, DBDynamicForm.getInstance(app).numberOfRows("users_team"));
    }

    /** Runs the main looper's clock on in steps until the condition holds (the sync jobs start staggered). */
    private static void until(BooleanSupplier done) {
        AppSession.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean() ? Boolean.TRUE : null;
        });
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
