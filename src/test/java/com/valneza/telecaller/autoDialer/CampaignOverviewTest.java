package com.valneza.telecaller.autoDialer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampaignOverviewActivity.class)
                .putExtra("tags", "[{\"id\":\"tag-2\",\"name\":\"Expo 2025\"}]").putExtra("campaign_type", "Lead");
        CampaignOverviewActivity screen = Robolectric.buildActivity(CampaignOverviewActivity.class, intent).setup().get();
        AppSession.idle(200);
        RecyclerView list = screen.findViewById(R.id.list);
        AppSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        assertEquals(1, list.getAdapter().getItemCount());
        ChipGroup chips = screen.findViewById(R.id.chip_group_phone);
        assertEquals("All (1)", ((com.google.android.material.chip.Chip) chips.getChildAt(0)).getText().toString());
    }
}
