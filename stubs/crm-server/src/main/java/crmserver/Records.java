// Stand-in for the CRM server the app talks to: record endpoints (list, detail, create, update, delete, relations, tags, search, convert).
package crmserver;

import static crmserver.CrmServer.arrAt;
import static crmserver.CrmServer.error;
import static crmserver.CrmServer.fail;
import static crmserver.CrmServer.now;
import static crmserver.CrmServer.obj;
import static crmserver.CrmServer.objAt;
import static crmserver.CrmServer.str;
import static crmserver.CrmServer.truthy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import crmserver.CrmServer.Handler;
import crmserver.CrmServer.Req;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Records {
    private final Store st;

    Records(CrmServer srv) { this.st = srv.store; }

    void register(Map<String, Handler> r) {
        r.put("getentry-list-new", this::list);
        r.put("getentry-detail", this::detail);
        r.put("setentry-create", q -> save(q, "create"));
        r.put("setentry-update", q -> save(q, "update"));
        r.put("setentry-delete", q -> save(q, "delete"));
        r.put("sub-layout", this::subLayout);
        r.put("set-relationship", this::setRelationship);
        r.put("attach-relationship", this::attachRelationship);
        r.put("add-lineitem", this::addLineItem);
        r.put("setentry-remove-campaign", this::removeCampaign);
        r.put("set-tagdata", this::setTags);
        r.put("mass-action", this::massAction);
        r.put("de-duplication", this::deDuplication);
        r.put("converted-lead-suggestions", this::convertSuggestions);
        r.put("save-convert-lead", this::convertLead);
        r.put("get-notedownload", this::noteDownload);
        r.put("index.php", this::deleteAttachment);
        r.put("add-comment", this::addComment);
        r.put("global-search", this::globalSearch);
        r.put("get-tag-count-campaign", this::tagCounts);
        r.put("checkout", this::checkout);
        r.put("set-favorite", this::favorite);
        r.put("recently-view", this::recentlyViewed);
        r.put("get-savesearchlist", this::savedSearches);
        r.put("recurring-activity", this::recurring);
    }

    // ---- list ----

    private Object list(Req q) {
        JsonObject rest = q.rest, nvl = objAt(rest, "name_value_list");
        String module = str(rest, "module_name");
        List<JsonObject> rows = new ArrayList<>();
        if (module.equals("PhoneNumber") || module.equals("EmailAddress")) rows = contactPoints(objAt(rest, "campaign_overview"), module.equals("PhoneNumber"));
        else for (JsonObject r : st.table(st.module(module).name).values()) rows.add(st.out(module, r, q.userId()));
        Predicate<JsonObject> p = Where.parse(str(rest, "query"));
        if (truthy(rest, "save_search")) p = p.and(Where.parse(savedQuery(str(rest, "save_search_id"))));
        String owner = str(rest, "assigned_user_id");
        boolean advanced = truthy(rest, "advance_search") && !str(rest, "advance_search_json").isEmpty();
        // an advance search's own scope ("All" = fromAllRecord) decides over the list's owner filter
        if (!owner.isEmpty() && !(advanced && str(decode(str(rest, "advance_search_json")), "json").contains("\"fromAllRecord\":true")))
            p = p.and(r -> str(r, "assigned_user_id").equals(owner));
        if (truthy(rest, "favorite")) p = p.and(r -> str(r, "isfavorite").equals("true"));
        if (module.equals("Notification")) p = p.and(r -> str(r, "user_id").equals(q.userId()));
        String term = str(nvl, "search_term").trim();
        if (!term.isEmpty()) {
            List<String> fields = strings(arrAt(rest, "module_search_fields"));
            if (fields.isEmpty() && st.modules.containsKey(module))
                for (JsonObject d : st.module(module).defs.values()) if (d.get("searchable").getAsInt() == 1) fields.add(str(d, "name"));
            if (fields.isEmpty()) fields.add("name");
            List<String> fs = fields;
            p = p.and(r -> fs.stream().anyMatch(f -> contains(str(r, f), term) || contains(str(r, f + "_json"), term)));
        }
        if (advanced) p = p.and(advanced(str(rest, "advance_search_json")));
        Predicate<JsonObject> filter = p;
        rows.removeIf(r -> !filter.test(r));
        sort(rows, str(rest, "sort").trim(), str(rest, "order_by").trim());
        int per = rest.has("max_result") ? Math.max(1, parseInt(str(rest, "max_result"))) : 20;
        int page = Math.max(1, parseInt(q.query.getOrDefault("page", "1")));
        int from = Math.min((page - 1) * per, rows.size()), to = Math.min(from + per, rows.size());
        List<String> select = strings(arrAt(nvl, "select_fields"));
        JsonArray data = new JsonArray(), relList = new JsonArray();
        JsonArray relFields = arrAt(nvl, "select_relate_fields");
        for (JsonObject r : rows.subList(from, to)) {
            data.add(project(module, r, select));
            if (relFields.size() > 0) relList.add(obj("link_list", linkList(module, r, relFields)));
        }
        int last = Math.max(1, (rows.size() + per - 1) / per);
        JsonObject meta = obj("current_page", page, "per_page", per, "total", rows.size(), "last_page", last,
                "from", to > from ? from + 1 : null, "to", to > from ? to : null);
        JsonObject res = obj("status", 200, "data", data, "meta", meta);
        if (relList.size() > 0) res.add("relationship_list", relList);
        return res;
    }

    private String savedQuery(String id) {
        for (JsonElement e : st.savedSearches) if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "query");
        throw fail("Saved search not found: " + id);
    }

    static boolean contains(String v, String term) {
        if (v.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))) return true;
        String d = digits(term);
        return d.length() >= 4 && digits(v).contains(d);
    }

    static String digits(String s) { return s.replaceAll("\\D", ""); }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) if (!e.isJsonNull()) l.add(Store.text(e).trim());
        l.removeIf(String::isEmpty);
        return l;
    }

    static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static void sort(List<JsonObject> rows, String field, String order) {
        String f = field.isEmpty() || field.equals("null") ? "date_entered" : field;
        boolean desc = field.isEmpty() ? !order.equalsIgnoreCase("ASC") : order.equalsIgnoreCase("DESC");
        Comparator<JsonObject> c = (a, b) -> Where.cmp(str(a, f), str(b, f));
        rows.sort(desc ? c.reversed() : c);
    }

    /** Advance search JSON, as the app sends it in base64. */
    private static JsonObject decode(String b64) {
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Advance search JSON (base64): every {fieldName, operatoryType, inputValue} found must hold. */
    private static Predicate<JsonObject> advanced(String b64) {
        JsonElement root = decode(b64);
        List<JsonObject> rules = new ArrayList<>();
        collectRules(root, rules);
        Predicate<JsonObject> p = r -> true;
        for (JsonObject rule : rules) {
            String f = str(rule, "fieldName"), op = str(rule, "operatoryType").toLowerCase(Locale.ROOT), v = str(rule, "inputValue");
            if (f.isEmpty() || truthy(rule, "fromAllRecord")) continue;
            String field = f.contains(".") ? f.substring(f.lastIndexOf('.') + 1) : f;
            Predicate<JsonObject> one;
            if (v.startsWith("{") && v.contains("input1")) {
                JsonObject range = JsonParser.parseString(v).getAsJsonObject();
                String lo = str(range, "input1"), hi = str(range, "input2").isEmpty() ? lo : str(range, "input2");
                one = r -> !str(r, field).isEmpty() && Where.cmp(str(r, field).substring(0, Math.min(10, str(r, field).length())), lo) >= 0
                        && Where.cmp(str(r, field).substring(0, Math.min(10, str(r, field).length())), hi) <= 0;
            } else if (op.contains("like") || op.contains("contain")) one = r -> contains(str(r, field), v);
            else if (op.equals("!=") || op.contains("not")) one = r -> Where.cmp(str(r, field), v) != 0;
            else if (op.equals(">") || op.equals(">=") || op.equals("<") || op.equals("<=")) {
                one = r -> { int c = Where.cmp(str(r, field), v); return op.equals(">") ? c > 0 : op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c <= 0; };
            } else if (v.contains(",") || op.contains("in")) {
                Set<String> vals = new LinkedHashSet<>(List.of(v.split("\\s*,\\s*")));
                one = r -> vals.contains(str(r, field));
            } else one = r -> Where.cmp(str(r, field), v) == 0;
            p = p.and(one);
        }
        return p;
    }

    private static void collectRules(JsonElement e, List<JsonObject> out) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("fieldName") && o.has("operatoryType")) out.add(o);
            else for (Map.Entry<String, JsonElement> c : o.entrySet()) collectRules(c.getValue(), out);
        } else if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) collectRules(c, out);
    }

    /** A list row: id plus the selected fields, with the relate "_name" and multi-field "_json" companions. */
    private JsonObject project(String module, JsonObject r, List<String> select) {
        if (select.isEmpty()) return r;
        JsonObject o = obj("id", str(r, "id"));
        Store.Module m = st.modules.get(module);
        for (String f : select) {
            o.addProperty(f, str(r, f));
            String t = m == null ? "" : m.type(f);
            if (t.equals("relate")) o.addProperty(f + "_name", str(r, f + "_name"));
            if (t.equals("multi-phone") || t.equals("multi-email")) { o.addProperty(f + "_json", str(r, f + "_json")); o.addProperty(f + "_primary", str(r, f + "_primary")); }
            if (t.equals("flex-relate")) for (String k : new String[]{"parent_type", "parent_module", "parent_id"}) o.addProperty(k, str(r, k));
        }
        return o;
    }

    private JsonArray linkList(String module, JsonObject row, JsonArray relFields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : relFields) {
            JsonObject rf = e.getAsJsonObject();
            String target = str(rf, "module_name"), table = str(rf, "table_name");
            List<String> fields = strings(arrAt(rf, "value"));
            JsonArray values = new JsonArray();
            for (JsonObject d : st.module(module).defs.values()) {
                if (!str(d, "type").equals("relate") || !str(d, "module").equals(target) || !str(d, "table_name").equals(table)) continue;
                JsonObject t = st.find(target, str(row, str(d, "name")));
                if (t != null) values.add(nameValues(st.out(target, t, ""), fields));
            }
            out.add(obj("name", target, "table_name", table, "records", List.of(obj("link_value", values))));
        }
        return out;
    }

    /** {field: {name, value}} for the given fields (all when empty). */
    static JsonObject nameValues(JsonObject r, List<String> fields) {
        JsonObject o = new JsonObject();
        List<String> fs = new ArrayList<>(fields.isEmpty() ? r.keySet() : fields);
        if (!fs.contains("id")) fs.add(0, "id");
        for (String f : fs) {
            o.add(f, obj("name", f, "value", str(r, f)));
            if (r.has(f + "_name") && !fs.contains(f + "_name")) o.add(f + "_name", obj("name", f + "_name", "value", str(r, f + "_name")));
        }
        return o;
    }

    /** Rows for the virtual PhoneNumber / EmailAddress lists of a campaign's tagged records. */
    private List<JsonObject> contactPoints(JsonObject overview, boolean phone) {
        List<JsonObject> rows = new ArrayList<>();
        // the overview's list sends module_name as a one-name array and the tags under "tag"
        JsonArray names = arrAt(obj("m", overview == null ? null : overview.get("module_name")), "m");
        String module = names.size() > 0 ? Store.text(names.get(0)) : str(overview, "module_name");
        if (!st.modules.containsKey(module)) return rows;
        Set<String> tags = tagKeys(overview.has("tags") ? overview.get("tags") : overview.get("tag"));
        String key = phone ? "phone_number" : "email_address", f = phone ? "phone_json" : "email_json";
        for (JsonObject r : st.table(module).values()) {
            if (!tags.isEmpty() && tags.stream().noneMatch(t -> str(r, "tag").contains("\"" + t + "\""))) continue;
            int i = 0;
            for (JsonElement e : arrAt(r, f)) {
                JsonObject c = e.getAsJsonObject(), row = obj("id", str(r, "id") + "-" + i++, key, str(c, key),
                        "invalid", String.valueOf(truthy(c, "invalid")), "unsubscribed", String.valueOf(truthy(c, "unsubscribed")),
                        "verified_at", str(c, "verified_at"), "status", truthy(c, "invalid") ? "Invalid" : "Valid",
                        "name", str(r, "name"), "module_name", module, "record_id", str(r, "id"), "date_entered", str(r, "date_entered"));
                if (phone) row.addProperty("phone_number_id", str(row, "id"));
                rows.add(row);
            }
        }
        return rows;
    }

    private static Set<String> tagKeys(JsonElement tags) {
        Set<String> out = new LinkedHashSet<>();
        JsonArray a = tags == null ? new JsonArray() : tags.isJsonArray() ? tags.getAsJsonArray() : arrAt(obj("t", tags), "t");
        if (tags != null && tags.isJsonPrimitive() && a.size() == 0) for (String s : tags.getAsString().split(",")) if (!s.isBlank()) out.add(s.trim());
        for (JsonElement e : a) {
            if (e.isJsonObject()) { out.add(str(e.getAsJsonObject(), "id")); out.add(str(e.getAsJsonObject(), "name")); }
            else out.add(Store.text(e));
        }
        out.remove("");
        return out;
    }

    // ---- detail ----

    private Object detail(Req q) {
        JsonObject rest = q.rest;
        String module = str(rest, "module_name"), id = str(rest, "id");
        JsonObject rec = st.require(module, id), out = st.out(module, rec, q.userId());
        List<String> select = strings(arrAt(rest, "select_fields"));
        if (!select.isEmpty()) for (String f : new String[]{"name", "assigned_user_id", "isfavorite"}) if (!select.contains(f)) select.add(f);
        if (module.equals("Quotation") && !select.isEmpty() && !select.contains("line_item")) select.add("line_item"); // the edit form reads its products from it
        if (select.stream().anyMatch(f -> st.module(module).type(f).equals("flex-relate")))
            for (String f : new String[]{"parent_type", "parent_module", "parent_id"}) if (!select.contains(f)) select.add(f);
        JsonObject nv = nameValues(out, select);
        for (JsonObject d : st.module(module).defs.values()) // comment rows come as [{key: {name, value}}], as the detail screens read them
            if (str(d, "type").equals("comment") && nv.has(str(d, "name"))) {
                JsonArray rows = new JsonArray();
                for (JsonElement c : arrAt(out, str(d, "name"))) rows.add(nameValues(c.getAsJsonObject(), List.of()));
                nv.getAsJsonObject(str(d, "name")).addProperty("value", rows.toString());
            }
        JsonObject entry = obj("id", id, "module_name", module, "name_value_list", nv,
                "multi_fields", obj("hiddenPhone", arrAt(out, "phone_json"), "hiddenEmail", arrAt(out, "email_json"), "hiddenAddress", new JsonArray()));
        JsonArray relFields = arrAt(rest, "select_relate_fields"), rel = new JsonArray();
        if (relFields.size() == 0) {
            for (JsonElement e : st.module(module).subpanels) {
                String child = str(e.getAsJsonObject(), "module"), f = str(e.getAsJsonObject(), "field");
                rel.add(obj(child, obj("count", st.related(module, id, child, f).size(), "query", relQuery(module, id, f))));
            }
        } else for (JsonElement e : relFields) {
            JsonObject rf = e.getAsJsonObject();
            String name = str(rf, "name");
            List<String> fields = strings(arrAt(rf, "value"));
            JsonArray recs = new JsonArray();
            List<JsonObject> found = new ArrayList<>();
            if (st.modules.containsKey(name)) found.addAll(st.related(module, id, name, st.subpanelField(module, name)));
            else for (JsonObject l : st.links)
                if (str(l, "relationship_name").equals(name) && str(l, "parent_module").equals(module) && str(l, "parent_id").equals(id)) {
                    JsonObject c = st.find(str(l, "module_name"), str(l, "id"));
                    if (c != null) found.add(c);
                }
            String childModule = st.modules.containsKey(name) ? name : "";
            for (JsonObject c : found) {
                String cm = childModule.isEmpty() ? moduleOf(c) : childModule;
                recs.add(nameValues(st.out(cm, c, q.userId()), fields));
            }
            rel.add(obj("name", name, "module_name", childModule, "count", recs.size(), "records", recs));
        }
        entry.add("relationship_list", rel);
        if (!select.isEmpty()) {
            st.recent.removeIf(v -> str(v, "user_id").equals(q.userId()) && str(v, "record_id").equals(id));
            st.recent.addFirst(obj("user_id", q.userId(), "record_id", id, "module_name", module, "viewed_at", now()));
            while (st.recent.size() > 200) st.recent.removeLast();
        }
        return obj("status", 200, "entry_list", entry);
    }

    private String moduleOf(JsonObject r) {
        for (Map.Entry<String, Map<String, JsonObject>> t : st.records.entrySet()) if (t.getValue().get(str(r, "id")) == r) return t.getKey();
        return "";
    }

    /** The query that lists the children of a parent in a subpanel. */
    static String relQuery(String parent, String id, String field) {
        if (field.isEmpty() || field.equals("parent_id")) return "parent_module = " + Where.q(parent) + " AND parent_id = " + Where.q(id);
        return field + " = " + Where.q(id);
    }

    // ---- create / update / delete ----

    private Object save(Req q, String op) {
        JsonObject rest = q.rest;
        String module = str(rest, "module_name"), id = str(rest, "id");
        Store.Module m = st.module(module);
        JsonObject nvl = objAt(rest, "name_value_list");
        if (op.equals("delete")) {
            st.delete(module, id);
            return obj("status", 200, "id", id, "message", m.singular + " deleted successfully.");
        }
        if (module.equals("QuotationLineItem") && nvl.has("price") && !nvl.has("unit_price")) nvl.add("unit_price", nvl.get("price"));
        JsonObject rec;
        if (op.equals("create")) rec = st.create(module, nvl, q.user, "", true);
        else {
            rec = st.require(module, id);
            // the player's update of a TrainingVideoUser record reports one watch of its video
            if (module.equals("TrainingVideoUser")) nvl.addProperty("watch_count", String.valueOf((int) Store.num(str(rec, "watch_count")) + 1));
            for (Map.Entry<String, JsonElement> e : nvl.entrySet())
                if (m.defs.containsKey(e.getKey()) && m.defs.get(e.getKey()).get("required").getAsInt() == 1 && Store.text(e.getValue()).isBlank())
                    throw fail("Missing required field: " + str(m.defs.get(e.getKey()), "display_label"));
            st.apply(module, rec, nvl, q.user);
        }
        if (module.equals("Quotation") && nvl.has("line_item")) lineItems(rec, nvl.get("line_item"), q.user);
        return obj("status", 200, "id", str(rec, "id"), "message", m.singular + (op.equals("create") ? " created" : " updated") + " successfully.",
                "entry_list", st.out(module, rec, q.userId()));
    }

    /** A quotation's line_item {items: [{GroupItem: [{product_master, name, price, quantity, discount}]}]} replaces its QuotationLineItem records. */
    private void lineItems(JsonObject quo, JsonElement li, JsonObject user) {
        JsonObject o = li.isJsonObject() ? li.getAsJsonObject() : JsonParser.parseString(Store.text(li)).getAsJsonObject();
        String id = str(quo, "id");
        for (JsonObject old : new ArrayList<>(st.table("QuotationLineItem").values()))
            if (str(old, "quotation_id").equals(id)) st.delete("QuotationLineItem", str(old, "id"));
        for (JsonElement g : arrAt(o, "items")) for (JsonElement e : arrAt(g.getAsJsonObject(), "GroupItem")) {
            JsonObject i = e.getAsJsonObject();
            st.create("QuotationLineItem", obj("name", str(i, "name"), "quotation_id", id, "product_master", str(i, "product_master"),
                    "quantity", str(i, "quantity"), "unit_price", str(i, "price"), "discount", str(i, "discount")), user, "", false);
        }
        st.quotationTotal(id);
    }

    // ---- subpanels and relations ----

    private Object subLayout(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "id");
        st.require(module, id);
        JsonArray out = new JsonArray();
        for (JsonElement e : st.module(module).subpanels) {
            String child = str(e.getAsJsonObject(), "module"), f = str(e.getAsJsonObject(), "field");
            Store.Module c = st.module(child);
            out.add(obj("module_name", child, "module_label", c.plural, "table_name", c.table, "relationship_name", child,
                    "relate_field_name", f, "parent_field_name", f, "create_button", "true",
                    "select_button", String.valueOf(!f.equals("parent_id")), "count", st.related(module, id, child, f).size(),
                    "query", relQuery(module, id, f)));
        }
        return obj("status", 200, "subpanel_layout", out);
    }

    private Object setRelationship(Req q) {
        JsonObject rest = q.rest, nvl = objAt(rest, "name_value_list");
        String module = str(rest, "module_name"), id = str(rest, "id");
        st.module(module);
        if (truthy(rest, "deleted")) {
            JsonObject rec = st.require(module, id);
            for (JsonElement e : arrAt(nvl, "related_modules")) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonObject p = f.getValue().getAsJsonObject();
                String pm = str(p, "module_name"), pid = str(p, "id");
                if (str(rec, f.getKey()).equals(pid)) rec.addProperty(f.getKey(), "");
                if (str(rec, "parent_module").equals(pm) && str(rec, "parent_id").equals(pid)) { rec.addProperty("parent_module", ""); rec.addProperty("parent_id", ""); }
                st.unlink(pm, pid, module, id);
            }
            if (module.equals("QuotationLineItem")) st.quotationTotal(str(rec, "quotation_id"));
            return obj("status", 200, "id", id, "message", "Relationship removed.");
        }
        if (module.equals("QuotationLineItem")) {
            if (nvl.has("price") && !nvl.has("unit_price")) nvl.add("unit_price", nvl.get("price"));
            JsonObject prod = st.find("ProductMaster", str(nvl, "product_master"));
            if (prod != null && str(nvl, "name").isEmpty()) nvl.addProperty("name", str(prod, "name"));
        }
        JsonObject rec = id.isEmpty() ? st.create(module, nvl, q.user, "", false) : st.require(module, id);
        if (!id.isEmpty()) st.apply(module, rec, nvl, q.user);
        return obj("status", 200, "id", str(rec, "id"), "message", "Record related successfully.", "entry_list", st.out(module, rec, q.userId()));
    }

    private Object attachRelationship(Req q) {
        String parent = str(q.rest, "module_name"), pid = str(q.rest, "id");
        st.require(parent, pid);
        JsonObject rm = objAt(objAt(q.rest, "name_value_list"), "related_modules");
        String child = str(rm, "related_module_name"), cid = str(rm, "related_module_id");
        JsonObject rec = st.require(child, cid);
        st.link(child, rec, st.subpanelField(parent, child), parent, pid, str(rm, "relationship_name"));
        return obj("status", 200, "id", cid, "message", st.module(child).singular + " attached successfully.");
    }

    private Object addLineItem(Req q) {
        String parent = str(q.rest, "module_name"), pid = str(q.rest, "id");
        st.require(parent, pid);
        JsonObject nvl = objAt(q.rest, "name_value_list"), prod = st.require("ProductMaster", str(nvl, "product_master_id"));
        JsonObject li = st.create("QuotationLineItem", obj("name", str(prod, "name"), "quotation_id", pid, "product_master", str(prod, "id"),
                "quantity", nvl.has("quantity") ? str(nvl, "quantity") : "1", "unit_price", str(prod, "unit_price"), "discount", "0"), q.user, "", false);
        st.quotationTotal(pid);
        return obj("status", 200, "id", str(li, "id"), "message", "Line item added.");
    }

    private Object removeCampaign(Req q) {
        String module = str(q.rest, "module_name"), campaign = str(q.rest, "campaign_id"), id = str(q.rest, "check_list_id");
        JsonObject rec = st.require(module, id);
        if (str(rec, "campaign_id").equals(campaign)) rec.addProperty("campaign_id", "");
        st.unlink("Campaign", campaign, module, id);
        if (str(q.rest, "flag").equalsIgnoreCase("delete")) st.delete(module, id);
        return obj("status", 200, "message", "Removed from the campaign.");
    }

    // ---- tags and mass actions ----

    private Object setTags(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "record_id");
        JsonObject rec = st.require(module, id);
        JsonArray given = arrAt(q.rest, "name_value_list"), tags = new JsonArray();
        Set<String> removed = new LinkedHashSet<>();
        for (JsonElement e : given) if (e.isJsonObject() && truthy(e.getAsJsonObject(), "isremove")) removed.add(str(e.getAsJsonObject(), "id"));
        // {id, isremove: "true"} entries take those tags off the record; otherwise the list replaces the record's tags
        if (removed.isEmpty()) tags = resolveTags(given, q.user);
        else for (JsonElement t : arrAt(rec, "tag")) if (!removed.contains(str(t.getAsJsonObject(), "id"))) tags.add(t);
        rec.addProperty("tag", tags.toString());
        rec.addProperty("date_modified", now());
        return obj("status", 200, "message", "Tags saved.", "tag_details", tags);
    }

    /** [{id?, name}] or names: each becomes {id, name} of a Tag record, created when new. */
    private JsonArray resolveTags(JsonArray in, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : "", name = e.isJsonObject() ? str(e.getAsJsonObject(), "name") : Store.text(e);
            JsonObject tag = st.find("Tag", id);
            if (tag == null) for (JsonObject t : st.table("Tag").values()) if (str(t, "name").equalsIgnoreCase(name.trim())) tag = t;
            if (tag == null && !name.isBlank()) tag = st.create("Tag", obj("name", name.trim()), user, "", false);
            if (tag != null) out.add(obj("id", str(tag, "id"), "name", str(tag, "name")));
        }
        return out;
    }

    private Object massAction(Req q) {
        String module = str(q.rest, "module_name");
        JsonObject nvl = objAt(q.rest, "name_value_list");
        String action = str(nvl, "action");
        List<String> ids = strings(arrAt(nvl, "selected_ids"));
        if (ids.isEmpty()) throw fail("No records selected.");
        for (String id : ids) st.require(module, id);
        switch (action) {
            case "mass-delete":
                for (String id : ids) st.delete(module, id);
                return obj("status", 200, "message", ids.size() + " record(s) deleted.");
            case "mass-update": {
                JsonObject values = new JsonObject();
                for (JsonElement e : arrAt(nvl, "mass-update")) values.add(str(e.getAsJsonObject(), "name"), e.getAsJsonObject().get("value"));
                for (String id : ids) st.apply(module, st.find(module, id), values, q.user);
                return obj("status", 200, "message", ids.size() + " record(s) updated.");
            }
            case "mass-tag": {
                JsonArray given = resolveTags(arrAt(nvl, "tag_name"), q.user);
                boolean remove = truthy(nvl, "remove_only"), replace = truthy(nvl, "add_only");
                for (String id : ids) {
                    JsonObject rec = st.find(module, id);
                    JsonArray now = replace ? new JsonArray() : arrAt(rec, "tag"), res = new JsonArray();
                    Set<String> seen = new LinkedHashSet<>();
                    for (JsonElement t : now) if (!(remove && given.contains(t)) && seen.add(str(t.getAsJsonObject(), "id"))) res.add(t);
                    if (!remove) for (JsonElement t : given) if (seen.add(str(t.getAsJsonObject(), "id"))) res.add(t);
                    rec.addProperty("tag", res.toString());
                }
                return obj("status", 200, "message", "Tags " + (remove ? "removed from " : "applied to ") + ids.size() + " record(s).");
            }
            default: throw fail("Unknown mass action: " + action);
        }
    }

    // ---- duplicates and lead conversion ----

    private Object deDuplication(Req q) {
        JsonObject rest = q.rest;
        String module = str(rest, "module_name"), field = str(rest, "field_name"), current = str(rest, "curr_record_id");
        String value = str(rest, "element_val").trim();
        if (value.isEmpty()) return error("Nothing to check.");
        Store.Module m = st.module(module);
        String type = m.type(field);
        JsonArray found = new JsonArray();
        for (JsonObject r : st.table(module).values()) {
            if (str(r, "id").equals(current)) continue;
            boolean hit;
            if (type.equals("multi-phone") || type.contains("phone")) hit = samePhone(str(r, field + "_json") + str(r, field), value);
            else if (type.equals("multi-email")) hit = str(r, field + "_json").toLowerCase(Locale.ROOT).contains("\"" + value.toLowerCase(Locale.ROOT) + "\"");
            else hit = str(r, field).trim().equalsIgnoreCase(value);
            if (hit) {
                JsonObject o = st.out(module, r, q.userId());
                JsonObject nv = nameValues(o, List.of("id", "name", "assigned_user_id", "phone_json", "email_json"));
                if (type.startsWith("multi-")) nv.add(field, obj("name", field, "value", values(arrAt(o, field + "_json"), type.equals("multi-phone") ? "phone_number" : "email_address").toString()));
                found.add(nv);
            }
        }
        if (found.size() == 0) return error("No duplicate records found.");
        return obj("status", 200, "message", found.size() + " duplicate " + m.singular + " record(s) found.", "module_name", module,
                "duplicate_prevention", str(objAt(rest, "field_properties"), "duplicate_prevention"), "name_value_list", found);
    }

    private static JsonArray values(JsonArray rows, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : rows) a.add(str(e.getAsJsonObject(), key));
        return a;
    }

    /** True when a number-like part of the text ends with the same last ten digits as the number. */
    static boolean samePhone(String haystack, String number) {
        String d = digits(number);
        if (d.length() < 6) return false;
        String tail = d.length() > 10 ? d.substring(d.length() - 10) : d;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\+?\\d[\\d ()-]{4,}").matcher(haystack);
        while (m.find()) {
            String x = digits(m.group());
            if (x.endsWith(tail) || (x.length() >= 6 && tail.endsWith(x))) return true;
        }
        return false;
    }

    private Object convertSuggestions(Req q) {
        JsonObject lead = st.out(str(q.rest, "module_name"), st.require(str(q.rest, "module_name"), str(q.rest, "id")), q.userId());
        JsonArray data = new JsonArray();
        for (JsonElement e : st.convertLead) {
            String target = str(e.getAsJsonObject(), "module_name");
            if (!st.modules.containsKey(target)) continue;
            JsonArray groups = new JsonArray();
            for (JsonElement row : arrAt(lead, "phone_json")) addSuggestion(groups, target, "Phone: " + str(row.getAsJsonObject(), "phone_number"),
                    r -> samePhone(str(r, "phone_json"), str(row.getAsJsonObject(), "phone_number")));
            for (JsonElement row : arrAt(lead, "email_json")) addSuggestion(groups, target, "Email: " + str(row.getAsJsonObject(), "email_address"),
                    r -> str(r, "email_json").toLowerCase(Locale.ROOT).contains("\"" + str(row.getAsJsonObject(), "email_address").toLowerCase(Locale.ROOT) + "\""));
            String company = str(lead, "account_name").trim();
            if (!company.isEmpty() && target.equals("Account")) addSuggestion(groups, target, "Name: " + company, r -> str(r, "name").equalsIgnoreCase(company));
            data.add(obj("module_name", target, "module_data", groups));
        }
        return obj("status", 200, "data", data);
    }

    private void addSuggestion(JsonArray groups, String module, String description, Predicate<JsonObject> match) {
        JsonArray hits = new JsonArray();
        for (JsonObject r : st.table(module).values()) if (match.test(r)) hits.add(obj("id", str(r, "id"), "name", str(r, "name")));
        if (hits.size() > 0) groups.add(obj("description", description, "data", hits));
    }

    /**
     * Converts a lead: for each convert_lead module, "create_<module>"="on" creates it from the
     * "<Module>_<field>" values and the lead's fields that "<Module>_copy_<field>" = "1" asks for,
     * else "search_<module>" names an existing record to link.
     */
    private Object convertLead(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "id");
        JsonObject lead = st.require(module, id), nvl = objAt(q.rest, "name_value_list");
        Map<String, String> made = new java.util.LinkedHashMap<>();
        for (JsonElement e : st.convertLead) {
            String target = str(e.getAsJsonObject(), "module_name"), low = target.toLowerCase(Locale.ROOT);
            if (str(nvl, "create_" + low).equals("on")) {
                JsonObject values = new JsonObject();
                for (Map.Entry<String, JsonElement> kv : nvl.entrySet())
                    if (kv.getKey().startsWith(target + "_copy_")) {
                        if (Store.text(kv.getValue()).equals("1")) copyFromLead(e.getAsJsonObject(), kv.getKey().substring(target.length() + 6), lead, values);
                    } else if (kv.getKey().startsWith(target + "_")) values.add(kv.getKey().substring(target.length() + 1), kv.getValue());
                made.put(target, str(st.create(target, values, q.user, "", true), "id"));
            } else if (!str(nvl, "search_" + low).isEmpty() && st.find(target, str(nvl, "search_" + low)) != null) made.put(target, str(nvl, "search_" + low));
        }
        if (made.isEmpty()) throw fail("Choose at least one module to convert the lead into.");
        for (Map.Entry<String, String> a : made.entrySet()) {
            JsonObject rec = st.find(a.getKey(), a.getValue());
            for (Map.Entry<String, String> b : made.entrySet()) {
                String f = b.getKey().toLowerCase(Locale.ROOT) + "_id";
                if (st.module(a.getKey()).type(f).equals("relate") && str(rec, f).isEmpty()) rec.addProperty(f, b.getValue());
            }
            lead.addProperty("converted_" + a.getKey().toLowerCase(Locale.ROOT) + "_id", a.getValue());
        }
        st.apply(module, lead, obj("status", "Converted"), q.user);
        return obj("status", 200, "id", id, "message", "Lead converted.", "converted", made);
    }

    /** "<Module>_copy_<field>" = "1": the field gets the lead's value of the field it maps to (all rows of a multi-phone / multi-email). */
    private static void copyFromLead(JsonObject convert, String field, JsonObject lead, JsonObject values) {
        String from = field;
        for (JsonElement l : arrAt(convert, "layoutdefs"))
            if (str(l.getAsJsonObject(), "field").equals(field) && !str(l.getAsJsonObject(), "mapping").isEmpty()) from = str(l.getAsJsonObject(), "mapping");
        if (lead.has(from + "_json")) values.addProperty(field, str(lead, from + "_json"));
        else if (lead.has(from)) values.add(field, lead.get(from));
    }

    // ---- attachments and comments ----

    private Object noteDownload(Req q) {
        String id = str(q.rest, "id"), fileId = str(q.rest, "file_id");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> f : st.files.entrySet())
            if ((fileId.isEmpty() ? str(f.getValue(), "record_id").equals(id) : f.getKey().equals(fileId)))
                out.add(obj("fileId", f.getKey(), "filename", str(f.getValue(), "filename"), "base64_string", str(f.getValue(), "base64_string")));
        if (out.size() == 0) return error("Attachment not found.");
        return obj("status", 200, "entry_list", obj("file", out));
    }

    /** index.php entryPoint=sg_deletenote: deletes the attachment (file id) or the note (record id) named by delete_attacment. */
    private Object deleteAttachment(Req q) {
        String id = str(q.body, "delete_attacment");
        JsonObject file = st.files.remove(id);
        if (file != null) {
            JsonObject rec = st.find(str(file, "module_name"), str(file, "record_id"));
            if (rec != null) for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
                String v = Store.text(e.getValue());
                if (v.startsWith("[") && v.contains(id)) {
                    JsonArray keep = new JsonArray();
                    for (JsonElement x : JsonParser.parseString(v).getAsJsonArray()) if (!str(x.getAsJsonObject(), "fileId").equals(id)) keep.add(x);
                    e.setValue(new com.google.gson.JsonPrimitive(keep.toString()));
                }
            }
            return obj("msg", "success");
        }
        if (st.find("Note", id) != null) { st.delete("Note", id); return obj("msg", "success"); }
        return obj("msg", "failed", "error_message", "Attachment not found.");
    }

    private Object addComment(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "id").isEmpty() ? str(q.rest, "record_id") : str(q.rest, "id");
        JsonObject rec = st.require(module, id), added = null;
        for (Map.Entry<String, JsonElement> e : objAt(q.rest, "name_value_list").entrySet()) {
            String f = st.module(module).type(e.getKey()).equals("comment") ? e.getKey() : "comment";
            JsonObject c = st.addComments(rec, f, e.getValue(), q.user);
            if (c != null) added = c;
        }
        if (added == null) throw fail("The comment is empty.");
        rec.addProperty("date_modified", now());
        return obj("status", 200, "record_id", str(added, "id"), "entry_list",
                obj("comment", str(added, "comment"), "updated_at", str(added, "updated_at"), "updated_by", str(q.user, "name")));
    }

    // ---- search, campaign overview, favourites, recent, saved searches ----

    private Object globalSearch(Req q) {
        String term = str(q.rest, "query").trim();
        if (term.isEmpty()) throw fail("Enter something to search for.");
        List<String> mods = strings(arrAt(q.rest, "modules"));
        if (mods.isEmpty()) mods = strings(arrAt(st.settings, "global_search_modules"));
        JsonArray result = new JsonArray();
        int count = 0;
        for (String mod : mods) {
            Store.Module m = st.modules.get(mod);
            if (m == null) continue;
            JsonArray recs = new JsonArray();
            for (JsonObject r : st.table(mod).values()) {
                JsonObject o = st.out(mod, r, q.userId());
                String hitLabel = null, hitValue = null;
                for (JsonObject d : m.defs.values()) {
                    String f = str(d, "name");
                    if (d.get("global_search").getAsInt() != 1 && !f.equals("name")) continue;
                    String v = m.type(f).startsWith("multi-") ? str(o, f + "_json") : str(o, f);
                    if (contains(v, term)) { hitLabel = str(d, "display_label"); hitValue = str(o, f); break; }
                }
                if (hitLabel == null) continue;
                recs.add(obj("id", obj("name", "id", "value", str(o, "id")), "name", obj("name", "name", "value", str(o, "name")),
                        "sub_title", obj("name", hitLabel + ":", "value", hitValue),
                        "number", obj("name", "number", "value", values(arrAt(o, "phone_json"), "phone_number").toString())));
            }
            count += recs.size();
            if (recs.size() > 0) result.add(obj("name", mod, "module_label", m.plural, "records", recs));
        }
        return obj("status", 200, "count", count, "result", result);
    }

    private Object tagCounts(Req q) {
        JsonObject data = new JsonObject();
        for (boolean phone : new boolean[]{true, false}) {
            List<JsonObject> rows = contactPoints(q.rest, phone);
            JsonObject g = new JsonObject();
            g.add("all", obj("key", "all", "label", "All", "count", rows.size(), "query", ""));
            g.add("valid", obj("key", "valid", "label", "Valid", "count", rows.stream().filter(r -> str(r, "invalid").equals("false")).count(), "query", "invalid = 'false'"));
            g.add("invalid", obj("key", "invalid", "label", "Invalid", "count", rows.stream().filter(r -> str(r, "invalid").equals("true")).count(), "query", "invalid = 'true'"));
            if (!phone) g.add("unsubscribed", obj("key", "unsubscribed", "label", "Unsubscribed", "count",
                    rows.stream().filter(r -> str(r, "unsubscribed").equals("true")).count(), "query", "unsubscribed = 'true'"));
            data.add(phone ? "phone" : "email", g);
        }
        return obj("status", 200, "data", data);
    }

    private Object checkout(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "id");
        JsonObject rec = st.require(module, id);
        JsonObject values = objAt(q.rest, "name_value_list").deepCopy();
        if (!values.has("status")) values.addProperty("status", module.equals("Task") ? "Completed" : "Held");
        st.apply(module, rec, values, q.user);
        String parent = str(q.rest, "parent_name"), pid = str(q.rest, "parent_id");
        if (!parent.isEmpty() && !pid.isEmpty() && st.find(parent, pid) != null) st.apply(parent, st.find(parent, pid), objAt(q.rest, "parent_fields"), q.user);
        return obj("status", 200, "id", id, "message", "Checked out.", "entry_list", st.out(module, rec, q.userId()));
    }

    private Object favorite(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "record_id");
        st.require(module, id);
        String key = q.userId() + "|" + module + "|" + id;
        boolean on = truthy(q.rest, "favorite");
        if (on) st.favorites.add(key); else st.favorites.remove(key);
        return obj("status", 200, "message", on ? "Added to favourites." : "Removed from favourites.", "favorite", on);
    }

    private Object recentlyViewed(Req q) {
        JsonArray data = new JsonArray();
        for (JsonObject v : st.recent) {
            if (!str(v, "user_id").equals(q.userId())) continue;
            String m = str(v, "module_name");
            if (st.find(m, str(v, "record_id")) == null) continue;
            data.add(obj("record_id", str(v, "record_id"), "record_name", st.display(m, str(v, "record_id")), "module_name", m,
                    "module_label", st.module(m).singular, "viewed_at", str(v, "viewed_at")));
        }
        return obj("status", 200, "data", data);
    }

    private Object savedSearches(Req q) {
        String module = str(q.rest, "module_name");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.savedSearches) if (module.isEmpty() || str(e.getAsJsonObject(), "module_name").equals(module)) out.add(e);
        return obj("status", 200, "saved_search_list", out);
    }

    private Object recurring(Req q) {
        String module = str(q.rest, "module_name"), id = str(q.rest, "recordId");
        st.require(module, id);
        JsonObject rule = obj("id", Store.newId(), "module_name", module, "record_id", id, "user_id", q.userId(),
                "recurring", objAt(objAt(q.rest, "name_value_list"), "recurringData"), "flex_relate", objAt(q.rest, "flex_relate"), "created_at", now());
        st.recurring.add(rule);
        return obj("status", 200, "id", str(rule, "id"), "message", "Recurring activity saved.");
    }
}
