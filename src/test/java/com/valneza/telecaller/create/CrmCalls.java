package com.valneza.telecaller.create;

import com.valneza.telecaller.AppSession;

import crmserver.CrmServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the CRM server replacement's stored state over HTTP with the logged-in user's token. */
public final class CrmCalls {
    private CrmCalls() {
    }

    public static JSONObject post(CrmServer server, String endpoint, JSONObject rest) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + AppSession.prefs().getString("LOGIN_TOKEN", ""));
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("rest_data", rest).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The record's name_value_list, from getentry-detail. */
    public static JSONObject detail(CrmServer server, String module, String id) throws Exception {
        JSONObject res = post(server, "getentry-detail", new JSONObject().put("module_name", module).put("id", id));
        return res.getJSONObject("entry_list").getJSONObject("name_value_list");
    }

    public static String value(JSONObject nameValueList, String field) throws Exception {
        return nameValueList.getJSONObject(field).getString("value");
    }

    /** The module's records matching a query (the server's WHERE syntax), from getentry-list-new. */
    public static JSONArray list(CrmServer server, String module, String query) throws Exception {
        return post(server, "getentry-list-new", new JSONObject().put("module_name", module).put("query", query).put("max_result", 100))
                .getJSONArray("data");
    }
}
