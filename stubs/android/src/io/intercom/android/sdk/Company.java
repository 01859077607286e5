// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk): served, but its closure (Compose) is not; see README.
package io.intercom.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** The company a messenger user belongs to. */
public class Company {

    private final Map<String, Object> attributes;

    private Company(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static class Builder {
        private final Map<String, Object> attributes = new LinkedHashMap<>();

        public Builder withCompanyId(String companyId) {
            attributes.put("company_id", companyId);
            return this;
        }

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withCustomAttribute(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        public Company build() {
            return new Company(new LinkedHashMap<>(attributes));
        }
    }
}
