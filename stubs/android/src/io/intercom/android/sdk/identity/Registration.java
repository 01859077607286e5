// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk): served, but its closure (Compose) is not; see README.
package io.intercom.android.sdk.identity;

/** Who logs in to the messenger. */
public class Registration {

    private String userId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
