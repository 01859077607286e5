package com.valneza.telecaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.list.Crm;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Lead/Contact/Account detail screen: fields, favourite, delete, comments and tags. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecordDetailTest {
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
    public void leadRowOpensDetailWithServerFields() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        ListView list = Views.rows(main, 2);
        Views.clearStarted();
        list.getAdapter().getView(1, null, list).findViewById(R.id.header_subheader_ll).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        List<String> texts = AppSession.waitFor(() -> Views.texts(detail).contains("Sunrise Foods") ? Views.texts(detail) : null);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ravi Kumar", "Purchase Head", "+15550111", "ravi@sunrise.example", "Web Site", "Hot", "Calls (1)")));
    }

    @Test
    public void favouriteStarTogglesOnServerAndShowsOnReopen() {
        Activity detail = open("Lead", "lead-1");
        // the star shows as an icon in both states, and the edit pencil is not tinted over
        TextView outline = detail.findViewById(R.id.favoriteIconView);
        assertEquals(String.valueOf(CommunityMaterial.Icon.cmd_star_outline.getCharacter()), outline.getText().toString());
        assertNull(((Button) detail.findViewById(R.id.buttonSave)).getBackgroundTintList());
        outline.performClick();
        AppSession.waitFor(() -> Crm.field(server, "Lead", "lead-1", "isfavorite").equals("true") ? true : null);
        Activity again = open("Lead", "lead-1");
        TextView star = again.findViewById(R.id.favoriteIconView);
        assertEquals(String.valueOf(FontAwesome.Icon.faw_star.getCharacter()), star.getText().toString());
        star.performClick();
        AppSession.waitFor(() -> Crm.field(server, "Lead", "lead-1", "isfavorite").equals("false") ? true : null);
    }

    @Test
    public void deleteAsksThenRemovesRecord() {
        Activity detail = open("Lead", "lead-3");
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.delete_record, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        assertEquals("John Mathew", Crm.field(server, "Lead", "lead-3", "name"));
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.delete_record, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppSession.waitFor(() -> detail.isFinishing() ? true : null);
        assertNull(Crm.field(server, "Lead", "lead-3", "name"));
    }

    @Test
    public void commentIsAddedAndShownOnReopen() {
        Activity detail = open("Lead", "lead-1");
        Views.find(detail, "Add/View Comments").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edtmessage)).setText("Call back on Monday");
        d.findViewById(R.id.action_send).performClick();
        AppSession.waitFor(() -> Views.find(detail, "Call back on Monday"));
        assertTrue(Crm.field(server, "Lead", "lead-1", "comment").contains("Call back on Monday"));
        assertTrue(Views.texts(open("Lead", "lead-1")).contains("Call back on Monday"));
    }

    @Test
    public void tagChipRemovedAndNewTagAdded() {
        Activity detail = open("Lead", "lead-1");
        ((Chip) Views.find(detail, "Hot")).performCloseIconClick();
        AppSession.waitFor(() -> Views.find(detail, "Hot") == null ? true : null);
        assertEquals("[]", Crm.field(server, "Lead", "lead-1", "tag"));
        Views.find(detail, "+ Add Tags").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_create_new).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.et_name)).setText("VIP");
        create.findViewById(R.id.btnSave).performClick();
        AppSession.waitFor(() -> Views.find(detail, "VIP"));
        assertTrue(Crm.field(server, "Lead", "lead-1", "tag").contains("\"VIP\""));
    }

    @Test
    public void tagPickedWhileSearchingKeepsTheRecordsOtherTags() {
        AppSession.openMain(server);
        AppSession.runStartedSync();
        Activity detail = open("Lead", "lead-1");
        Views.find(detail, "+ Add Tags").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.inputSearch)).setText("Expo");
        AppSession.waitFor(() -> ((ListView) picker.findViewById(R.id.list)).getAdapter().getCount() == 1 ? true : null);
        Views.pick("Expo 2025");
        picker.findViewById(R.id.btnDone).performClick();
        AppSession.waitFor(() -> Views.find(detail, "Expo 2025"));
        String tags = Crm.field(server, "Lead", "lead-1", "tag");
        assertTrue(tags, tags.contains("\"Hot\"") && tags.contains("\"Expo 2025\""));
    }

    private Activity open(String module, String id) {
        Intent i = new Intent().putExtra("record_id", id).putExtra("module_name", module).putExtra("record_name", "");
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
        AppSession.waitFor(() -> Views.texts(detail).contains("Assigned To") ? true : null);
        return detail;
    }
}
