package com.valneza.telecaller.inLineEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mikepenz.iconics.view.IconicsTextView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.list.Crm;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A field edited in place from a record's detail screen, through the pencil beside its value. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class InLineEditTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and demo login, so the edits and the delete made by one
        // test never reach another.
        server = AppSession.start();
        AppSession.loginAsDemo(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedValueReachesServerAndTheScreen() {
        // The editor is opened on lead-1, whose stored lead_source is "Web Site".
        Activity detail = open("lead-1");
        AlertDialog edit = pencil(detail, "lead_source");
        EditText value = edit.findViewById(R.id.et_spinner);
        assertEquals("Web Site", value.getText().toString());
        // This field's editor shows a single picker, so the dependent picker must stay hidden.
        assertFalse(edit.findViewById(R.id.txt_dependent_spinner).isShown());
        value.performClick();
        Views.pick("Cold Call");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is checked before the screen, so a label changed only on the device does not
        // pass.
        AppSession.waitFor(() -> "Cold Call".equals(Crm.field(server, "Lead", "lead-1", "lead_source")) ? true : null);
        AppSession.waitFor(() -> Views.texts(detail).contains("Cold Call") ? true : null);
    }

    @Test
    public void updateWithoutAPickKeepsTheValue() {
        AlertDialog edit = pencil(open("lead-1"), "lead_source");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives any request time to run before checking that the editor closed and the stored
        // value did not change.
        AppSession.idle(500);
        assertFalse(edit.isShowing());
        assertEquals("Web Site", Crm.field(server, "Lead", "lead-1", "lead_source"));
    }

    @Test
    public void recordGoneFromServerShowsTheServersMessage() {
        Activity detail = open("lead-2");
        // The record is deleted after the screen has loaded it, so the pencil is still offered and
        // only the update finds the record gone.
        TestSupport.post(server, "setentry-delete", "{\"module_name\":\"Lead\",\"id\":\"lead-2\"}");
        AlertDialog edit = pencil(detail, "lead_source");
        edit.findViewById(R.id.et_spinner).performClick();
        Views.pick("Partner");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView message = AppSession.waitFor(() -> {
            // The error dialog replaces the editor as the latest dialog, so this polls until its
            // sub_title holds the message.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.sub_title);
            return t != null && t.getText().toString().startsWith("Record not found") ? t : null;
        });
        assertEquals("Record not found: Lead lead-2", message.getText().toString());
    }

    private Activity open(String id) {
        // record_name is left empty, so the screen's text comes from what it loads.
        Intent i = new Intent().putExtra("record_id", id).putExtra("module_name", "Lead").putExtra("record_name", "");
        Activity detail = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
        // The "Assigned To" label appears once the fields are drawn, and with them the pencils.
        AppSession.waitFor(() -> Views.texts(detail).contains("Assigned To") ? true : null);
        return detail;
    }

    /** Taps the shown pencil of the field and returns the editor it opens. */
    private static AlertDialog pencil(Activity detail, String field) {
        // Polled, because the pencils exist only after the record's fields are laid out.
        View icon = AppSession.waitFor(() -> pencilOf(detail.getWindow().getDecorView(), field));
        icon.performClick();
        return AppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    private static View pencilOf(View v, String field) {
        // R.id.name holds the field name. A pencil that is not shown is passed over, so a hidden
        // one with the same name is never tapped.
        if (v instanceof IconicsTextView && v.isShown() && field.equals(v.getTag(R.id.name))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = pencilOf(((ViewGroup) v).getChildAt(i), field);
            if (f != null) return f;
        }
        return null;
    }
}
