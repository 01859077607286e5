package com.valneza.telecaller.list;

import com.google.gson.JsonObject;
import com.valneza.telecaller.attendance.TestSupport;

import crmserver.CrmServer;


/** Reads the CRM server replacement's state over HTTP with the logged-in user's token. */
public final class Crm {
    private Crm() {
    }

    /** A field of a stored record as the list answers it; null when the record is gone. */
    public static String field(CrmServer server, String module, String id, String field) {
        // Only the asked field is selected, so each returned row holds that one key.
        JsonObject r = TestSupport.post(server, "getentry-list-new", "{\"module_name\":\"" + module + "\",\"query\":\"id = '" + id
                + "'\",\"name_value_list\":{\"select_fields\":[\"" + field + "\"]}}");
        // An empty data array means no record matched the id, which this reports as null.
        return r.getAsJsonArray("data").isEmpty() ? null : r.getAsJsonArray("data").get(0).getAsJsonObject().get(field).getAsString();
    }
}
