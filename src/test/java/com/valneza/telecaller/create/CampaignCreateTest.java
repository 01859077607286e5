package com.valneza.telecaller.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A campaign started from the create menu and kept as a draft. */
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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void draftCampaignReachesServer() throws Exception {
        Intent intent = new Intent(app, CampaignCreateActivity.class).putExtra("module_name", "Campaign").putExtra("CREATE_TYPE", "CREATE_RECORD");
        Activity screen = Robolectric.buildActivity(CampaignCreateActivity.class, intent).setup().get();
        ((TextInputLayout) screen.findViewById(R.id.txt_subject)).getEditText().setText("Monsoon offer");
        ((EditText) screen.findViewById(R.id.txt_type)).performClick();
        Views.pick("Leads");
        shadowOf(screen).clickMenuItem(R.id.Campaign_Draft);
        Intent detail = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject saved = CrmCalls.detail(server, "Campaign", detail.getStringExtra("record_id"));
        assertEquals("Monsoon offer", CrmCalls.value(saved, "name"));
        assertEquals("save_as_draft", CrmCalls.value(saved, "status"));
    }
}
