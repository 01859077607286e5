package com.valneza.telecaller.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.activity.dashboard.UserScoreCardActivity;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.models.ScoreCard;
import com.valneza.telecaller.models.UserWise;

import crmserver.CrmServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The team's dashboard: a tile's score cards split it by user, and a user's score card shows that user's records. */
@RunWith(RobolectricTestRunner.class)
public class TeamScoreCardTest {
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
    public void teamLeadsSplitByUserLeadToThatUsersScoreCard() {
        MainActivity main = AppSession.openMain(server).get();
        // All Records turns the dashboard to the team's records; the menu must handle the item.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.all_records, 0));
        // Lets the team's counts arrive before the tiles are read.
        AppSession.idle(2500);
        GridView tiles = AppSession.dashboardTiles(main);
        int lead = 0;
        while (!((Dashlet) tiles.getAdapter().getItem(lead)).getModuleKey().equals("Lead")) lead++;
        // Three leads team-wide: 2 of the Demo User's and 1 of Asha Rao's, as the split below
        // shows.
        assertEquals(3, ((Dashlet) tiles.getAdapter().getItem(lead)).getCount().intValue());
        tiles.getAdapter().getView(lead, null, tiles).findViewById(R.id.linear).performClick();
        ScoreCardActivity cards = Robolectric.buildActivity(ScoreCardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppSession.idle(2000);

        GridView users = cards.findViewById(R.id.gridViewUserWise);
        Map<String, String> byUser = new HashMap<>();
        int asha = -1;
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            UserWise u = (UserWise) users.getAdapter().getItem(i);
            byUser.put(u.getAssignedUserName(), u.getCount());
            // Asha is found by her user id, and her position is kept for the tap.
            if (u.getAssignedUserId().equals("2")) asha = i;
        }
        assertEquals(Map.of("Demo User", "2", "Asha Rao", "1"), byUser);
        users.getAdapter().getView(asha, null, users).findViewById(R.id.linear).performClick();
        Intent intent = shadowOf(cards).getNextStartedActivity();
        assertEquals(UserScoreCardActivity.class.getName(), intent.getComponent().getClassName());

        UserScoreCardActivity user = Robolectric.buildActivity(UserScoreCardActivity.class, intent).setup().get();
        AppSession.idle(2000);
        assertTrue(((Toolbar) user.findViewById(R.id.toolbar)).getTitle().toString().startsWith("Asha-"));
        RecyclerView groups = user.findViewById(R.id.recycler_view_scorecard);
        Map<String, String> byStatus = new HashMap<>();
        for (int g = 0; g < groups.getAdapter().getItemCount(); g++) {
            View group = groups.findViewHolderForAdapterPosition(g).itemView;
            // Only the Status group's counts are gathered; the other groups are skipped.
            if (!((TextView) group.findViewById(R.id.drop_score_card)).getText().toString().startsWith("Status")) continue;
            ListAdapter statuses = ((GridView) group.findViewById(R.id.gridViewSecondary_score_card)).getAdapter();
            for (int i = 0; i < statuses.getCount(); i++) byStatus.put(((ScoreCard) statuses.getItem(i)).getKey(), ((ScoreCard) statuses.getItem(i)).getCount());
        }
        // Asha's one lead, Meera Shah, is in process
        assertEquals(Map.of("In Process", "1"), byStatus);
    }
}
