// Stand-in for the CRM server the app talks to: the in-memory state (modules, records, links, files, sessions), seeded from seed.json.
package crmserver;

import static crmserver.CrmServer.arrAt;
import static crmserver.CrmServer.now;
import static crmserver.CrmServer.obj;
import static crmserver.CrmServer.objAt;
import static crmserver.CrmServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    /** Keys in a name_value_list that steer the save and are not stored as fields. */
    private static final Set<String> STEERING = Set.of("id", "related_modules", "flex_relate", "maping_records_upadate",
            "mapping_parent_fields", "password", "deleted");

    static final class Module {
        String name, singular, plural, table, route, exportRights;
        boolean inList;
        JsonArray fields = new JsonArray(), subpanels = new JsonArray();
        JsonObject layoutdefs = new JsonObject();
        final Map<String, JsonObject> defs = new LinkedHashMap<>();
        String type(String f) { return defs.containsKey(f) ? str(defs.get(f), "type") : ""; }
        boolean person() { return defs.containsKey("first_name") && defs.containsKey("last_name"); }
    }

    JsonObject settings = new JsonObject(), domList = new JsonObject();
    JsonArray fieldDependency = new JsonArray(), convertLead = new JsonArray(), savedSearches = new JsonArray();
    final Map<String, Module> modules = new LinkedHashMap<>();
    final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>(), tokens = new HashMap<>(), otps = new HashMap<>();
    final Map<String, List<String>> teamMembers = new LinkedHashMap<>();
    /** Many-to-many links: {parent_module, parent_id, module_name, id, relationship_name}. */
    final List<JsonObject> links = new ArrayList<>();
    /** Uploaded files by id: {filename, base64_string, size, module_name, record_id}. */
    final Map<String, JsonObject> files = new LinkedHashMap<>();
    final Set<String> favorites = new HashSet<>();
    final LinkedList<JsonObject> recent = new LinkedList<>();
    final List<JsonObject> recurring = new ArrayList<>();
    private boolean loading;

    static Store load(Path seed) throws IOException {
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        Store st = new Store();
        st.settings = objAt(s, "settings");
        st.domList = objAt(s, "dom_list");
        st.fieldDependency = arrAt(s, "field_dependency");
        st.convertLead = arrAt(s, "convert_lead");
        st.savedSearches = arrAt(s, "saved_searches");
        for (JsonElement e : arrAt(s, "modules")) {
            JsonObject m = e.getAsJsonObject();
            Module mod = new Module();
            mod.name = str(m, "module_name");
            mod.singular = str(m, "singular");
            mod.plural = str(m, "plural");
            mod.table = str(m, "table_name");
            mod.route = str(m, "route_name");
            mod.exportRights = m.has("export_rights") ? str(m, "export_rights") : "all";
            mod.inList = CrmServer.truthy(m, "in_module_list");
            mod.layoutdefs = objAt(m, "layoutdefs");
            mod.subpanels = arrAt(m, "subpanels");
            for (JsonElement f : arrAt(m, "fields")) {
                JsonObject d = fieldDef(f.getAsJsonObject(), mod);
                mod.fields.add(d);
                mod.defs.put(str(d, "name"), d);
            }
            st.modules.put(mod.name, mod);
            st.records.put(mod.name, new LinkedHashMap<>());
        }
        for (Map.Entry<String, JsonElement> e : objAt(s, "passwords").entrySet()) st.passwords.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : objAt(s, "team_members").entrySet()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement u : e.getValue().getAsJsonArray()) ids.add(u.getAsString());
            st.teamMembers.put(e.getKey(), ids);
        }
        JsonObject seedUser = obj("id", "1");
        st.loading = true;
        for (Map.Entry<String, JsonElement> e : objAt(s, "records").entrySet()) {
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject v = r.getAsJsonObject();
                st.create(e.getKey(), v, seedUser, str(v, "id"), false);
            }
        }
        st.loading = false;
        return st;
    }

    /** Fills the field-definition keys the app's layout code reads, from the seed's short form. */
    private static JsonObject fieldDef(JsonObject f, Module m) {
        JsonObject d = f.deepCopy();
        String type = str(d, "type");
        boolean pick = type.equals("select") || type.equals("relate") || type.equals("date") || type.equals("datetime");
        boolean text = type.equals("text") || type.contains("phone") || type.contains("email");
        String[][] defaults = {{"required", "0"}, {"readonly", "0"}, {"options", ""}, {"module", ""}, {"function", ""},
                {"help_text", ""}, {"placeholder", ""}, {"is_custom", "0"}, {"importable", "true"}, {"audit", "0"},
                {"dependent", "0"}, {"unique", "0"}, {"inline_edit", "1"}, {"mass_update", pick ? "1" : "0"},
                {"searchable", text ? "1" : "0"}, {"global_search", "0"}, {"reportable", "1"}, {"apply_initial_filter", "0"},
                {"table_name", type.equals("relate") ? m.table : ""}};
        for (String[] kv : defaults) if (!d.has(kv[0])) d.addProperty(kv[0], kv[1]);
        for (String k : new String[]{"required", "readonly", "inline_edit", "mass_update", "searchable", "global_search", "unique", "audit", "dependent"})
            d.addProperty(k, Integer.parseInt(str(d, k)));
        return d;
    }

    Module module(String name) {
        Module m = modules.get(name);
        if (m == null) throw CrmServer.fail("Unknown module: " + name);
        return m;
    }

    Map<String, JsonObject> table(String module) { return records.computeIfAbsent(module, k -> new LinkedHashMap<>()); }

    JsonObject find(String module, String id) {
        Map<String, JsonObject> t = records.get(module);
        return t == null || id == null ? null : t.get(id);
    }

    JsonObject require(String module, String id) {
        module(module);
        JsonObject r = find(module, id);
        if (r == null) throw CrmServer.fail("Record not found: " + module + " " + id);
        return r;
    }

    static String newId() { return UUID.randomUUID().toString(); }

    /** Creates a record from a name_value_list; checks required fields unless {@code check} is false. */
    JsonObject create(String module, JsonObject values, JsonObject user, String id, boolean check) {
        Module m = module(module);
        if (check) for (JsonObject d : m.defs.values()) {
            String f = str(d, "name");
            if (d.get("required").getAsInt() == 1 && !m.type(f).equals("multi-tag") && blank(values, f) && !(f.equals("name") && m.person()))
                throw CrmServer.fail("Missing required field: " + str(d, "display_label"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id == null || id.isEmpty() ? newId() : id);
        String ts = values.has("date_entered") ? str(values, "date_entered") : now();
        r.addProperty("date_entered", ts);
        r.addProperty("created_at", ts);
        r.addProperty("created_by", str(user, "id"));
        r.addProperty("assigned_user_id", str(user, "id"));
        table(module).put(str(r, "id"), r);
        apply(module, r, values, user);
        if (values.has("date_entered")) { r.addProperty("date_modified", ts); r.addProperty("updated_at", ts); }
        return r;
    }

    private static boolean blank(JsonObject v, String f) {
        String s = str(v, f).trim();
        return s.isEmpty() || s.equals("[]") || s.equals("{}");
    }

    /** Stores a name_value_list on a record, normalising each value by its field type. */
    void apply(String module, JsonObject r, JsonObject values, JsonObject user) {
        Module m = module(module);
        String oldOwner = str(r, "assigned_user_id");
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            String f = e.getKey();
            JsonElement v = e.getValue();
            if (STEERING.contains(f)) continue;
            // the app's forms send a record's phone rows as hiddenPhone
            if (f.equals("hiddenPhone")) f = m.type("phone").equals("multi-phone") ? "phone" : "phone_json";
            // and a record's teams as teamsSet, the team ids joined by commas, which the screens read back as team_set_id, a JSON array of the ids
            if (f.equals("teamsSet")) { r.addProperty("team_set_id", teamSet(text(v))); continue; }
            if (f.endsWith("_json") && m.type(f.substring(0, f.length() - 5)).startsWith("multi-")) f = f.substring(0, f.length() - 5);
            String type = m.type(f);
            switch (type) {
                case "multi-phone": case "multi-email": setMulti(r, f, v, type.equals("multi-phone") ? "phone_number" : "email_address"); break;
                case "file": case "custom-file": setFiles(module, r, f, v); break;
                case "comment": addComments(r, f, v, user); break;
                case "flex-relate": setParent(r, v); break;
                case "multi-select": r.addProperty(f, v.isJsonArray() ? join(v.getAsJsonArray()) : text(v)); break;
                case "relate": r.addProperty(f, v.isJsonObject() ? str(v.getAsJsonObject(), "id") : text(v)); break;
                case "multi-tag": r.addProperty(f, tags(v)); break;
                default: r.addProperty(f, text(v));
            }
        }
        if (values.has("flex_relate")) setParent(r, values.get("flex_relate"));
        for (String k : new String[]{"parent_type", "parent_module", "module_name"})
            if (values.has(k) && m.defs.containsKey("parent_name")) { r.remove(k); r.addProperty("parent_module", str(values, k)); }
        if (values.has("module_id") && m.defs.containsKey("parent_name")) { r.addProperty("parent_id", str(values, "module_id")); r.remove("module_id"); }
        if (m.person()) r.addProperty("name", (str(r, "first_name") + " " + str(r, "last_name")).trim());
        if (module.equals("QuotationLineItem")) lineTotal(r);
        String ts = now();
        r.addProperty("date_modified", ts);
        r.addProperty("updated_at", ts);
        r.addProperty("modified_user_id", str(user, "id"));
        applyRelated(module, r, values);
        String owner = str(r, "assigned_user_id");
        if (!loading && !owner.isEmpty() && !owner.equals(oldOwner) && !owner.equals(str(user, "id")) && !module.equals("Notification"))
            notify(owner, m.singular + " " + display(module, str(r, "id")) + " assigned to you",
                    "Assigned by " + str(user, "name"), module, str(r, "id"));
    }

    static String text(JsonElement v) {
        if (v == null || v.isJsonNull()) return "";
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static String join(JsonArray a) {
        List<String> s = new ArrayList<>();
        for (JsonElement e : a) s.add(text(e));
        return String.join(",", s);
    }

    /** Comma-joined team ids ("1,2") as the JSON array of id strings the screens read (["1","2"]). */
    private static String teamSet(String ids) {
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) if (!id.isBlank()) out.add(id.trim());
        return out.toString();
    }

    /** A multi-tag value as stored for every record, [{id, name}]; the campaign form sends comma-joined Tag ids ("4,9"). */
    private String tags(JsonElement v) {
        String s = text(v).trim();
        if (v.isJsonArray() || s.startsWith("[")) return s;
        JsonArray out = new JsonArray();
        for (String id : s.split(",")) {
            JsonObject t = find("Tag", id.trim());
            if (t != null) out.add(obj("id", str(t, "id"), "name", str(t, "name")));
        }
        return out.toString();
    }

    /** Multi-phone / multi-email: keeps f (primary), f_json (the rows as JSON text) and f_primary. */
    private static void setMulti(JsonObject r, String f, JsonElement v, String key) {
        JsonArray in = new JsonArray();
        if (v.isJsonArray()) in = v.getAsJsonArray();
        else if (v.isJsonObject()) in.add(v);
        else {
            String s = text(v).trim();
            if (s.startsWith("[")) in = JsonParser.parseString(s).getAsJsonArray();
            else if (!s.isEmpty()) in.add(obj(key, s));
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : in) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : obj(key, text(e));
            if (CrmServer.truthy(o, "deleted") || str(o, key).isBlank()) continue;
            o.addProperty("primary", CrmServer.truthy(o, "primary"));
            o.addProperty("invalid", CrmServer.truthy(o, "invalid"));
            if (key.equals("email_address")) o.addProperty("unsubscribed", CrmServer.truthy(o, "unsubscribed"));
            rows.add(o);
        }
        String primary = "";
        for (JsonElement e : rows) if (e.getAsJsonObject().get("primary").getAsBoolean()) { primary = str(e.getAsJsonObject(), key); break; }
        if (primary.isEmpty() && rows.size() > 0) {
            rows.get(0).getAsJsonObject().addProperty("primary", true);
            primary = str(rows.get(0).getAsJsonObject(), key);
        }
        r.addProperty(f, primary);
        r.addProperty(f + "_json", rows.toString());
        r.addProperty(f + "_primary", primary);
    }

    /** File fields: [{filename, base64_string | fileId}] become stored files; the field keeps [{filename, fileId, fileSize (KB, as the app reads it)}]. */
    private void setFiles(String module, JsonObject r, String f, JsonElement v) {
        JsonArray out = new JsonArray();
        JsonArray in = v.isJsonArray() ? v.getAsJsonArray() : CrmServer.arrAt(obj("v", v), "v");
        for (JsonElement e : in) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            String id = str(o, "fileId");
            if (!str(o, "base64_string").isEmpty()) id = saveFile(str(o, "filename"), Base64.getMimeDecoder().decode(str(o, "base64_string")), module, str(r, "id"));
            JsonObject file = files.get(id);
            if (file == null) continue;
            out.add(obj("filename", str(file, "filename"), "fileId", id, "fileSize", String.valueOf(Long.parseLong(str(file, "size")) / 1024.0)));
        }
        r.addProperty(f, out.toString());
    }

    String saveFile(String name, byte[] data, String module, String recordId) {
        String id = newId();
        files.put(id, obj("filename", name, "base64_string", Base64.getEncoder().encodeToString(data),
                "size", String.valueOf(data.length), "module_name", module, "record_id", recordId));
        return id;
    }

    /** Comment fields: each [{description}] entry goes on top of the stored [{id, comment, updated_at, updated_by}]. */
    JsonObject addComments(JsonObject r, String f, JsonElement v, JsonObject user) {
        JsonArray list = arrAt(r, f), added = new JsonArray();
        JsonArray in = v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
        if (!v.isJsonArray()) in.add(obj("description", text(v)));
        JsonObject last = null;
        for (JsonElement e : in) {
            String d = e.isJsonObject() ? str(e.getAsJsonObject(), "description") : text(e);
            if (d.isBlank()) continue;
            last = obj("id", newId(), "comment", d, "updated_at", now(), "updated_by", str(user, "id"));
            added.add(last);
        }
        added.addAll(list);
        r.addProperty(f, added.toString());
        return last;
    }

    private static void setParent(JsonObject r, JsonElement v) {
        if (!v.isJsonObject()) return;
        JsonObject o = v.getAsJsonObject();
        String mod = str(o, "moduleName").isEmpty() ? (str(o, "module_name").isEmpty() ? str(o, "parent_type") : str(o, "module_name")) : str(o, "moduleName");
        String id = str(o, "moduleId").isEmpty() ? (str(o, "id").isEmpty() ? str(o, "parent_id") : str(o, "id")) : str(o, "moduleId");
        r.addProperty("parent_module", mod);
        r.addProperty("parent_id", id);
    }

    /** related_modules: [{field: {id, module_name, table_name}}] sets that field, or links the records. */
    private void applyRelated(String module, JsonObject r, JsonObject values) {
        JsonElement rel = values.get("related_modules");
        if (rel == null) return;
        JsonArray list = rel.isJsonArray() ? rel.getAsJsonArray() : new JsonArray();
        if (rel.isJsonObject()) list.add(rel);
        for (JsonElement e : list) {
            if (!e.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getValue().isJsonObject()) continue;
                JsonObject p = f.getValue().getAsJsonObject();
                link(module, r, f.getKey(), str(p, "module_name"), str(p, "id"), str(p, "table_name"));
            }
        }
    }

    /** Relates a record to a parent: through its own field when it has one, else through a link. */
    void link(String module, JsonObject r, String field, String parentModule, String parentId, String relName) {
        Module m = module(module);
        if (field.equals("parent_id") || m.type(field).equals("flex-relate")) {
            r.addProperty("parent_module", parentModule);
            r.addProperty("parent_id", parentId);
        } else if (m.defs.containsKey(field)) {
            r.addProperty(field, parentId);
        } else {
            unlink(parentModule, parentId, module, str(r, "id"));
            links.add(obj("parent_module", parentModule, "parent_id", parentId, "module_name", module, "id", str(r, "id"),
                    "relationship_name", relName.isEmpty() ? module : relName));
        }
        if (module.equals("QuotationLineItem")) quotationTotal(str(r, "quotation_id"));
    }

    void unlink(String parentModule, String parentId, String module, String id) {
        links.removeIf(l -> str(l, "parent_module").equals(parentModule) && str(l, "parent_id").equals(parentId)
                && str(l, "module_name").equals(module) && str(l, "id").equals(id));
    }

    void delete(String module, String id) {
        JsonObject r = require(module, id);
        table(module).remove(id);
        links.removeIf(l -> (str(l, "module_name").equals(module) && str(l, "id").equals(id))
                || (str(l, "parent_module").equals(module) && str(l, "parent_id").equals(id)));
        favorites.removeIf(f -> f.endsWith("|" + module + "|" + id));
        recent.removeIf(v -> str(v, "module_name").equals(module) && str(v, "record_id").equals(id));
        if (module.equals("QuotationLineItem")) quotationTotal(str(r, "quotation_id"));
    }

    private static void lineTotal(JsonObject r) {
        double q = num(str(r, "quantity")), p = num(str(r, "unit_price")), d = num(str(r, "discount"));
        r.addProperty("total", String.format(java.util.Locale.ROOT, "%.2f", q * p - d));
    }

    void quotationTotal(String quotationId) {
        JsonObject q = find("Quotation", quotationId);
        if (q == null) return;
        double sum = 0;
        for (JsonObject li : table("QuotationLineItem").values())
            if (str(li, "quotation_id").equals(quotationId)) sum += num(str(li, "total"));
        q.addProperty("grand_total", String.format(java.util.Locale.ROOT, "%.2f", sum));
    }

    static double num(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    JsonObject notify(String userId, String title, String text, String module, String recordId) {
        JsonObject n = obj("id", newId(), "title", title, "description", text, "module_name", module, "record_id", recordId,
                "user_id", userId, "read_at", "", "created_at", now(), "updated_at", now(), "date_entered", now());
        table("Notification").put(str(n, "id"), n);
        return n;
    }

    /** The name shown for a record: its name, else its first text-like value, else its id. */
    String display(String module, String id) {
        JsonObject r = find(module, id);
        if (r == null) return "";
        for (String k : new String[]{"name", "title", "user_name"}) if (!str(r, k).isBlank()) return str(r, k);
        return id;
    }

    /** The record as the app reads it: every value as text, plus relate names, parent fields and the favourite flag. */
    JsonObject out(String module, JsonObject r, String userId) {
        Module m = module(module);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.entrySet()) o.addProperty(e.getKey(), text(e.getValue()));
        for (JsonObject d : m.defs.values()) {
            String f = str(d, "name"), t = str(d, "type");
            if (!o.has(f)) o.addProperty(f, "");
            if (t.equals("relate")) o.addProperty(f + "_name", display(str(d, "module"), str(r, f)));
            if (t.startsWith("multi-") && !t.equals("multi-select") && !t.equals("multi-tag")) {
                if (!o.has(f + "_json")) o.addProperty(f + "_json", "[]");
                if (!o.has(f + "_primary")) o.addProperty(f + "_primary", "");
            }
            if (t.equals("flex-relate")) {
                String pm = str(r, "parent_module"), pid = str(r, "parent_id");
                o.addProperty("parent_type", pm);
                o.addProperty("parent_module", pm);
                o.addProperty("parent_id", pid);
                o.addProperty(f, display(pm, pid));
                o.addProperty("module_id", pid);
                if (module.equals("Note")) o.addProperty("module_name", pm);
            }
        }
        if (module.equals("Tag")) {
            int n = 0;
            for (Map<String, JsonObject> t : records.values())
                for (JsonObject x : t.values()) if (str(x, "tag").contains("\"" + str(r, "id") + "\"")) n++;
            o.addProperty("total_count", String.valueOf(n));
        }
        if (module.equals("Call")) // the call lists and details read these names for the logged columns
            for (String[] a : new String[][]{{"start_date", "date_start"}, {"source_number", "enjay_lat_source_number"}, {"destination_number", "enjay_lat_destination_number"}})
                if (str(o, a[0]).isEmpty()) o.addProperty(a[0], str(o, a[1]));
        o.addProperty("isfavorite", String.valueOf(favorites.contains(userId + "|" + module + "|" + str(r, "id"))));
        o.remove("password");
        return o;
    }

    /** Records of {@code module} that belong to the parent: by field value, by parent_module/parent_id, or by link. */
    List<JsonObject> related(String parentModule, String parentId, String module, String field) {
        List<JsonObject> res = new ArrayList<>();
        Module m = modules.get(module);
        if (m == null) return res;
        Set<String> linked = new HashSet<>();
        for (JsonObject l : links)
            if (str(l, "parent_module").equals(parentModule) && str(l, "parent_id").equals(parentId) && str(l, "module_name").equals(module))
                linked.add(str(l, "id"));
        for (JsonObject r : table(module).values()) {
            boolean viaField = field != null && !field.isEmpty() && !field.equals("parent_id") && m.defs.containsKey(field) && str(r, field).equals(parentId);
            boolean viaParent = (field == null || field.isEmpty() || field.equals("parent_id"))
                    && str(r, "parent_module").equals(parentModule) && str(r, "parent_id").equals(parentId);
            if (field == null || field.isEmpty()) for (JsonObject d : m.defs.values())
                if (str(d, "type").equals("relate") && str(d, "module").equals(parentModule) && str(r, str(d, "name")).equals(parentId)) viaField = true;
            if (viaField || viaParent || linked.contains(str(r, "id"))) res.add(r);
        }
        return res;
    }

    /** The subpanel field that relates {@code module} records to a {@code parent} record, or "" when none. */
    String subpanelField(String parent, String module) {
        Module p = modules.get(parent);
        if (p != null) for (JsonElement e : p.subpanels)
            if (str(e.getAsJsonObject(), "module").equals(module)) return str(e.getAsJsonObject(), "field");
        return "";
    }

    /** The users whose records a dashboard covers, from current_selection, selected-users and selected-teams. */
    Set<String> owners(JsonObject rest, JsonObject user) {
        String sel = str(rest, "current_selection");
        Set<String> ids = new LinkedHashSet<>();
        if (sel.equals("my-dashboard")) ids.add(str(user, "id"));
        else if (sel.equals("selected-user-dashboard")) for (JsonElement e : arrAt(rest, "selected-users")) ids.add(Store.text(e).trim());
        else if (sel.equals("selected-teams-dashboard")) {
            JsonElement t = rest.get("selected-teams");
            if (t != null && t.isJsonObject()) for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
                ids.addAll(teamMembers.getOrDefault(e.getKey(), List.of()));
                if (e.getValue().isJsonArray()) for (JsonElement u : e.getValue().getAsJsonArray()) ids.add(Store.text(u));
            }
            for (JsonElement e : arrAt(rest, "selected-teams")) ids.addAll(teamMembers.getOrDefault(Store.text(e), List.of()));
        } else {
            ids.add(str(user, "id"));
            if (str(user, "is_admin").equals("1")) ids.addAll(table("User").keySet());
            else for (List<String> members : teamMembers.values()) if (members.contains(str(user, "id"))) ids.addAll(members);
        }
        ids.remove("");
        return ids;
    }

    List<String> teamsOf(String userId) {
        List<String> t = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : teamMembers.entrySet()) if (e.getValue().contains(userId)) t.add(e.getKey());
        return t;
    }

    /** The first Contact/Lead/Account whose phone matches: {module_name, record}, or null. */
    JsonObject byPhone(String number) {
        for (String m : new String[]{"Contact", "Lead", "Account"}) {
            if (!modules.containsKey(m)) continue;
            for (JsonObject r : table(m).values())
                if (Records.samePhone(str(r, "phone_json") + " " + str(r, "phone"), number)) return obj("module_name", m, "record", r);
        }
        return null;
    }
}
