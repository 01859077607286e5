// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk): served, but its closure (Compose) is not; see README.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

/**
 * The messenger client. This stand-in talks to no workspace: it keeps who is logged in, their
 * attributes and what is shown, and logs each call.
 */
public class Intercom {

    public enum Visibility { VISIBLE, GONE }

    private static final String TAG = "Intercom";
    private static Intercom client;
    private final String appId;
    private Registration registration;
    private UserAttributes userAttributes;
    private Visibility launcherVisibility = Visibility.GONE, inAppMessageVisibility = Visibility.VISIBLE;

    private Intercom(String appId) {
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(appId);
        Log.i(TAG, "initialized for app " + appId);
    }

    /** The client made by initialize (a client with no app before that). */
    public static synchronized Intercom client() {
        if (client == null) client = new Intercom(null);
        return client;
    }

    public void loginIdentifiedUser(Registration registration) {
        this.registration = registration;
        Log.i(TAG, "logged in " + registration.getUserId() + " to " + appId);
    }

    public void updateUser(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
        Log.i(TAG, "event " + eventName + " " + metaData + (registration == null ? " (no user)" : ""));
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    /** Opens the messenger; with no workspace to talk to, nothing is shown. */
    public void present() {
        Log.i(TAG, "present (launcher " + launcherVisibility + ", in-app messages " + inAppMessageVisibility + ")");
    }

    public void hideIntercom() {
        launcherVisibility = Visibility.GONE;
    }

    public void logout() {
        registration = null;
        userAttributes = null;
    }
}
