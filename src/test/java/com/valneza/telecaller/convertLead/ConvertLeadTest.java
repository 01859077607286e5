package com.valneza.telecaller.convertLead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.create.CrmCalls;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Converting a lead through ConvertLeadActivity, one tab per target module. */
@RunWith(RobolectricTestRunner.class)
public class ConvertLeadTest {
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

    private static ConvertLeadActivity open(String leadId) {
        // Opens the lead as an existing record, the way the convert screen expects.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ConvertLeadActivity.class)
                .putExtra("record_id", leadId).putExtra("module_name", "Lead").putExtra("CREATE_TYPE", "EDIT_RECORD");
        return Robolectric.buildActivity(ConvertLeadActivity.class, intent).setup().get();
    }

    /** Opens the screen for the lead and waits until every module tab is built from the lead's values. */
    private static ConvertLeadActivity loaded(String leadId, String lastName) {
        ConvertLeadActivity convert = open(leadId);
        // A filled last_name means the tabs have been built from the lead's values.
        AppSession.waitFor(() -> {
            EditText e = Views.field(convert.mViewPager, "last_name");
            return e != null && lastName.equals(e.getText().toString()) ? true : null;
        });
        return convert;
    }

    /**
     * Each tab is shown and the looper idled; saving before every tab has been seen is refused
     * with a prompt to verify them.
     */
    private static void visitAllTabs(ConvertLeadActivity convert) {
        for (int i = 0; i < convert.mViewPager.getAdapter().getCount(); i++) {
            convert.mViewPager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void leadBecomesConvertedWithNewContactAccountAndOpportunity() throws Exception {
        ConvertLeadActivity convert = loaded("lead-1", "Kumar");
        visitAllTabs(convert);
        convert.findViewById(R.id.buttonSave).performClick();
        // Saving is asynchronous; the contact detail screen opens only after the conversion
        // succeeds.
        Intent next = AppSession.waitFor(() -> shadowOf(convert).getNextStartedActivity());
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());

        assertEquals("Converted", CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "status"));
        JSONArray contacts = CrmCalls.list(server, "Contact", "last_name = 'Kumar'");
        assertEquals(1, contacts.length());
        assertEquals("Ravi", contacts.getJSONObject(0).getString("first_name"));
        // the Copy Phone / Copy Email boxes, ticked as the screen opens
        assertEquals("+15550111", contacts.getJSONObject(0).getString("phone"));
        assertEquals("ravi@sunrise.example", contacts.getJSONObject(0).getString("email"));
        JSONArray accounts = CrmCalls.list(server, "Account", "name = 'Sunrise Foods'");
        assertEquals(1, accounts.length());
        assertEquals("+15550111", accounts.getJSONObject(0).getString("phone"));
        // The new contact is linked to the new account.
        assertEquals(accounts.getJSONObject(0).getString("id"), contacts.getJSONObject(0).getString("account_id"));
        assertEquals(1, CrmCalls.list(server, "Opportunity", "account_id = '" + accounts.getJSONObject(0).getString("id") + "'").length());
    }

    @Test
    public void requiredFieldOfRequiredModuleLeftEmptyIsRefused() throws Exception {
        ConvertLeadActivity convert = loaded("lead-1", "Kumar");
        // Blanks a required field that the lead itself had filled.
        Views.field(convert.mViewPager, "last_name").setText("");
        visitAllTabs(convert);
        convert.findViewById(R.id.buttonSave).performClick();
        // The save is refused before anything reaches the server.
        assertEquals(convert.getString(R.string.missing_required_fields), AppSession.alertMessage());
        assertNull(shadowOf(convert).getNextStartedActivity());
        // The lead keeps its status, and no contact is created.
        assertEquals("New", CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "status"));
        assertEquals(0, CrmCalls.list(server, "Contact", "last_name = 'Kumar'").length());
    }

    @Test
    public void saveBeforeOtherTabsAreSeenAsksToVerifyThem() throws Exception {
        ConvertLeadActivity convert = loaded("lead-1", "Kumar");
        // The button reads Save even before the other tabs are seen.
        assertEquals("Save", ((TextView) convert.findViewById(R.id.buttonSave)).getText().toString());
        convert.findViewById(R.id.buttonSave).performClick();
        assertTrue(AppSession.alertMessage().startsWith("Please once verify"));
        assertEquals("New", CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "status"));
    }
}
