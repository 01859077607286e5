package com.valneza.telecaller.calllogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.hbb20.CountryCodePicker;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.list.Views;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;

import crmserver.CrmServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.util.DataSource;

/** The call settings screen: per-SIM logging and the recordings folder, as the logging reads them. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {
    private CrmServer server;
    private final Application app = ApplicationProvider.getApplicationContext();
    private CallSMSSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SystemCallLog.register();
        settings = open(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loggingAllCallsOfSim1AsksForItsNumberAndIsSaved() {
        View sim1 = settings.findViewById(R.id.sim_slot_1);
        // each switch shows what it turns on
        for (int label : new int[]{R.string.call_log_all_calls, R.string.call_log_crm_numbers_only, R.string.call_log_ask_every_time, R.string.call_info_popup})
            assertNotNull(Views.find(settings, settings.getString(label)));
        assertEquals("Number missing", ((TextView) sim1.findViewById(R.id.txt_number)).getText().toString());
        switchOn(settings, R.id.switch_all_calls_logged, "LOG_ALL_CALLS_SIM_1");
        assertTrue(((LabeledSwitch) sim1.findViewById(R.id.switch_all_calls_logged)).isOn());
        assertTrue(AppSession.prefs().getString("phone_json", "").contains("+15550100"));
        assertFalse(AppSession.prefs().getBoolean("ASK_EVERYTIME_SIM_1", true));
    }

    @Test
    public void recordingInTheChosenFolderIsUploadedWithTheCall() throws Exception {
        settings.findViewById(R.id.selectPath).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ARecordings%2FCall");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        File folder = new File(Environment.getExternalStorageDirectory(), "Recordings/Call");
        assertEquals(folder.getPath(), AppSession.prefs().getString("CALL_RECORDING_PATH", ""));

        switchOn(settings, R.id.switch_all_calls_logged, "LOG_ALL_CALLS_SIM_1");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // The phone app's 42 s call and its recording, named with the call's date and start time.
        long start = System.currentTimeMillis();
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, start);
        folder.mkdirs();
        File audio = new File(folder, "Call recording Ravi_" + new SimpleDateFormat("yyMMdd_HHmmss", Locale.ENGLISH).format(new Date(start + 1000)) + ".m4a");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(audio.toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(audio.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "41000");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        JSONObject call = AppSession.waitFor(() -> CallLoggingTest.firstCall(server, "enjay_lat_destination_number = '+15550111' AND logged_via = 'Calllog'"));
        try (InputStream in = new URL(call.getString("synapse_recording_link")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void syncingTheLastSevenDaysTakesTodaysCall() throws Exception {
        switchOn(settings, R.id.switch_all_calls_logged, "LOG_ALL_CALLS_SIM_1");
        SystemCallLog.add("+15550111", CallLog.Calls.OUTGOING_TYPE, 42, System.currentTimeMillis());
        settings.findViewById(R.id.lv_sync_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) range.findViewById(R.id.spdays)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent start = AppSession.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if ("Last 7 Days".equals(i.getStringExtra("selected"))) return i;
            }
            return null;
        });
        Robolectric.buildService(SyncCallLogAPICallService.class, start).create().startCommand(0, 1);

        JSONObject call = AppSession.waitFor(() -> CallLoggingTest.firstCall(server, "enjay_lat_destination_number = '+15550111' AND logged_via = 'Sync'"));
        assertEquals("00:00:42", call.getString("duration"));
    }

    @Test
    public void numberAddedOnTheWhitelistPageIsWhitelisted() {
        settings.findViewById(R.id.manage_card).performClick();
        CallBlockActivity lists = Robolectric.buildActivity(CallBlockActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ViewPager2 pages = lists.findViewById(R.id.viewpager2);
        pages.setCurrentItem(1, false);
        AppSession.idle(300);
        pages.setCurrentItem(0, false);
        AppSession.idle(300);
        ((Toolbar) lists.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_create, 0);
        android.app.AlertDialog add = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextNumber)).setText("9876543210");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String number = ((CountryCodePicker) add.findViewById(R.id.country_code)).getSelectedCountryCodeWithPlus() + "9876543210";
        assertEquals("1", DBDynamicForm.getInstance(lists).getBlockList(number));
    }

    /** The call settings as More → Settings → Call log opens them, on a phone with one SIM. */
    public static CallSMSSettingActivity open(Application app) {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM A").buildSubscriptionInfo());
        return Robolectric.buildActivity(CallSMSSettingActivity.class, new Intent(app, CallSMSSettingActivity.class).putExtra("from", "setting"))
                .setup().get();
    }

    /** Switches one of SIM 1's logging options on, giving the SIM's number (+15550100) when the screen asks for it. */
    public static void switchOn(CallSMSSettingActivity settings, int option, String key) {
        ((LabeledSwitch) settings.findViewById(R.id.sim_slot_1).findViewById(option)).performClick();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog ask && ask.isShowing() && ask.findViewById(R.id.editTextDialogUserInput) != null) {
            ((EditText) ask.findViewById(R.id.editTextDialogUserInput)).setText("+15550100");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppSession.waitFor(() -> AppSession.prefs().getBoolean(key, false) ? true : null);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
