package com.valneza.telecaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.startup.InitializationProvider;

import com.valneza.telecaller.activity.others.SplashScreenActivity;

import crmserver.CrmServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: launches the app at its launcher, types the server's address and the user
 * into the login screen and saves each screen reached as a PNG under target/screens. Settings: crm.url
 * (else the server replacement runs in-process), crm.user, crm.password. Run only on request (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        String url = System.getProperty("crm.url", "");
        CrmServer server = url.isEmpty() ? AppSession.start() : null;
        if (server != null) url = server.baseUrl();
        // The system creates the manifest's providers at process start; WorkManager starts from one.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.valneza.telecaller.androidx-startup");
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Activity login = open(shadowOf(splash).getNextStartedActivity(), "01-login");
            ((EditText) login.findViewById(R.id.etLoginUrl)).setText(url);
            ((EditText) login.findViewById(R.id.etLoginUserName)).setText(System.getProperty("crm.user", "demo"));
            ((EditText) login.findViewById(R.id.etLoginPassword)).setText(System.getProperty("crm.password", "demo123"));
            login.findViewById(R.id.btnLogin).performClick();
            Intent next = AppSession.waitFor(() -> shadowOf(login).peekNextStartedActivity());
            open(next, "02-main");
        } finally {
            if (server != null) server.stop();
        }
    }

    /** Shows the screen an Intent names, lets its server calls answer and saves it. */
    private Activity open(Intent intent, String name) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        AppSession.idle(6000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("AppStart: " + activity.getClass().getSimpleName() + " -> " + out);
        return activity;
    }
}
