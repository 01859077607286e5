package com.valneza.telecaller.Actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.attendance.TestSupport;

import crmserver.CrmServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** SMS and WhatsApp messages composed from a lead's detail screen with a template filled from the lead. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsToALeadTakesTheTemplateAndOpensTheMessagingApp() {
        SMSComposeActivity sms = Robolectric.buildActivity(SMSComposeActivity.class, fromLead(R.id.relativeLayoutSMS)).setup().get();
        sms.findViewById(R.id.add_template).performClick();
        pickSyncedTemplate();
        EditText message = sms.findViewById(R.id.message);
        AppSession.waitFor(() -> message.length() > 0 ? true : null);
        assertEquals("Hello Ravi, thanks for meeting us.", message.getText().toString());

        sms.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:+15550111", sent.getData().toString().replace("%2B", "+"));
        assertEquals("Hello Ravi, thanks for meeting us.", sent.getStringExtra("sms_body"));
    }

    @Test
    public void smsGoesToEachNumberAndANationalNumberGetsItsTrunkZero() {
        // as the phone's call list opens the composer
        SMSComposeActivity sms = Robolectric.buildActivity(SMSComposeActivity.class,
                new Intent(context, SMSComposeActivity.class).putExtra("number", "9845012345,+15550111").putExtra("module_name", "")).setup().get();
        sms.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        assertNull("no text, nothing handed on", shadowOf(sms).getNextStartedActivity());

        ((EditText) sms.findViewById(R.id.message)).setText("Call me back");
        sms.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        Set<String> to = new HashSet<>();
        for (Intent sent; (sent = shadowOf(sms).getNextStartedActivity()) != null; ) to.add(sent.getData().toString().replace("%2B", "+"));
        assertEquals(Set.of("smsto:09845012345", "smsto:+15550111"), to);
    }

    @Test
    public void whatsAppToALeadOpensTheChatAndLogsTheMessageOnTheLead() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);
        AppSession.prefs().edit().putBoolean("WHATSAPP_MESSENGER", true).commit();
        WhatsAppComposeActivity chat = Robolectric.buildActivity(WhatsAppComposeActivity.class, fromLead(R.id.relativeLayoutWhatsApp)).setup().get();
        assertEquals("+15550111", ((EditText) chat.findViewById(R.id.etMobileNoDetails)).getText().toString());
        chat.findViewById(R.id.card_template).performClick();
        pickSyncedTemplate();
        EditText message = chat.findViewById(R.id.getMessageDetails);
        AppSession.waitFor(() -> message.length() > 0 ? true : null);

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.send_sms));
        Intent sent = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+15550111&text=Hello+Ravi%2C+thanks+for+meeting+us.", sent.getDataString());
        JsonObject logged = AppSession.waitFor(() -> {
            try {
                return TestSupport.table(server, "Whatsapp").values().stream().filter(r -> r.has("updated_at")).findFirst().orElse(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("+15550111", logged.get("whatsapp_number").getAsString());
        assertEquals("Hello Ravi, thanks for meeting us.", logged.get("description").getAsString());
        assertEquals("lead-1", logged.get("parent_id").getAsString());
    }

    /** Opens lead-1's detail screen and taps its SMS or WhatsApp action; returns the composer's Intent. */
    private Intent fromLead(int action) {
        ContactDetailActivity lead = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(context, ContactDetailActivity.class).putExtra("record_id", "lead-1").putExtra("module_name", "Lead")).setup().get();
        ShadowLooper.idleMainLooper();
        return AppSession.waitFor(() -> {
            lead.findViewById(action).performClick();
            return shadowOf(lead).getNextStartedActivity();
        });
    }

    /** In the template list, syncs the templates from the server and taps the first one offered. */
    private static void pickSyncedTemplate() {
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.findViewById(R.id.sms_temp_sync).performClick();
        ListView templates = list.findViewById(R.id.list_view);
        AppSession.waitFor(() -> templates.getAdapter().getCount() > 0 ? true : null);
        shadowOf(templates).performItemClick(0);
    }
}
