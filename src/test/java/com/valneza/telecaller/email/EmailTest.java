package com.valneza.telecaller.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.attendance.TestSupport;

import crmserver.CrmServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The e-mail composer: sending from a lead, filling from a template, mailing a tag, scheduling and
 * cancelling, and replying.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        TestSupport.loginToMain(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the e-mail screen from lead-1's detail screen, as its e-mail button does. */
    private EmailComposeActivity composeFromLead() {
        ContactDetailActivity lead = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(context, ContactDetailActivity.class).putExtra("record_id", "lead-1").putExtra("module_name", "Lead")).setup().get();
        // Runs the lead screen's queued main-thread work before the e-mail button is tried.
        ShadowLooper.idleMainLooper();
        // The button may start nothing until the lead has loaded, so the click is repeated on
        // every poll. Only the first started intent is used.
        Intent compose = AppSession.waitFor(() -> {
            lead.findViewById(R.id.relativeLayoutEmail).performClick();
            return shadowOf(lead).getNextStartedActivity();
        });
        return Robolectric.buildActivity(EmailComposeActivity.class, compose).setup().get();
    }

    @Test
    public void mailFromALeadIsSentAndRelatedToIt() throws Exception {
        EmailComposeActivity mail = composeFromLead();
        ((EditText) mail.findViewById(R.id.email_subject)).setText("Price list");
        ((EditText) mail.findViewById(R.id.email_body)).setText("Attached.");
        // The composer's send action uses the send_sms menu id.
        mail.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        // The composer finishes only after the send succeeds, so finishing marks completion.
        AppSession.waitFor(() -> mail.isFinishing() ? true : null);

        // The first stored e-mail is taken as the sent one, so this holds only while the Email
        // table has a single entry.
        JsonObject sent = TestSupport.table(server, "Email").values().iterator().next();
        // The recipient comes from the lead record, not from the test.
        assertEquals("ravi@sunrise.example", sent.get("to_email").getAsString());
        assertEquals("Price list", sent.get("name").getAsString());
        assertEquals("Sent", sent.get("send_status").getAsString());
        assertEquals("lead-1", sent.get("parent_id").getAsString());
        // Checked with contains, so any text the composer adds around the typed body still passes.
        assertTrue(sent.get("description").getAsString().contains("Attached."));
    }

    @Test
    public void leadTemplateFillsSubjectAndBodyFromTheLead() {
        EmailComposeActivity mail = composeFromLead();
        mail.findViewById(R.id.add_template).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Templates load from the server only after this tap, and the list stays empty until then.
        picker.findViewById(R.id.sms_temp_sync).performClick();
        android.widget.ListView templates = picker.findViewById(R.id.list_view);
        AppSession.waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0 ? true : null);
        shadowOf(templates).performItemClick(0);
        TextView subject = mail.findViewById(R.id.email_subject);
        // Subject and body fill asynchronously after a template is picked.
        AppSession.waitFor(() -> subject.getText().length() > 0 ? true : null);
        // The template's placeholders are replaced with the lead's own values.
        assertEquals("Thanks, Ravi", subject.getText().toString());
        assertTrue(((TextView) mail.findViewById(R.id.email_body)).getText().toString().contains("Hello Ravi"));
    }

    @Test
    public void mailToATagHasNoAddressesAndIsStillSent() throws Exception {
        // as the Tag list's e-mail action opens the composer
        Intent tag = new Intent(context, EmailComposeActivity.class).putExtra("email_tag", "Hot").putExtra("module_name", "Tag")
                .putExtra("parent_id", "tag-1").putExtra("compose_type", "Tag").putExtra("field_text", "Hot").putExtra("Type", "CREATE_RECORD");
        EmailComposeActivity mail = Robolectric.buildActivity(EmailComposeActivity.class, tag).setup().get();
        ((EditText) mail.findViewById(R.id.email_subject)).setText("Offer");
        mail.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        AppSession.waitFor(() -> mail.isFinishing() ? true : null);
        JsonObject sent = TestSupport.table(server, "Email").values().iterator().next();
        assertEquals("Hot", sent.get("tag_emails").getAsString());
        // A tag mail is stored with an empty recipient field, and the tag name goes to tag_emails
        // instead.
        assertEquals("", sent.get("to_email").getAsString());
    }

    @Test
    public void scheduledMailCancelledFromItsDetailIsADraftThatIsSentAsItself() throws Exception {
        EmailComposeActivity mail = Robolectric.buildActivity(EmailComposeActivity.class, new Intent(context, EmailComposeActivity.class)
                .putExtra("to_email", "ravi@sunrise.example").putExtra("module_name", "Lead").putExtra("parent_id", "lead-1").putExtra("Type", "CREATE_RECORD")).setup().get();
        ((EditText) mail.findViewById(R.id.email_subject)).setText("Tomorrow");
        // Scheduling opens a date picker, and confirming it opens a time picker.
        mail.findViewById(R.id.txt_schedule).performClick();
        // Tomorrow at 10:00 is always in the future, whatever time the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the time picker appear after the date is confirmed.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        mail.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        AppSession.waitFor(() -> mail.isFinishing() ? true : null);
        JsonObject scheduled = TestSupport.table(server, "Email").values().iterator().next();
        assertEquals("Schedule", scheduled.get("send_status").getAsString());

        EmailDetailActivity detail = openDetail(scheduled.get("id").getAsString());
        TextView status = detail.findViewById(R.id.TVEmailStatus);
        assertEquals(detail.getString(R.string.schedule), status.getText().toString());
        // For a scheduled mail this button cancels the schedule and asks for confirmation first.
        detail.findViewById(R.id.buttonSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // The wait is on the screen; the server record is checked right after.
        AppSession.waitFor(() -> "Draft".equals(status.getText().toString()) ? true : null);
        assertEquals("Draft", scheduled.get("send_status").getAsString());

        // the same button now opens the draft in the composer
        detail.findViewById(R.id.buttonSave).performClick();
        EmailComposeActivity draft = Robolectric.buildActivity(EmailComposeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) draft.findViewById(R.id.email_subject)).setText("Today");
        draft.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        AppSession.waitFor(() -> draft.isFinishing() ? true : null);
        // Still one row: sending the draft updates the same record instead of adding a new one.
        assertEquals(1, TestSupport.table(server, "Email").size());
        assertEquals("Sent", scheduled.get("send_status").getAsString());
        assertEquals("Today", scheduled.get("name").getAsString());
    }

    @Test
    public void replyAnswersTheSenderAndQuotesTheMail() throws Exception {
        // Seeds a mail to reply to. The response carries its record_id.
        JsonObject original = TestSupport.post(server, "send-email", "{\"to_email\":\"ravi@sunrise.example\",\"from_email\":\"ravi@sunrise.example\","
                + "\"subject\":\"Quote\",\"description\":\"Please quote.\",\"module_name\":\"Lead\",\"record_id\":\"lead-1\"}");
        EmailDetailActivity detail = openDetail(original.get("record_id").getAsString());
        detail.findViewById(R.id.btnReplay).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivity();
        EmailComposeActivity mail = Robolectric.buildActivity(EmailComposeActivity.class, reply).setup().get();
        EditText body = mail.findViewById(R.id.email_body);
        // The quoted original fills in asynchronously.
        AppSession.waitFor(() -> body.getText().toString().contains("Please quote.") ? true : null);
        assertEquals("Re: Quote", ((EditText) mail.findViewById(R.id.email_subject)).getText().toString());
        mail.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        AppSession.waitFor(() -> mail.isFinishing() ? true : null);
        JsonObject answer = null;
        // The reply is whichever e-mail is not the original. If none exists, answer stays null and
        // the next line throws.
        for (JsonObject e : TestSupport.table(server, "Email").values()) if (!e.get("id").equals(original.get("record_id"))) answer = e;
        assertEquals("ravi@sunrise.example", answer.get("to_email").getAsString());
        assertEquals("Re: Quote", answer.get("name").getAsString());
    }

    /**
     * Returns only once the subject has loaded, the sign that the whole detail is filled.
     */
    private EmailDetailActivity openDetail(String id) {
        EmailDetailActivity detail = Robolectric.buildActivity(EmailDetailActivity.class,
                new Intent(context, EmailDetailActivity.class).putExtra("record_id", id).putExtra("module_name", "Email")).setup().get();
        TextView subject = detail.findViewById(R.id.TVEmailSubject);
        AppSession.waitFor(() -> subject.getText().length() > 0 ? true : null);
        return detail;
    }
}
