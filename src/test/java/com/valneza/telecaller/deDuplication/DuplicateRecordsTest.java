package com.valneza.telecaller.deDuplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The duplicates the create form found for a typed value: listed on a tap of its warning, each opening its record. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateRecordsTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.openMain(server);
        Views.clearStarted();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tappingTheDuplicateWarningListsTheAccountAndOpensIt() {
        Activity form = Robolectric.buildActivity(DynamicCreateActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                DynamicCreateActivity.class).putExtra("module_name", "Account").putExtra("CREATE_TYPE", "CREATE_RECORD").putExtra("record_id", "")).setup().get();
        TextInputLayout name = nameField(form.findViewById(R.id.ll_dynamic_create));
        name.getEditText().setText("Northwind Retail");
        // The warning is set as the field's error once the duplicate check answers; until then
        // waitFor retries on null.
        Spanned warning = (Spanned) AppSession.waitFor(name::getError);
        // The warning's first clickable span is what opens the list; the field is passed as the
        // tapped view.
        warning.getSpans(0, warning.length(), ClickableSpan.class)[0].onClick(name);
        // Runs the main looper so the list dialog is shown.
        ShadowLooper.idleMainLooper();

        Dialog list = ShadowDialog.getLatestDialog();
        // One duplicate matches "Northwind Retail".
        assertEquals("Total Duplicate Entries (1)", ((TextView) list.findViewById(R.id.txt_tag_title)).getText().toString());
        View record = AppSession.waitFor(() -> Views.withText(list.findViewById(R.id.recyclerMain), "Northwind Retail"));
        record.performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("acc-1", open.getStringExtra("record_id"));
        assertEquals("Account", open.getStringExtra("module_name"));
    }

    private static TextInputLayout nameField(View v) {
        // Searches depth first for the field tagged "name" under R.id.name; returns null when
        // there is none.
        if (v instanceof TextInputLayout && "name".equals(v.getTag(R.id.name))) return (TextInputLayout) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextInputLayout f = nameField(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
