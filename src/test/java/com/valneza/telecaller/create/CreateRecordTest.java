package com.valneza.telecaller.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.ActivityCreateRecord;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.list.Views;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The generic create/edit form, opened as the app opens it, against the CRM server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CreateRecordTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
    }

    /** Logs in as the app does; the screens the login started are not the ones under test. */
    private void login() {
        AppSession.loginAsDemo(server);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void leadCreatedFromCreateMenuReachesServerAndOpensDetail() throws Exception {
        login();
        Activity grid = Robolectric.buildActivity(ActivityCreateRecord.class).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView1);
        View tile = null;
        for (int i = 0; i < gridView.getAdapter().getCount() && tile == null; i++) {
            View v = gridView.getAdapter().getView(i, null, gridView);
            if ("Leads".equals(((TextView) v.findViewById(R.id.textView1)).getText().toString())) tile = v;
        }
        tile.performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(DynamicCreateActivity.class.getName(), open.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(DynamicCreateActivity.class, open).setup().get();
        field(form, "first_name").setText("Ravi");
        field(form, "last_name").setText("Mehta");
        multiField(form, "phone").setText("+15550199");
        choose(form, "status", "In Process");
        form.findViewById(R.id.buttonSave).performClick();
        Intent detail = AppSession.waitFor(() -> shadowOf(form).getNextStartedActivity());
        assertEquals(DynamicDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(form.isFinishing());

        JSONObject lead = CrmCalls.detail(server, "Lead", detail.getStringExtra("record_id"));
        assertEquals("Mehta", CrmCalls.value(lead, "last_name"));
        assertEquals("Ravi Mehta", CrmCalls.value(lead, "name"));
        assertEquals("+15550199", CrmCalls.value(lead, "phone"));
        assertEquals("In Process", CrmCalls.value(lead, "status"));
    }

    @Test
    public void requiredFieldLeftEmptyIsRefusedNamingIt() throws Exception {
        login();
        int leads = CrmCalls.list(server, "Lead", "").length();
        Activity form = open("Lead", "CREATE_RECORD", "");
        field(form, "first_name").setText("Anil");
        form.findViewById(R.id.buttonSave).performClick();
        assertTrue(AppSession.alertMessage().contains("Last Name"));
        AppSession.idle(100);
        // the alert is wide enough to show its message, not as narrow as its icon
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.findViewById(R.id.sub_title).getWidth() > alert.findViewById(R.id.civProfilePic).getWidth());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(leads, CrmCalls.list(server, "Lead", "").length());
    }

    @Test
    public void editIsPrefilledFromServerAndSavedAsUpdate() throws Exception {
        login();
        Activity form = open("Lead", "EDIT_RECORD", "lead-1");
        AppSession.waitFor(() -> field(form, "last_name").getText().toString().equals("Kumar") ? true : null);
        assertEquals("Purchase Head", field(form, "title").getText().toString());
        assertEquals("New", field(form, "status").getText().toString());
        AppSession.waitFor(() -> multiField(form, "phone").getText().toString().equals("+15550111") ? true : null);
        // the number starts after the primary radio and ends before the row's icons (+, ⋮)
        ViewGroup phoneRow = (ViewGroup) multiField(form, "phone").getParent();
        assertTrue(phoneRow.getChildAt(1).getLeft() >= phoneRow.getChildAt(0).getRight());
        assertTrue(phoneRow.getChildAt(1).getRight() <= phoneRow.getChildAt(2).getLeft());
        // the ⋮ menu is as wide as the radio (48dp), not its 3dp glyph
        assertTrue(((ViewGroup) phoneRow.getChildAt(2)).getChildAt(3).getWidth() >= phoneRow.getChildAt(0).getWidth());
        int leads = CrmCalls.list(server, "Lead", "").length();

        field(form, "title").setText("Director");
        form.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> form.isFinishing() ? true : null);
        assertNull(shadowOf(form).getNextStartedActivity());
        JSONObject lead = CrmCalls.detail(server, "Lead", "lead-1");
        assertEquals("Director", CrmCalls.value(lead, "title"));
        assertEquals("Kumar", CrmCalls.value(lead, "last_name"));
        assertEquals("+15550111", CrmCalls.value(lead, "phone"));
        assertEquals(leads, CrmCalls.list(server, "Lead", "").length());
    }

    @Test
    public void deadStatusShowsAndRequiresDescription() {
        login();
        Activity form = open("Lead", "CREATE_RECORD", "");
        field(form, "last_name").setText("Rao");
        choose(form, "status", "Dead");
        View description = (View) field(form, "description").getParent().getParent();
        assertEquals(View.VISIBLE, description.getVisibility());
        // the form records the rule's required flag in the background, as a user's tap comes after it
        AppSession.waitFor(() -> DBDynamicForm.getInstance(form).getQueryResult("Leadrequired_table", "required", "description").equals("1") ? true : null);
        form.findViewById(R.id.buttonSave).performClick();
        assertTrue(AppSession.alertMessage().contains("Description"));

        choose(form, "status", "New");
        assertEquals(View.GONE, description.getVisibility());
    }

    @Test
    public void accountNameHeldByAnotherAccountIsShownAndRefused() throws Exception {
        AppSession.openMain(server);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        int accounts = CrmCalls.list(server, "Account", "").length();
        Activity form = open("Account", "CREATE_RECORD", "");
        TextInputLayout name = (TextInputLayout) field(form, "name").getParent().getParent();
        field(form, "name").setText("Northwind Retail");
        AppSession.waitFor(() -> name.getError());
        assertTrue(name.getError().toString().contains("1 duplicate Account"));
        form.findViewById(R.id.buttonSave).performClick();
        assertEquals(form.getString(R.string.err_duplicate), AppSession.alertMessage());
        assertEquals(accounts, CrmCalls.list(server, "Account", "").length());

        field(form, "name").setText("Northwind Traders");
        AppSession.waitFor(() -> name.getError() == null ? true : null);
        form.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> form.isFinishing() ? true : null);
        assertEquals(1, CrmCalls.list(server, "Account", "name = 'Northwind Traders'").length());
    }

    @Test
    public void contactNumberHeldByAnotherContactIsShownListedAndRefused() throws Exception {
        AppSession.openMain(server);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        int contacts = CrmCalls.list(server, "Contact", "").length();
        Activity form = open("Contact", "CREATE_RECORD", "");
        field(form, "last_name").setText("Iyer");
        EditText phone = multiField(form, "phone");
        TextView warning = ((View) phone.getParent().getParent()).findViewById(R.id.deduplication_error_text);
        phone.setText("+15550131");
        AppSession.waitFor(() -> warning.getVisibility() == View.VISIBLE ? true : null);
        assertEquals("1 duplicate Contact record(s) found.", warning.getText().toString());
        warning.performClick();
        assertEquals("Total Duplicate Entries (1)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_tag_title)).getText().toString());
        form.findViewById(R.id.buttonSave).performClick();
        assertEquals(form.getString(R.string.err_duplicate), AppSession.alertMessage());
        assertEquals(contacts, CrmCalls.list(server, "Contact", "").length());

        phone.setText("+15550177");
        AppSession.waitFor(() -> warning.getVisibility() == View.GONE ? true : null);
        form.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> form.isFinishing() ? true : null);
        assertEquals(1, CrmCalls.list(server, "Contact", "last_name = 'Iyer'").length());
    }

    @Test
    public void taskCreatedFromContactSubpanelIsRelatedToContact() throws Exception {
        login();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DynamicCreateActivity.class)
                .putExtra("CREATE_TYPE", "RELATE_RECORD").putExtra("module_name", "Task").putExtra("parent_module", "Contact")
                .putExtra("table_name", "tasks").putExtra("parent_id", "con-1").putExtra("parent_name", "Anita Desai")
                .putExtra("parent_related_field", "parent_id");
        Activity form = Robolectric.buildActivity(DynamicCreateActivity.class, intent).setup().get();
        field(form, "name").setText("Send brochure");
        form.findViewById(R.id.buttonSave).performClick();
        Intent detail = AppSession.waitFor(() -> shadowOf(form).getNextStartedActivity());
        JSONObject task = CrmCalls.detail(server, "Task", detail.getStringExtra("record_id"));
        assertEquals("Send brochure", CrmCalls.value(task, "name"));
        assertEquals("Contact", CrmCalls.value(task, "parent_type"));
        assertEquals("con-1", CrmCalls.value(task, "parent_id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dateDefaultingToThreeMonthsAheadShowsThatDay() throws Exception {
        Object lead = ((Map<String, Object>) member(member(server, "store"), "modules")).get("Lead");
        ((Map<String, JsonObject>) member(lead, "defs")).get("next_followup_date").addProperty("value", "+3 months");
        login();
        Activity form = open("Lead", "CREATE_RECORD", "");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 3);
        String shown = new SimpleDateFormat(MySharedPreference.getInstance(form).getData("DATE_FORMAT")).format(day.getTime());
        assertEquals(shown, field(form, "next_followup_date").getText().toString());
    }

    /** A field of the server replacement's own (package-private) state. */
    private static Object member(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Activity open(String module, String type, String recordId) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DynamicCreateActivity.class)
                .putExtra("module_name", module).putExtra("CREATE_TYPE", type).putExtra("record_id", recordId);
        return Robolectric.buildActivity(DynamicCreateActivity.class, intent).setup().get();
    }

    /** Opens a select field's list and taps the option with that label. */
    static void choose(Activity form, String name, String label) {
        field(form, name).performClick();
        Views.pick(label);
    }

    /** The first row's input of a multi-phone / multi-email field. */
    static EditText multiField(Activity form, String name) {
        ViewGroup root = form.findViewById(R.id.ll_dynamic_create);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof LinearLayout && name.equals(v.getTag(R.id.name)) && String.valueOf(v.getTag(R.id.view_type)).startsWith("multi-")) {
                return firstEditText(v);
            }
        }
        throw new AssertionError("no multi field " + name);
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static EditText field(Activity form, String name) {
        EditText found = Views.field(form.findViewById(R.id.ll_dynamic_create), name);
        if (found == null) throw new AssertionError("no field " + name);
        return found;
    }
}
