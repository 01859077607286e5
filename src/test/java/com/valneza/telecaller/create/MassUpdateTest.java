package com.valneza.telecaller.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.massAction.MassActionUpdate;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mass update of the records selected in a list, as the list's mass-edit action opens it. */
@RunWith(RobolectricTestRunner.class)
public class MassUpdateTest {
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

    private static MassActionUpdate open(String module, String... ids) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MassActionUpdate.class)
                .putExtra("module_name", module).putExtra("selected_ids", new ArrayList<>(Arrays.asList(ids)));
        return Robolectric.buildActivity(MassActionUpdate.class, intent).setup().get();
    }

    @Test
    public void chosenStatusReachesEverySelectedRecordOnly() throws Exception {
        MassActionUpdate screen = open("Lead", "lead-1", "lead-2");
        assertEquals("Select Field", String.valueOf(((EditText) screen.findViewById(R.id.select_field)).getHint()));
        assertTrue("the row's delete icon is laid out", screen.findViewById(R.id.delete_button).getWidth() > 0);
        ((EditText) screen.findViewById(R.id.select_field)).performClick();
        Views.pick("Status");
        ((EditText) screen.findViewById(R.id.edt_field_value)).performClick();
        Views.pick("Recycled");
        screen.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> screen.isFinishing() ? true : null);

        assertEquals("Recycled", CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "status"));
        assertEquals("Recycled", CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-2"), "status"));
        assertEquals(0, CrmCalls.list(server, "Lead", "status = 'Recycled' AND id NOT IN ('lead-1', 'lead-2')").length());
    }

    @Test
    public void nothingChosenSendsNothing() throws Exception {
        MassActionUpdate screen = open("Lead", "lead-1");
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals(screen.getString(R.string.please_select_at_least_one_Item),
                AppSession.alertMessage());
        assertFalse(screen.isFinishing());
        assertEquals("New", CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "status"));
    }

    @Test
    public void relateFieldWithNoPickSendsNothing() throws Exception {
        MassActionUpdate screen = open("Lead", "lead-1");
        String before = CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "assigned_user_id");
        ((EditText) screen.findViewById(R.id.select_field)).performClick();
        Views.pick("Assigned To");
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals(screen.getString(R.string.please_select_at_least_one_Item),
                AppSession.alertMessage());
        assertEquals(before, CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "assigned_user_id"));
    }
}
