package com.valneza.telecaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.list.Crm;
import com.valneza.telecaller.list.DynamicRelateRecordListActivity;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.list.Views;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Related lists and relating a record; the call, e-mail and generic detail screens opened from their lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RelatedAndOtherDetailsTest {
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
    public void relatedCallsSeeAll() {
        Activity detail = contactDetail("Lead", "lead-1");
        Views.clearStarted();
        Views.up(Views.find(detail, "Calls (1)"), R.id.flSubpanel).performClick();
        Intent see = shadowOf(detail).getNextStartedActivity();
        Activity related = Robolectric.buildActivity(DynamicRelateRecordListActivity.class, see).setup().get();
        ListView list = AppSession.waitFor(() -> {
            ListView l = related.findViewById(R.id.dynamicListView);
            return l.getAdapter() != null && l.getAdapter().getCount() == 1 ? l : null;
        });
        assertTrue(Views.texts(related).containsAll(List.of("+15550111", "00:05:30")));
    }

    @Test
    public void relateExistingContactThroughPicker() {
        Activity detail = contactDetail("Account", "acc-1");
        Views.clearStarted();
        android.view.View row = Views.find(detail, "Contacts (1)");
        while (row.findViewById(R.id.selectButtonSubpanel) == null) row = (android.view.View) row.getParent();
        row.findViewById(R.id.selectButtonSubpanel).performClick();
        Activity picker = Robolectric.buildActivity(RecordsListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        AppSession.waitFor(() -> Views.find(picker, "Anita Desai"));
        picker.findViewById(R.id.tv_filter).performClick();
        ListView filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sorting_list_view);
        filters.performItemClick(null, 0, 0);
        ((android.view.View) AppSession.waitFor(() -> Views.find(picker, "Karan Mehta")).getParent()).performClick();
        AppSession.waitFor(() -> "acc-1".equals(Crm.field(server, "Contact", "con-2", "account_id")) ? true : null);
    }

    @Test
    public void callRowOpensCallDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.centerButton);
        ListView list = Views.rows(main, 1);
        Views.clearStarted();
        list.getAdapter().getView(0, null, list).findViewById(R.id.header_subheader_ll).performClick();
        Activity detail = Robolectric.buildActivity(CallDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        List<String> texts = AppSession.waitFor(() -> Views.texts(detail).contains("Intro call with Ravi") ? Views.texts(detail) : null);
        int related = texts.indexOf("Related To");
        assertEquals("Ravi Kumar", texts.get(related + 1));
        assertTrue(texts.containsAll(List.of("Outbound", "00:05:30", "+15550111")));
        // the header names the lead the call is related to
        assertEquals("Ravi Kumar", ((android.widget.TextView) detail.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void callDetailKeepsOfferingItsOwnNumbersAfterAnotherCallOpens() throws Exception {
        // a server whose calls carry the phone field: Intro call +15550122, a second call +15550133
        JsonObject seed = AppSession.seed();
        JsonObject phone = null, call = null;
        for (JsonElement m : seed.getAsJsonArray("modules")) {
            String name = m.getAsJsonObject().get("module_name").getAsString();
            if (name.equals("Call")) call = m.getAsJsonObject();
            if (name.equals("Lead"))
                for (JsonElement f : m.getAsJsonObject().getAsJsonArray("fields")) if (f.getAsJsonObject().get("name").getAsString().equals("phone")) phone = f.getAsJsonObject();
        }
        call.getAsJsonArray("fields").add(phone);
        call.getAsJsonObject("layoutdefs").getAsJsonArray("detail").add("phone");
        JsonArray calls = seed.getAsJsonObject("records").getAsJsonArray("Call");
        JsonObject second = calls.get(0).getAsJsonObject().deepCopy();
        calls.get(0).getAsJsonObject().addProperty("phone", "+15550122");
        second.addProperty("id", "call-2");
        second.addProperty("name", "Second call with Ravi");
        second.addProperty("phone", "+15550133");
        calls.add(second);
        server.stop();
        server = AppSession.start(seed);
        AppSession.loginAsDemo(server);
        // the layouts the login fetches are stored after it opens the main screen
        AppSession.waitFor(() -> DBDynamicForm.getInstance(RuntimeEnvironment.getApplication()).getLayout("Call", "detail").toString().contains("name=phone") ? true : null);

        Activity first = callDetail("call-1", "Intro call with Ravi");
        List<String> own = numbersOffered(first);
        assertTrue(own.toString(), own.contains("+15550122"));
        callDetail("call-2", "Second call with Ravi");
        assertEquals(own, numbersOffered(first));
    }

    @Test
    public void emailRowOpensEmailDetail() {
        TestSupport.post(server, "setentry-create", "{\"module_name\":\"Email\",\"name_value_list\":{\"name\":\"Quote follow-up\","
                + "\"to_email\":\"ravi@sunrise.example\",\"send_status\":\"Sent\",\"email_date\":\"2025-05-07 10:00:00\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = Views.openFromDrawer(main, "Email", 1);
        Views.clearStarted();
        list.getAdapter().getView(0, null, list).findViewById(R.id.header_subheader_ll).performClick();
        Activity detail = Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppSession.waitFor(() -> Views.find(detail, "Quote follow-up"));
        assertTrue(Views.texts(detail).containsAll(List.of("Email Details", "Sent", "ravi@sunrise.example")));
    }

    @Test
    public void noteRowOpensDetailAndDownloadsAttachment() throws Exception {
        TestSupport.post(server, "setentry-create", "{\"module_name\":\"Note\",\"name_value_list\":{\"name\":\"Spec\","
                + "\"filename\":[{\"filename\":\"spec.txt\",\"base64_string\":\"aGVsbG8=\"}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = Views.openFromDrawer(main, "Note", 2);
        int row = ((ListAdapter) list.getAdapter()).getList().get(0).get("name").equals("Spec") ? 0 : 1;
        Views.clearStarted();
        list.getAdapter().getView(row, null, list).findViewById(R.id.header_subheader_ll).performClick();
        Activity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppSession.waitFor(() -> Views.find(detail, "spec.txt"));
        detail.findViewById(R.id.PdfDownloadIconView).performClick();
        File saved = AppSession.waitFor(() -> {
            try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(detail.getExternalFilesDir(null).toPath().getParent())) {
                return s.filter(p -> p.endsWith("spec.txt")).map(java.nio.file.Path::toFile).findFirst().orElse(null);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
    }

    private Activity callDetail(String id, String name) {
        Intent i = new Intent().putExtra("record_id", id).putExtra("module_name", "Call");
        Activity detail = Robolectric.buildActivity(CallDetailActivity.class, i).setup().get();
        AppSession.waitFor(() -> Views.find(detail, name));
        return detail;
    }

    /** Taps call on the screen and returns the numbers its picker lists. */
    private static List<String> numbersOffered(Activity detail) {
        detail.findViewById(R.id.relativeLayoutCall).performClick();
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<String> numbers = new java.util.ArrayList<>();
        for (int i = 0; i < pick.getListView().getAdapter().getCount(); i++) numbers.add(String.valueOf(pick.getListView().getAdapter().getItem(i)));
        pick.dismiss();
        return numbers;
    }

    private Activity contactDetail(String module, String id) {
        Intent i = new Intent().putExtra("record_id", id).putExtra("module_name", module).putExtra("record_name", "");
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
        AppSession.waitFor(() -> Views.texts(detail).contains("Assigned To") ? true : null);
        return detail;
    }
}
