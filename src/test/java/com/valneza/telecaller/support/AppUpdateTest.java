package com.valneza.telecaller.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.others.UpdateAvailable;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.models.NavigationMenuList;
import com.valneza.telecaller.singleton.Constant;

import crmserver.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update check MainActivity runs on resume: the server's app-update answer opens the update screen. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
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
    public void forcedUpdateOpensUpdateScreenThatCannotBeLeft() throws Exception {
        // One above the installed version makes the server's version newer.
        int installed = UniversalSingletons.Companion.getVersionCode(ApplicationProvider.getApplicationContext());
        JsonObject update = TestSupport.settings(server).getAsJsonObject("app_update");
        update.addProperty("latestVersionCode", installed + 1);
        update.addProperty("force_update", true);
        update.addProperty("releaseNotes", "Faster sync");
        update.addProperty("bitly_app_update_url", server.baseUrl() + "/files/app.apk");
        MainActivity main = AppSession.openMain(server).get();
        // started() drains started activities until it reaches the update screen; any others
        // before it are discarded.
        Intent open = AppSession.waitFor(() -> started(main, UpdateAvailable.class));

        UpdateAvailable screen = Robolectric.buildActivity(UpdateAvailable.class, open).setup().get();
        assertEquals("Faster sync", ((TextView) screen.findViewById(R.id.txt_release_notes)).getText().toString());
        // A forced update offers no Later button, and back does not finish the screen.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_later).getVisibility());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_update).performClick();
        // Update opens the download address with ACTION_VIEW, and the screen stays open.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/files/app.apk", view.getDataString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void settingsCheckOffersOptionalUpdateThenSaysUpToDate() throws Exception {
        int installed = UniversalSingletons.Companion.getVersionCode(ApplicationProvider.getApplicationContext());
        MainActivity main = AppSession.openMain(server).get();
        // The settings row is taken once and clicked twice, before and after the version change.
        View update = settings(main).requireView().findViewById(R.id.rl_update);
        JsonObject latest = TestSupport.settings(server).getAsJsonObject("app_update");
        latest.addProperty("latestVersionCode", installed + 1);
        update.performClick();
        UpdateAvailable screen = Robolectric.buildActivity(UpdateAvailable.class, AppSession.waitFor(() -> started(main, UpdateAvailable.class))).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.txt_release_notes).getVisibility());
        screen.findViewById(R.id.btn_later).performClick();
        // An optional update can be left with Later.
        assertTrue(screen.isFinishing());

        // The same version as installed means no update is offered.
        latest.addProperty("latestVersionCode", installed);
        update.performClick();
        AppSession.waitFor(() -> shown(main.getWindow().getDecorView(), "Your app is already Up To Date"));
        // Also drains the started activities, so a stray update screen would be caught here.
        assertEquals(null, started(main, UpdateAvailable.class));
    }

    /** Opens Settings from the drawer, as the user does. */
    static Fragment settings(MainActivity main) {
        ListView drawer = main.findViewById(R.id.navList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavigationMenuList) drawer.getAdapter().getItem(i)).getModule_key().equals(Constant.KEY_SETTINGS)) {
                // Clicks with the row's own view, as a touch would.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        AppSession.idle(300);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /**
     * Returns null rather than false, so it fits waitFor's polling.
     */
    private static Boolean shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (shown(((ViewGroup) v).getChildAt(i), text) != null) return true;
        return null;
    }

    /**
     * Consumes started activities up to the first of the given type; later ones stay queued. Gives
     * null if none matches.
     */
    private static Intent started(android.app.Activity a, Class<?> type) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }
}
