package com.valneza.telecaller.activity.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.models.Dashlet;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import crmserver.CrmServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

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
        // No login token is stored at this point, so the splash goes straight to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsRefused() {
        // With an empty user name, the error must sit on the field and no dialog may open.
        LoginActivity login = AppSession.login(server, "", "demo123");
        EditText user = login.findViewById(R.id.etLoginUserName);
        assertEquals(login.getString(R.string.login_user_name_required), String.valueOf(user.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginOpensMainWithTheServersDashboardCounts() throws Exception {
        MainActivity main = AppSession.openMain(server).get();
        // Login must store the token, the server's base URL and the user id.
        assertFalse(AppSession.prefs().getString("LOGIN_TOKEN", "").isEmpty());
        assertEquals(server.baseUrl(), AppSession.prefs().getString("LOGIN_URL", ""));
        assertEquals("1", AppSession.prefs().getString("LOGIN_USER_ID", ""));

        GridView grid = AppSession.dashboardTiles(main);
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Dashlet dashlet = (Dashlet) grid.getAdapter().getItem(i);
            counts.put(dashlet.getModuleKey(), dashlet.getCount());
        }
        // The Lead tile must match the leads the server holds for user id 1. max_result 100 caps
        // this at 100.
        JSONArray myLeads = AppSession.post(server, "getentry-list-new", new JSONObject().put("module_name", "Lead")
                .put("query", "assigned_user_id = '1'").put("max_result", 100)).getJSONArray("data");
        assertEquals(Integer.valueOf(myLeads.length()), counts.get("Lead"));
        // Tiles are keyed by module, so two tiles for one module would collapse and change this
        // size.
        assertEquals(5, counts.size());

        // the periodic call sync and user-details workers are registered
        WorkManager work = WorkManager.getInstance(main);
        // get(0) expects one work entry under each unique name.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("telecaller_syncing_manager").get().get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("telecaller_work_manager").get().get(0).getState());
    }

    @Test
    public void splashWithTokenOpensMain() {
        // Stores a session first. The splash then opens main later, hence waitFor.
        AppSession.loginAsDemo(server);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = AppSession.waitFor(() -> shadowOf(splash).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        AppSession.login(server, "demo", "wrong");
        // The server's own message is shown, and the refused login leaves no token behind.
        assertEquals("Invalid user name or password.", AppSession.alertMessage());
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
    }
}
