package com.valneza.telecaller.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.others.SplashScreenActivity;
import com.valneza.telecaller.singleton.MySharedPreference;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** save-user: its answer becomes the app's settings, at the start (splash) and from the periodic worker. */
@RunWith(RobolectricTestRunner.class)
public class SaveUserDetailsTest {
    private CrmServer server;
    private Context app;
    private MySharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        app = ApplicationProvider.getApplicationContext();
        prefs = MySharedPreference.getInstance(app);
    }

    @After
    public void tearDown() {
        // Clears the delegate so later tests do not get this test's WorkManager.
        WorkManagerImpl.setDelegate(null);
        server.stop();
    }

    @Test
    public void splashSavesUserThenStoresSettingsAndOpensMain() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peek leaves the intent queued.
        Intent next = AppSession.waitFor(() -> shadowOf(splash).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[\"Task\",\"Meeting\"]", prefs.getData("CHECKIN_MODULES"));
        assertEquals("[\"Lead\",\"Contact\"]", prefs.getData("campaign_modules_list"));
        assertEquals(5, prefs.getDataInt("LISTVIEW_MAXIMUM_FIELDS"));
        assertTrue(prefs.getData("attendance_config").contains("\"week_off\":\"Sunday\""));
    }

    @Test
    public void scheduledWorkerStoresAttendanceSettings() throws Exception {
        // WorkManager on an in-memory database (work-testing's own helper predates work-runtime 2.10)
        Configuration cfg = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Both executors run tasks inline, so enqueued work is recorded before the next line reads
        // it.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor())));
        Robolectric.buildActivity(MainActivity.class).setup();
        // get(0) fails if MainActivity did not enqueue the unique work under this name.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("telecaller_work_manager").get().get(0);
        assertTrue(work.getTags().contains(ScheduleSaveUserDetails.class.getName()));
        // MainActivity saves the user itself at its first start; then the worker runs as WorkManager runs it.
        AppSession.waitFor(() -> prefs.getBooleanData("is_employee_available") ? Boolean.TRUE : null);
        // Both flags are reset so the checks below prove the worker set them again, not
        // MainActivity.
        prefs.saveBooleanData("is_employee_available", false);
        prefs.saveBooleanData("attendance_allowed", false);
        // The worker runs directly, outside the scheduler; get() waits for its result.
        TestListenableWorkerBuilder.from(app, ScheduleSaveUserDetails.class).build().startWork().get();
        AppSession.waitFor(() -> prefs.getBooleanData("is_employee_available") ? Boolean.TRUE : null);
        assertTrue(prefs.getBooleanData("attendance_allowed"));
    }
}
