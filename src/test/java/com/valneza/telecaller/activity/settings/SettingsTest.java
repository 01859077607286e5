package com.valneza.telecaller.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.fragment.SettingNewFragment;
import com.valneza.telecaller.list.ModuleListFragment;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens reached from the bottom bar's Settings page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        main = AppSession.openMain(server).get();
        // More opens the drawer (the CRM has modules beyond the bottom bar's); Settings is its entry
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.more_nav);
        AppSession.chooseInDrawer(main, "Settings");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SettingNewFragment);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordThenChangesIt() throws Exception {
        ChangePasswordActivity screen = open(R.id.lh_change_password, ChangePasswordActivity.class);
        type(screen, "wrong1", "secret9");
        assertEquals("The old password is not correct.", AppSession.alertMessage());
        assertFalse(screen.isFinishing());

        type(screen, "demo123", "secret9");
        AppSession.waitFor(() -> screen.isFinishing() ? true : null);
        JSONObject login = new JSONObject().put("user_name", "demo").put("password", "secret9");
        assertTrue(AppSession.post(server, "login", login).has("token"));
    }

    @Test
    public void passwordIsChangedWhenThePolicySetsNoMaximum() throws Exception {
        AppSession.prefs().edit().putInt("maxmimum_length", -1).commit();
        ChangePasswordActivity screen = open(R.id.lh_change_password, ChangePasswordActivity.class);
        type(screen, "demo123", "secret9");
        AppSession.waitFor(() -> screen.isFinishing() ? true : null);
    }

    @Test
    public void startScreenChosenInGeneralSettingsOpensOnTheNextStart() {
        GeneralSettingActivity screen = open(R.id.rl_general, GeneralSettingActivity.class);
        EditText startScreen = screen.findViewById(R.id.spinnerStartScreen);
        assertEquals("Dashboard", startScreen.getText().toString());
        startScreen.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> choice = (Map<String, String>) choices.getAdapter().getItem(i);
            if (choice.containsKey("Lead")) {
                choices.getAdapter().getView(i, null, choices).findViewById(R.id.tag_item_linear).performClick();
            }
        }
        assertEquals("Leads", startScreen.getText().toString());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSession.idle(500);
        ModuleListFragment shown = (ModuleListFragment) next.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertEquals("Lead", shown.getArguments().getString("module_name"));
        assertEquals("Leads", next.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void layoutSyncStoresAndShowsItsTime() {
        SyncSettingActivity screen = open(R.id.rl_sync, SyncSettingActivity.class);
        AppSession.prefs().edit().remove("Sync_Layout").commit();
        screen.findViewById(R.id.layout_sync).performClick();
        String time = AppSession.waitFor(() -> AppSession.prefs().getString("Sync_Layout", null));
        AppSession.idle(300);
        TextView shown = screen.findViewById(R.id.layout_sync_time);
        assertTrue(shown.getText().toString(), shown.getText().length() > screen.getString(R.string.Last_Sync).length());
        assertFalse(time.isEmpty());
    }

    @Test
    public void layoutSyncThatFailsKeepsTheStoredLayout() {
        SyncSettingActivity screen = open(R.id.rl_sync, SyncSettingActivity.class);
        int layouts = DBDynamicForm.getInstance(screen).numberOfRows("layout");
        assertTrue(layouts > 0);
        server.stop();
        screen.findViewById(R.id.layout_sync).performClick();
        AppSession.idle(1000);
        assertEquals(layouts, DBDynamicForm.getInstance(screen).numberOfRows("layout"));
    }

    /** Taps the settings row and opens the screen it starts. */
    private <T extends AppCompatActivity> T open(int row, Class<T> type) {
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(ChangePasswordActivity screen, String old, String password) {
        ((EditText) screen.findViewById(R.id.current_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(password);
        screen.findViewById(R.id.btnReset).performClick();
    }
}
