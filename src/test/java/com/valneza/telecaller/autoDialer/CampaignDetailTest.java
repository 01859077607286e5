package com.valneza.telecaller.autoDialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.details.CampaignDetailActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A campaign's detail screen: what it shows, setting it live or pausing it, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignDetailTest {
    /** Tags and template steps as the create screen sends them: comma-joined tag ids; one step, the Follow-up template on SMS and WhatsApp. */
    private static final String TAGS = "tag-1,tag-2";
    private static final String SEQUENCE = "[{\"action\":\"false\",\"sequence\":1,\"template\":\"tpl-1\",\"interval\":\"interval-text,0\","
            + "\"type\":[{\"email\":false,\"sms\":true,\"whatsapp\":true}]}]";
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.openMain(server);
        AppSession.runStartedSync();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void draftGoesLiveThenPauses() throws Exception {
        String id = campaign("save_as_draft", TAGS, SEQUENCE);
        CampaignDetailActivity screen = open(id);
        assertEquals("Spring calls", ((TextView) screen.findViewById(R.id.campaign_title)).getText().toString());
        assertEquals("Draft", ((TextView) screen.findViewById(R.id.txt_status)).getText().toString());
        screen.findViewById(R.id.click_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        ((AlertDialog) AppSession.waitFor(ShadowDialog::getLatestDialog)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.waitFor(() -> "live".equals(value(id, "status")) ? true : null);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), value(id, "live_date"));
        AppSession.waitFor(() -> "Live".equals(((TextView) screen.findViewById(R.id.txt_status)).getText().toString()) ? true : null);

        screen.findViewById(R.id.click_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppSession.waitFor(() -> "pause".equals(value(id, "status")) ? true : null);
    }

    @Test
    public void eachStepListedOnceWhateverItsChannelEntries() throws Exception {
        String id = campaign("save_as_draft", TAGS, "[{\"action\":\"false\",\"sequence\":1,\"template\":\"tpl-1\",\"interval\":\"interval-text,0\","
                + "\"type\":[{\"email\":true},{\"sms\":true}]},{\"action\":\"false\",\"sequence\":2,\"template\":\"tpl-1\",\"interval\":\"interval-text,0\",\"type\":[]}]");
        CampaignDetailActivity screen = open(id);
        android.widget.ListAdapter steps = ((android.widget.ListView) screen.findViewById(R.id.listview_Template)).getAdapter();
        assertEquals(2, steps.getCount());
        assertEquals("1", ((java.util.Map<?, ?>) steps.getItem(0)).get("sequence"));
        assertEquals("2", ((java.util.Map<?, ?>) steps.getItem(1)).get("sequence"));
    }

    @Test
    public void campaignWithoutTagsCannotGoLive() throws Exception {
        String id = campaign("save_as_draft", "", SEQUENCE);
        CampaignDetailActivity screen = open(id);
        Object before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.click_live).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("save_as_draft", value(id, "status"));
    }

    @Test
    public void editingLiveCampaignPausesItThenSavesTheEdit() throws Exception {
        String id = campaign("live", TAGS, SEQUENCE);
        CampaignDetailActivity screen = open(id);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        screen.findViewById(R.id.ll_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Intent edit = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("pause", edit.getStringExtra("campaign_status"));
        assertEquals("pause", value(id, "status"));

        // the edit form opens prefilled and saves the change to the same campaign
        CampaignCreateActivity form = Robolectric.buildActivity(CampaignCreateActivity.class, edit).setup().get();
        AppSession.idle(1000);
        EditText subject = ((TextInputLayout) form.findViewById(R.id.txt_subject)).getEditText();
        AppSession.waitFor(() -> subject.getText().toString().equals("Spring calls") ? true : null);
        assertNotNull(Views.withText(form.findViewById(R.id.rl_select_tag), "Hot"));
        assertNotNull(Views.withText(form.findViewById(R.id.rl_select_tag), "Expo 2025"));
        assertNotNull(Views.withText(form.findViewById(R.id.rel_team), "Inside Sales"));
        assertEquals("Follow-up", ((EditText) form.findViewById(R.id.edt_template)).getText().toString());
        subject.setText("Summer calls");
        shadowOf(form).clickMenuItem(R.id.Campaign_Live);
        AppSession.waitFor(() -> "Summer calls".equals(value(id, "name")) ? true : null);
        assertEquals("pause", value(id, "status"));
    }

    @Test
    public void deleteFromMenuRemovesCampaign() throws Exception {
        String id = campaign("save_as_draft", "", SEQUENCE);
        CampaignDetailActivity screen = open(id);
        shadowOf(screen).clickMenuItem(R.id.delete_record);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppSession.waitFor(() -> screen.isFinishing() ? true : null);
        JSONObject res = AppSession.post(server, "getentry-detail", new JSONObject().put("module_name", "Campaign").put("id", id));
        assertEquals(false, res.has("entry_list"));
    }

    private CampaignDetailActivity open(String id) {
        Intent intent = new Intent(app, CampaignDetailActivity.class).putExtra("record_id", id).putExtra("module_name", "Campaign");
        CampaignDetailActivity screen = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup().get();
        AppSession.waitFor(() -> ((TextView) screen.findViewById(R.id.campaign_title)).getText().length() > 0 ? true : null);
        return screen;
    }

    /** Saves a campaign with the request the create screen sends (setentry-create, as CampaignCreateActivity.validateSubmit fills it), for team 2 (Inside Sales). */
    private String campaign(String status, String tag, String sequence) throws Exception {
        JSONObject values = new JSONObject().put("name", "Spring calls").put("description", "").put("day_begin", "09:30:00").put("day_end", "19:00:00")
                .put("tag", tag).put("campaign_select_number", "User").put("assigned_user_id", "1").put("status", status).put("module_name", "Lead")
                .put("campaign_number", "User,1").put("teamsSet", "2").put("sequence", new JSONArray(sequence));
        return AppSession.post(server, "setentry-create", new JSONObject().put("module_name", "Campaign").put("name_value_list", values)).getString("id");
    }

    private String value(String id, String field) {
        try {
            JSONObject res = AppSession.post(server, "getentry-detail", new JSONObject().put("module_name", "Campaign").put("id", id));
            return res.getJSONObject("entry_list").getJSONObject("name_value_list").getJSONObject(field).getString("value");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
