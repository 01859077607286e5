package com.valneza.telecaller.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A campaign started from the create menu, given tags and kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class CampaignCreateTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.openMain(server);
        AppSession.waitFor(() -> AppSession.prefs().getString("campaign_modules_list", "").isEmpty() ? null : true);
        app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        AppSession.runStartedSync();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void draftWithTwoTagsShowsThemOnItsDetail() throws Exception {
        Intent intent = new Intent(app, CampaignCreateActivity.class).putExtra("module_name", "Campaign").putExtra("CREATE_TYPE", "CREATE_RECORD");
        Activity screen = Robolectric.buildActivity(CampaignCreateActivity.class, intent).setup().get();
        ((TextInputLayout) screen.findViewById(R.id.txt_subject)).getEditText().setText("Monsoon offer");
        ((EditText) screen.findViewById(R.id.txt_type)).performClick();
        labelShows(ShadowDialog.getLatestDialog().findViewById(R.id.btncancel));
        Views.pick("Leads");
        // a tag made in the picker is listed when the picker opens again, beside the synced ones
        View select = Views.withText(screen.findViewById(R.id.rl_select_tag), "+ Select");
        select.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        labelShows(picker.findViewById(R.id.btnDone));
        assertNotNull(((ImageView) picker.findViewById(R.id.sync_tag)).getDrawable());
        picker.findViewById(R.id.txt_create_new).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_name)).setText("Monsoon");
        create.findViewById(R.id.btnSave).performClick();
        AppSession.waitFor(() -> create.isShowing() ? null : true);
        picker.findViewById(R.id.btncancel).performClick();
        select.performClick();
        Views.pick("Hot");
        Views.pick("Monsoon");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        shadowOf(screen).clickMenuItem(R.id.Campaign_Draft);
        Intent detail = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("save_as_draft", CrmCalls.value(CrmCalls.detail(server, "Campaign", detail.getStringExtra("record_id")), "status"));
        Activity shown = Robolectric.buildActivity(CampaignDetailActivity.class, detail).setup().get();
        // the Team row names the team the form starts with, demo's default team
        AppSession.waitFor(() -> Views.texts(shown).containsAll(List.of("Monsoon offer", "Hot", "Monsoon", "Global")) ? true : null);
    }

    @Test
    public void draftIsAssignedToTheUserPicked() throws Exception {
        Intent intent = new Intent(app, CampaignCreateActivity.class).putExtra("module_name", "Campaign").putExtra("CREATE_TYPE", "CREATE_RECORD");
        Activity screen = Robolectric.buildActivity(CampaignCreateActivity.class, intent).setup().get();
        ((TextInputLayout) screen.findViewById(R.id.txt_subject)).getEditText().setText("Monsoon offer");
        ((EditText) screen.findViewById(R.id.txt_type)).performClick();
        Views.pick("Leads");
        screen.findViewById(R.id.et_assign_user_id).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity users = Robolectric.buildActivity(RecordsListActivity.class, request.intent).setup().get();
        ListView rows = users.findViewById(R.id.listview_modules);
        View row = AppSession.waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                View v = rows.getAdapter().getView(i, null, rows);
                if (Views.withText(v, "Asha Rao") != null) return v;
            }
            return null;
        });
        row.findViewById(R.id.card_view).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        shadowOf(screen).clickMenuItem(R.id.Campaign_Draft);
        // the saved draft's detail screen, past any other screen started before it
        Intent detail = AppSession.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && CampaignDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertEquals("2", CrmCalls.value(CrmCalls.detail(server, "Campaign", detail.getStringExtra("record_id")), "assigned_user_id"));
    }

    /** The picker's button is not filled with the colour of its label. */
    private static void labelShows(Button button) {
        assertNotEquals(button.getCurrentTextColor(), button.getBackgroundTintList().getColorForState(button.getDrawableState(), 0));
    }
}
