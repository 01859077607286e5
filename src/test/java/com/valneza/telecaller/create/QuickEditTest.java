package com.valneza.telecaller.create;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Quick edit of a record from its row in the module list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class QuickEditTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statusChangedInQuickEditReachesServer() throws Exception {
        MainActivity main = AppSession.openMain(server).get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        // The list fills in the background and its adapter can still be null, so polling continues
        // until a row shows "Ravi Kumar".
        View row = AppSession.waitFor(() -> {
            ListView list = main.findViewById(R.id.listview_modules);
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (Views.withText(v, "Ravi Kumar") != null) return v;
            }
            return null;
        });
        row.findViewById(R.id.inline_edit_button).performClick();
        // Only an AlertDialog counts, so a dialog that is not an AlertDialog does not end the wait
        // early.
        AlertDialog edit = (AlertDialog) AppSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        // byName returns the first view tagged "status", which must be the TextInputLayout for
        // this cast.
        EditText status = ((TextInputLayout) byName(edit.findViewById(R.id.lvInLineMain), "status")).getEditText();
        assertEquals("New", status.getText().toString());
        status.performClick();
        Views.pick("In Process");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exceptions while reading the lead count as not yet saved, so polling continues.
        AppSession.waitFor(() -> {
            try {
                return "In Process".equals(CrmCalls.value(CrmCalls.detail(server, "Lead", "lead-1"), "status")) ? true : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /**
     * Depth first. The view itself is checked before its children, so a tagged container matches
     * before any view inside it.
     */
    private static View byName(View v, String name) {
        if (name.equals(v.getTag(R.id.name))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byName(((ViewGroup) v).getChildAt(i), name);
            if (f != null) return f;
        }
        return null;
    }
}
