package com.valneza.telecaller.autoDialer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.others.CampaignOverviewActivity;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campaign overview the create screen opens for its chosen tags: the recipients' counts and numbers. */
@RunWith(RobolectricTestRunner.class)
public class CampaignOverviewTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void taggedLeadsNumbersAreListed() {
        // The tags extra is a JSON array of id/name pairs. Here it holds one tag of Lead records.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignOverviewActivity.class)
                .putExtra("tags", "[{\"id\":\"tag-2\",\"name\":\"Expo 2025\"}]").putExtra("campaign_type", "Lead");
        CampaignOverviewActivity screen = Robolectric.buildActivity(CampaignOverviewActivity.class, intent).setup().get();
        // A short idle lets the recipients request start before the list is polled.
        AppSession.idle(200);
        RecyclerView list = screen.findViewById(R.id.list);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        // Exactly one lead carries tag-2.
        assertEquals(1, list.getAdapter().getItemCount());
        ChipGroup chips = screen.findViewById(R.id.chip_group_phone);
        // The first chip is "All", with the recipient count in parentheses.
        assertEquals("All (1)", ((Chip) chips.getChildAt(0)).getText().toString());

        // the Invalid chip lists no number: the list gives way to the empty text
        for (int i = 0; i < chips.getChildCount(); i++)
            if (((Chip) chips.getChildAt(i)).getText().toString().startsWith("Invalid")) chips.getChildAt(i).performClick();
        // The empty text replaces the list rather than showing an empty list.
        AppSession.waitFor(() -> screen.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, list.getVisibility());
    }
}
