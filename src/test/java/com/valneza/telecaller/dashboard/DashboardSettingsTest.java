package com.valneza.telecaller.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.dashboard.DashboardSettingActivity;
import com.valneza.telecaller.activity.dashboard.DashboardSettingFieldsActivity;
import com.valneza.telecaller.activity.dashboard.ScoreCardActivity;
import com.valneza.telecaller.models.Dashlet;
import com.valneza.telecaller.models.ScoreCard;

import crmserver.CrmServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's settings: which modules it shows and which fields group them; the dashboard follows. */
@RunWith(RobolectricTestRunner.class)
public class DashboardSettingsTest {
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
    public void moduleSwitchedOffLeavesTheDashboard() {
        assertTrue(tiles().contains("Account"));
        DashboardSettingActivity settings = openSettings();
        row(settings.findViewById(R.id.lv_module_list), "Accounts").findViewById(R.id.switch_enable_module).performClick();
        settings.getOnBackPressedDispatcher().onBackPressed();

        menu(R.id.my_records);
        AppSession.idle(2500);
        assertEquals(List.of("Call", "Contact", "Lead", "Opportunity"), tiles());
    }

    @Test
    public void resetBringsBackTheDefaultModules() {
        DashboardSettingActivity settings = openSettings();
        ListView modules = settings.findViewById(R.id.lv_module_list);
        row(modules, "Accounts").findViewById(R.id.switch_enable_module).performClick();
        settings.findViewById(R.id.toolbar).findViewById(R.id.buttonSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(((LabeledSwitch) row(modules, "Accounts").findViewById(R.id.switch_enable_module)).isOn());
        settings.getOnBackPressedDispatcher().onBackPressed();

        menu(R.id.my_records);
        AppSession.idle(2500);
        assertEquals(List.of("Account", "Call", "Contact", "Lead", "Opportunity"), tiles());
    }

    @Test
    public void groupFieldChosenForLeadsGroupsTheirScoreCards() {
        DashboardSettingActivity settings = openSettings();
        row(settings.findViewById(R.id.lv_module_list), "Leads").findViewById(R.id.rlView).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("Lead", intent.getStringExtra("module_name"));
        DashboardSettingFieldsActivity fields = Robolectric.buildActivity(DashboardSettingFieldsActivity.class, intent).setup().get();
        AppSession.idle(300);
        View page = fields.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        row(page.findViewById(R.id.lv_dropdown_fields), "Lead Source").findViewById(R.id.switch_module).performClick();
        fields.getOnBackPressedDispatcher().onBackPressed();

        GridView grid = AppSession.dashboardTiles(main);
        int lead = tiles().indexOf("Lead");
        grid.getAdapter().getView(lead, null, grid).findViewById(R.id.linear).performClick();
        ScoreCardActivity cards = Robolectric.buildActivity(ScoreCardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppSession.idle(2000);
        RecyclerView groups = cards.findViewById(R.id.recycler_view_scorecard);
        Map<String, Integer> bySource = new HashMap<>();
        for (int g = 0; g < groups.getAdapter().getItemCount(); g++) {
            View group = groups.findViewHolderForAdapterPosition(g).itemView;
            if (!((TextView) group.findViewById(R.id.drop_score_card)).getText().toString().startsWith("Lead Source")) continue;
            ListAdapter cardsOf = ((GridView) group.findViewById(R.id.gridViewSecondary_score_card)).getAdapter();
            for (int i = 0; i < cardsOf.getCount(); i++) bySource.put(((ScoreCard) cardsOf.getItem(i)).getKey(), Integer.parseInt(((ScoreCard) cardsOf.getItem(i)).getCount()));
        }
        // the demo user's leads: Ravi from the web site, John from a partner (empty sources show no card)
        assertEquals(Map.of("Web Site", 1, "Partner", 1), bySource);
    }

    @Test
    public void leadsStayWhileOneOfTheirDateFieldsIsStillOn() {
        DashboardSettingActivity settings = openSettings();
        row(settings.findViewById(R.id.lv_module_list), "Leads").findViewById(R.id.rlView).performClick();
        DashboardSettingFieldsActivity fields = Robolectric.buildActivity(DashboardSettingFieldsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        AppSession.idle(300);
        View page = fields.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        row(page.findViewById(R.id.lv_dropdown_fields), "Status").findViewById(R.id.switch_module).performClick();
        row(page.findViewById(R.id.lv_date_fields), "Created On").findViewById(R.id.switch_module).performClick();
        row(page.findViewById(R.id.lv_date_fields), "Next Follow-up").findViewById(R.id.switch_module).performClick();
        fields.getOnBackPressedDispatcher().onBackPressed();

        menu(R.id.my_records);
        AppSession.idle(2500);
        assertTrue(tiles().contains("Lead"));
    }

    @Test
    public void amountFieldChosenForOpportunitiesShowsTheirTotal() {
        assertEquals(View.INVISIBLE, amount().getVisibility());
        DashboardSettingActivity settings = openSettings();
        row(settings.findViewById(R.id.lv_module_list), "Opportunities").findViewById(R.id.rlView).performClick();
        DashboardSettingFieldsActivity fields = Robolectric.buildActivity(DashboardSettingFieldsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((ViewPager2) fields.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        AppSession.idle(300);
        View page = fields.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        row(page.findViewById(R.id.lv_currency_fields), "Amount").findViewById(R.id.relMain).performClick();
        fields.getOnBackPressedDispatcher().onBackPressed();

        menu(R.id.my_records);
        AppSession.idle(2500);
        // the demo user's one opportunity, of 250000 rupees (the user's currency is en_IN)
        assertEquals("\u20b9 250,000", amount().getText().toString());
        assertEquals(View.VISIBLE, amount().getVisibility());
    }

    private TextView amount() {
        GridView grid = AppSession.dashboardTiles(main);
        return grid.getAdapter().getView(tiles().indexOf("Opportunity"), null, grid).findViewById(R.id.txtContacts);
    }

    private DashboardSettingActivity openSettings() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.setting).getActionView().performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DashboardSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DashboardSettingActivity.class, intent).setup().get();
    }

    private void menu(int id) {
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    private List<String> tiles() {
        GridView grid = AppSession.dashboardTiles(main);
        List<String> out = new ArrayList<>();
        if (grid.getAdapter() != null) for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((Dashlet) grid.getAdapter().getItem(i)).getModuleKey());
        return out;
    }

    /** The row of a settings list whose label (module_name) reads text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.module_name)).getText().toString().equals(text)) return v;
        }
        throw new AssertionError(text + " not listed");
    }
}
