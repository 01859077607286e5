package com.valneza.telecaller.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.others.LoginActivity;
import com.valneza.telecaller.activity.others.LogoutActivity;
import com.valneza.telecaller.pushnotification.FCMMessagingService;
import com.valneza.telecaller.pushnotification.FCMRegistrationActivity;

import crmserver.CrmServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A push arrives, shows as a notification, and its tap routes to the record, the main screen, login or logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real BitmapFactory: an unknown large-icon id gives null, as on a phone
public class PushNotificationTest {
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

    @Test
    public void pushShowsNotificationWhoseTapOpensTheLead() {
        // A data-only message. Title, text and routing come from its data keys.
        List<Notification> shown = receive(new RemoteMessage.Builder("crm").addData("title", "Lead Ravi Kumar assigned to you")
                .addData("message", "New lead from the web site").addData("module_name", "Lead").addData("record_id", "lead-1").build());
        Notification n = shown.get(0);
        assertEquals("Lead Ravi Kumar assigned to you", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New lead from the web site", n.extras.getString(Notification.EXTRA_TEXT));
        // The intent wrapped by the notification's PendingIntent; open() replays it as a tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Intent detail = open(tap);
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Lead", detail.getStringExtra("module_name"));
        assertEquals("lead-1", detail.getStringExtra("record_id"));
    }

    @Test
    public void pushWithAnImageShowsTheBigPicture() throws Exception {
        // Loopback on port 0 takes a free port, read back when the image address is built.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        images.createContext("/", ex -> {
            // The content length is sent before the body is written.
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(png); }
        });
        images.start();
        try {
            List<Notification> shown = receive(new RemoteMessage.Builder("crm").addData("title", "Offer").addData("message", "New brochure")
                    .addData("image", "http://127.0.0.1:" + images.getAddress().getPort() + "/brochure.png").build());
            // A picture extra is present only if the image was fetched and decoded.
            assertNotNull(shown.get(0).extras.get(Notification.EXTRA_PICTURE));
        } finally {
            // Stopped in finally so the port is freed even when the assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void pushWithAnImageThatIsNoWebAddressStillShows() {
        List<Notification> shown = receive(new RemoteMessage.Builder("crm").addData("title", "Offer").addData("message", "New brochure")
                .addData("image", "none").build());
        assertEquals("New brochure", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tapWithoutRecordOpensMainOrLoginOrLogout() {
        Intent plain = new Intent().putExtra("title", "Reminder").putExtra("message", "Call back");
        // A tap without a record_id goes to the main screen.
        assertEquals("com.valneza.telecaller.activity.MainActivity", open(plain).getComponent().getClassName());
        // The title "Logout" routes to logout and clears the stored login token, as the next line
        // checks.
        assertEquals(LogoutActivity.class.getName(), open(new Intent().putExtra("title", "Logout")).getComponent().getClassName());
        assertEquals("", AppSession.prefs().getString("LOGIN_TOKEN", ""));
        // Order matters: the token is now empty, so a record tap goes to login instead of the
        // record.
        Intent record = new Intent().putExtra("title", "x").putExtra("module_name", "Lead").putExtra("record_id", "lead-1");
        assertEquals(LoginActivity.class.getName(), open(record).getComponent().getClassName());
    }

    private static List<Notification> receive(RemoteMessage message) {
        // onMessageReceived is called directly, with no FCM delivery involved.
        Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(message);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Each test starts with no notifications, so a second one would be a duplicate post.
        assertEquals(1, shown.size());
        return shown;
    }

    /** Starts FCMRegistrationActivity as the notification's tap does and returns the screen it opens. */
    private static Intent open(Intent tap) {
        // setClass rewrites the tap intent itself. Only create() runs, so the routing must be
        // decided in onCreate.
        Activity router = Robolectric.buildActivity(FCMRegistrationActivity.class, tap.setClass(RuntimeEnvironment.getApplication(), FCMRegistrationActivity.class)).create().get();
        return shadowOf(router).getNextStartedActivity();
    }
}
