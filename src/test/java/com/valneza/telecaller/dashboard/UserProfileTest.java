package com.valneza.telecaller.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.create.UserProfileActivity;
import com.valneza.telecaller.calllogs.CallSettingsTest;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's profile, opened from the drawer's name: shown from the server, and edited where the CRM allows it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void teleCrmShowsTheProfileReadOnly() {
        main = AppSession.openMain(server).get();
        UserProfileActivity profile = open();
        // A non-empty designation means the server's profile has been filled in.
        AppSession.waitFor(() -> text(profile, R.id.etDesignationDetails).isEmpty() ? null : true);
        assertEquals("Demo", text(profile, R.id.etFirstNameDetails));
        assertEquals("User", text(profile, R.id.getLastNameDetails));
        assertEquals("demo@crm.example", text(profile, R.id.etEmailDetails));
        assertEquals("Sales", text(profile, R.id.etDepartmentDetails));
        assertEquals("Sales Manager", text(profile, R.id.etDesignationDetails));
        // For a tele_crm user the fields are disabled and Save is hidden.
        assertFalse(profile.findViewById(R.id.etFirstNameDetails).isEnabled());
        assertEquals(View.GONE, ((Toolbar) profile.findViewById(R.id.toolbar_edit_create)).findViewById(R.id.buttonSave).getVisibility());
    }

    @Test
    public void editedDesignationIsSavedButNotWithoutAFirstName() throws Exception {
        // the server answers tele_crm false for the agent, whose CRM lets the profile be edited
        main = AppSession.openMain(server, "agent", "agent123").get();
        UserProfileActivity profile = open();
        AppSession.waitFor(() -> text(profile, R.id.etDesignationDetails).isEmpty() ? null : true);
        // The profile shows the agent's phone number.
        assertNotNull(Views.withText(profile.findViewById(R.id.ll_main_phone), "+15550101"));
        View save = ((Toolbar) profile.findViewById(R.id.toolbar_edit_create)).findViewById(R.id.buttonSave);

        ((EditText) profile.findViewById(R.id.etFirstNameDetails)).setText("");
        save.performClick();
        // An empty first name is refused with the required-fields alert, and nothing is saved.
        assertEquals(profile.getString(R.string.missing_required_fields), AppSession.alertMessage());
        assertFalse(profile.isFinishing());

        ((EditText) profile.findViewById(R.id.etFirstNameDetails)).setText("Asha");
        ((EditText) profile.findViewById(R.id.etDesignationDetails)).setText("Regional Head");
        save.performClick();
        // The screen finishes only after the save succeeds.
        AppSession.waitFor(() -> profile.isFinishing() ? true : null);
        // The new designation is also kept in the login preferences.
        assertEquals("Regional Head", AppSession.prefs().getString("LOGIN_DESIGNATION", ""));
        // Reads back User "2", the record this edit is expected to reach, to see the change on the
        // server.
        JSONObject user = AppSession.post(server, "getentry-detail", new JSONObject().put("module_name", "User").put("id", "2"));
        assertTrue(user.toString(), user.toString().contains("Regional Head"));

        // the saved profile's number is the one the call settings show for SIM 1
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        View sim1 = CallSettingsTest.open(main.getApplication()).findViewById(R.id.sim_slot_1);
        assertEquals("+15550101", ((TextView) sim1.findViewById(R.id.txt_number)).getText().toString());
    }

    private UserProfileActivity open() {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).findViewById(R.id.name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    private static String text(UserProfileActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }
}
