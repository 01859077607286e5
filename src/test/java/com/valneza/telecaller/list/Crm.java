package com.valneza.telecaller.list;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.telecaller.AppSession;

import crmserver.CrmServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads the CRM server replacement's state over HTTP with the logged-in user's token. */
public final class Crm {
    private Crm() {
    }

    public static JsonObject post(CrmServer server, String endpoint, String restData) {
        try {
            return call(server, endpoint, restData);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static JsonObject call(CrmServer server, String endpoint, String restData) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + AppSession.prefs().getString("LOGIN_TOKEN", ""));
        try (OutputStream os = c.getOutputStream()) {
            os.write(("{\"rest_data\":" + restData + "}").getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A field of a stored record as the list answers it; null when the record is gone. */
    public static String field(CrmServer server, String module, String id, String field) {
        JsonObject r = post(server, "getentry-list-new", "{\"module_name\":\"" + module + "\",\"query\":\"id = '" + id
                + "'\",\"name_value_list\":{\"select_fields\":[\"" + field + "\"]}}");
        return r.getAsJsonArray("data").isEmpty() ? null : r.getAsJsonArray("data").get(0).getAsJsonObject().get(field).getAsString();
    }
}
