package com.valneza.telecaller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.activity.others.LoginActivity;
import com.valneza.telecaller.activity.others.LogoutActivity;
import com.valneza.telecaller.activity.others.NotificationActivity;
import com.valneza.telecaller.list.ModuleListFragment;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.models.Notification;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.singleton.Constant;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs: sign-out, navigation to a module's list, the dashboard's drill-down and notifications. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        main = AppSession.openMain(server).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signOutEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
        String token = AppSession.prefs().getString("LOGIN_TOKEN", "");
        main.findViewById(R.id.signOut).performClick();
        AppSession.idle(100);
        Dialog question = ShadowDialog.getLatestDialog();
        question.findViewById(R.id.positive_btn).performClick();
        Intent logout = shadowOf(main).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());

        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        Intent next = AppSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
        AppSession.prefs().edit().putString("LOGIN_TOKEN", token).commit();
        assertEquals(401, AppSession.post(server, "module-list", new JSONObject()).getInt("status"));
    }

    @Test
    public void userWithAMobileNumberIsAskedToLogCalls() {
        AppSession.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView title = d.findViewById(R.id.custom_title);
                if (title != null && title.getText().toString().equals("Log Calls")) return true;
            }
            return null;
        });
    }

    @Test
    public void bottomBarAndDrawerOpenTheChosenModulesList() {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        AppSession.idle(500);
        assertEquals("Lead", shownModuleList().getArguments().getString("module_name"));

        // the drawer's white entries stand on the drawer's own colour, not on a white sheet
        ListView drawer = main.findViewById(R.id.navList);
        TextView label = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.tvMenuLabel);
        MaterialShapeDrawable sheet = (MaterialShapeDrawable) main.findViewById(R.id.nav_view).getBackground();
        assertNotEquals(label.getCurrentTextColor(), sheet.getFillColor().getDefaultColor());

        AppSession.chooseInDrawer(main, "Contact");
        assertEquals("Contact", shownModuleList().getArguments().getString("module_name"));
    }

    @Test
    public void leadsTileOpensScoreCardsThatOpenTheMatchingRecords() throws Exception {
        GridView grid = AppSession.dashboardTiles(main);
        int leads = 0;
        while (!((Dashlet) grid.getAdapter().getItem(leads)).getModuleKey().equals("Lead")) leads++;
        grid.getAdapter().getView(leads, null, grid).findViewById(R.id.linear).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreCardActivity.class.getName(), intent.getComponent().getClassName());

        ScoreCardActivity cards = Robolectric.buildActivity(ScoreCardActivity.class, intent).setup().get();
        AppSession.idle(2000);
        RecyclerView groups = cards.findViewById(R.id.recycler_view_scorecard);
        ScoreCard newLeads = null;
        int total = 0;
        for (int g = 0; g < groups.getAdapter().getItemCount(); g++) {
            View group = groups.findViewHolderForAdapterPosition(g).itemView;
            if (!((TextView) group.findViewById(R.id.drop_score_card)).getText().toString().startsWith("Status")) continue;
            ListAdapter statuses = ((GridView) group.findViewById(R.id.gridViewSecondary_score_card)).getAdapter();
            for (int i = 0; i < statuses.getCount(); i++) {
                ScoreCard card = (ScoreCard) statuses.getItem(i);
                total += Integer.parseInt(card.getCount());
                if (card.getKey().equals("New")) {
                    newLeads = card;
                    statuses.getView(i, null, groups).findViewById(R.id.linear).performClick();
                }
            }
        }
        // the status cards split the tile's leads; the New card lists the server's new leads
        assertEquals(((Dashlet) intent.getSerializableExtra("dashlet")).getCount().intValue(), total);
        Intent list = shadowOf(cards).getNextStartedActivity();
        assertEquals(RecordsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(newLeads.getQuery(), ((ScoreCard) list.getSerializableExtra("scorecard")).getQuery());
        JSONArray records = AppSession.post(server, "getentry-list-new", new JSONObject().put("module_name", "Lead")
                .put("query", newLeads.getQuery()).put("max_result", 100)).getJSONArray("data");
        assertEquals(Integer.parseInt(newLeads.getCount()), records.length());
        assertEquals("New", records.getJSONObject(0).getString("status"));
    }

    @Test
    public void bellListsTheServersNotificationsAndMarksThemRead() throws Exception {
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.notification, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        AppSession.idle(500);
        ListView list = notifications.findViewById(R.id.list_notification);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lead Ravi Kumar assigned to you", ((Notification) list.getAdapter().getItem(0)).getTitle());

        notifications.findViewById(R.id.txt_mark_all_read).performClick();
        AppSession.idle(500);
        JSONObject unread = AppSession.post(server, "notification-list", new JSONObject().put("module_name", "Notification").put("read_at", "unread"));
        assertEquals(0, unread.getJSONArray("data").length());
        assertEquals(0, AppSession.prefs().getInt(Constant.NOTIFICATION_UNREAD_COUNT, -1));
    }

    private ModuleListFragment shownModuleList() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(String.valueOf(shown), shown instanceof ModuleListFragment);
        return (ModuleListFragment) shown;
    }
}
