package com.valneza.telecaller.create;

import com.valneza.telecaller.AppSession;

import crmserver.CrmServer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the CRM server replacement's stored state with the logged-in user's token. */
public final class CrmCalls {
    private CrmCalls() {
    }

    /** The record's name_value_list, from getentry-detail. */
    public static JSONObject detail(CrmServer server, String module, String id) throws Exception {
        // An id the server does not know leaves entry_list unreadable, and getJSONObject throws.
        JSONObject res = AppSession.post(server, "getentry-detail", new JSONObject().put("module_name", module).put("id", id));
        return res.getJSONObject("entry_list").getJSONObject("name_value_list");
    }

    public static String value(JSONObject nameValueList, String field) throws Exception {
        // Throws when the record has no entry for that field.
        return nameValueList.getJSONObject(field).getString("value");
    }

    /** The module's records matching a query (the server's WHERE syntax), from getentry-list-new. */
    public static JSONArray list(CrmServer server, String module, String query) throws Exception {
        // An empty query matches every record of the module. At most 100 records come back, so
        // counts above 100 are cut off.
        return AppSession.post(server, "getentry-list-new", new JSONObject().put("module_name", module).put("query", query).put("max_result", 100))
                .getJSONArray("data");
    }
}
