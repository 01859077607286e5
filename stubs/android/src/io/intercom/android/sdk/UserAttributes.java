// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk): served, but its closure (Compose) is not; see README.
package io.intercom.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Details of the logged-in messenger user. */
public class UserAttributes {

    private final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static class Builder {
        private final Map<String, Object> attributes = new LinkedHashMap<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.put("phone", phone);
            return this;
        }

        public Builder withCompany(Company company) {
            attributes.put("company", company);
            return this;
        }

        /**
         * Value types go unchecked here, unlike Intercom's SDK, which rejects unsupported ones.
         */
        public Builder withCustomAttribute(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new LinkedHashMap<>(attributes));
        }
    }
}
