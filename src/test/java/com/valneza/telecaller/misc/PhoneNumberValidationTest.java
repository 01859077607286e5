package com.valneza.telecaller.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.models.NavigationMenuList;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawer, "Phone Numbers": a typed number is looked up in the CRM (get-contact) and its record can be opened. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberValidationTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started before login because loginAsDemo is handed it.
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        // A CRM whose module list has the PhoneNumber module, which puts the screen in the drawer.
        DBDynamicForm.getInstance(RuntimeEnvironment.getApplication()).insertModuleListLayout(
                new JSONArray("[{\"module_name\":\"PhoneNumber\",\"module_singular\":\"Phone Number\",\"module_plural\":\"Phone Numbers\"}]"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.navList);
        // Clicks the drawer row whose module key is PhoneNumber. If no row matches, nothing is
        // clicked and the wait below never sees the number field.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if ("PhoneNumber".equals(((NavigationMenuList) drawer.getAdapter().getItem(i)).getModule_key())) drawer.performItemClick(null, i, i);
        // waitFor polls until the lambda gives non-null. The number field appearing means the
        // Phone Numbers screen is shown.
        AppSession.waitFor(() -> main.findViewById(R.id.et_phone_number));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void numberOfALeadIsFoundAndOpensIt() {
        check("+1 555 0111");
        assertEquals("In the CRM: Lead Ravi Kumar", result());
        main.findViewById(R.id.btn_open_record).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("lead-1", detail.getStringExtra("record_id"));
        assertEquals("Lead", detail.getStringExtra("module_name"));
    }

    @Test
    public void unknownNumberCanOnlyBeAddedAndEmptyIsRefused() {
        check("+1 555 0199");
        assertEquals("This number is not in the CRM", result());
        assertEquals(View.GONE, main.findViewById(R.id.btn_open_record).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add_to_crm).getVisibility());
        EditText number = main.findViewById(R.id.et_phone_number);
        // The empty check is asserted straight after the click with no wait, so the refusal must
        // happen without a lookup.
        number.setText("");
        main.findViewById(R.id.btn_check).performClick();
        // getError returns a CharSequence. String.valueOf turns a missing error into "null", which
        // fails the comparison.
        assertEquals("Please enter a phone number", String.valueOf(number.getError()));
    }

    private void check(String typed) {
        ((EditText) main.findViewById(R.id.et_phone_number)).setText(typed);
        main.findViewById(R.id.btn_check).performClick();
        // The lookup answers later, so this waits until the result text is non-empty. That only
        // works while the text starts empty: a second check() would return on the previous result.
        AppSession.waitFor(() -> result().isEmpty() ? null : result());
    }

    private String result() {
        return ((TextView) main.findViewById(R.id.txt_crm_result)).getText().toString();
    }
}
