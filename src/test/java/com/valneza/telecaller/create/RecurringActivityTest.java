package com.valneza.telecaller.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.RecurringActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A recurrence set on a task from its detail screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class RecurringActivityTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecurringActivity open() {
        return taskRecurrence().get();
    }

    private ActivityController<RecurringActivity> taskRecurrence() {
        Intent intent = new Intent(app, RecurringActivity.class)
                .putExtra("record_id", "task-1").putExtra("module_name", "Task").putExtra("CREATE_TYPE", "EDIT_RECORD");
        return Robolectric.buildActivity(RecurringActivity.class, intent).setup();
    }

    /** Taps the field that opens a picker, then re-creates the screen as a rotation does. */
    private RecurringActivity rotatedWithPickerOf(int field) {
        ActivityController<RecurringActivity> controller = taskRecurrence();
        controller.get().findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        RecurringActivity screen = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void dailyRecurrenceIsSavedForTheTask() throws Exception {
        RecurringActivity screen = open();
        ((EditText) screen.findViewById(R.id.edt_subject)).setText("Call back Meera");
        ((EditText) screen.findViewById(R.id.edt_every_days)).setText("2");
        ((RadioButton) screen.findViewById(R.id.rd_never)).setChecked(true);
        screen.findViewById(R.id.buttonSave).performClick();
        Intent next = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DynamicDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("task-1", next.getStringExtra("record_id"));

        JSONArray saved = CrmCalls.list(server, "RecurringActivity", "parent_module_id = 'task-1'");
        assertEquals(1, saved.length());
        assertEquals("Call back Meera", saved.getJSONObject(0).getString("name"));
        JSONObject rule = new JSONObject(saved.getJSONObject(0).getString("restructure_recurring_default_json"));
        assertEquals("daily", rule.getString("frequency"));
        assertEquals("2", rule.getJSONObject("daily").getString("dailydays"));
        assertEquals("never", rule.getString("ends"));
    }

    @Test
    public void pickerOpenOnARotationStillFillsTheField() throws Exception {
        RecurringActivity screen = rotatedWithPickerOf(R.id.edt_monthlyondays);
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog");
        ((NumberPicker) picker.requireDialog().findViewById(R.id.list1)).setValue(14);
        picker.requireDialog().findViewById(R.id.button_OK).performClick();
        assertEquals("15", ((EditText) screen.findViewById(R.id.edt_monthlyondays)).getText().toString());
    }

    @Test
    public void datePickerOpenOnARotationClosesWithoutACrash() throws Exception {
        RecurringActivity screen = rotatedWithPickerOf(R.id.edt_rd_On);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("DatePicker"));
    }

    @Test
    public void subjectLeftEmptyIsRefused() throws Exception {
        RecurringActivity screen = open();
        screen.findViewById(R.id.buttonSave).performClick();
        assertEquals(screen.getString(R.string.missing_required_fields),
                AppSession.alertMessage());
        assertTrue(((EditText) screen.findViewById(R.id.edt_subject)).getError() != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, CrmCalls.list(server, "RecurringActivity", "").length());
    }
}
