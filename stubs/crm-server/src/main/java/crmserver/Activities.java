// Stand-in for the CRM server the app talks to: call logs and recordings, attendance, dashboards, quotation PDFs, file downloads.
package crmserver;

import static crmserver.CrmServer.arrAt;
import static crmserver.CrmServer.error;
import static crmserver.CrmServer.fail;
import static crmserver.CrmServer.now;
import static crmserver.CrmServer.obj;
import static crmserver.CrmServer.objAt;
import static crmserver.CrmServer.str;
import static crmserver.CrmServer.today;
import static crmserver.CrmServer.truthy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import crmserver.CrmServer.Handler;
import crmserver.CrmServer.Req;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Activities {
    private final Store st;

    Activities(CrmServer srv) { this.st = srv.store; }

    void register(Map<String, Handler> r) {
        r.put("call-log", this::callLog);
        r.put("save-call-recording", this::callLog);
        r.put("attendance-mark", this::attendanceMark);
        r.put("attendance-report", this::attendanceReport);
        r.put("attendance-dashboard-count", this::attendanceDashboard);
        r.put("dashboard-count", this::dashboard);
        r.put("sub-dashboard-count", this::subDashboard);
        r.put("pdf-generate", this::quotationPdf);
        r.put("files", this::download);
    }

    // ---- calls ----

    /**
     * rest_data: [call maps as the app builds them]; with save-call-recording the maps come in the
     * form field "rest" and each recording is a file part named after the call's fileName.
     */
    private Object callLog(Req q) {
        if (!q.restRaw.isJsonArray() || q.restRaw.getAsJsonArray().size() == 0) throw fail("No calls to log.");
        JsonArray result = new JsonArray();
        int logged = 0;
        for (JsonElement e : q.restRaw.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String src = str(c, "enjay_lat_source_number"), dst = str(c, "enjay_lat_destination_number");
            String num = str(c, "direction").equalsIgnoreCase("Inbound") ? src : dst, decision = str(c, "decision_variable");
            JsonObject hit = st.byPhone(num);
            JsonObject res = obj("id", "", "num", num, "decision_variable", decision, "deleted", "0", "call_match", hit != null ? "1" : "0");
            result.add(res);
            // mobile_call_detect_c "1": log only a number that a CRM record has
            if (decision.equalsIgnoreCase("never") || (truthy(c, "mobile_call_detect_c") && hit == null)) { res.addProperty("deleted", "1"); continue; }
            // a call record's id: a recording picked on its detail screen
            JsonObject call = str(c, "id").isEmpty() ? null : st.require("Call", str(c, "id"));
            for (JsonObject x : st.table("Call").values())
                if (!str(c, "date_start").isEmpty() && str(x, "date_start").equals(str(c, "date_start")) && str(x, "enjay_lat_source_number").equals(src)
                        && str(x, "enjay_lat_destination_number").equals(dst)) call = x;
            JsonObject values = c.deepCopy();
            for (String k : new String[]{"file", "fileName", "decision_variable"}) values.remove(k);
            if (str(values, "name").isEmpty() && call == null) values.addProperty("name", str(c, "direction") + " call " + num);
            if (hit != null && str(values, "parent_id").isEmpty() && !values.has("flex_relate"))
                values.add("flex_relate", obj("moduleName", str(hit, "module_name"), "moduleId", str(hit.getAsJsonObject("record"), "id")));
            if (call == null) call = st.create("Call", values, q.user, "", false);
            else st.apply("Call", call, values, q.user);
            byte[] audio = q.files.get(str(c, "fileName"));
            if (audio != null) {
                String fid = st.saveFile(str(c, "fileName"), audio, "Call", str(call, "id"));
                call.addProperty("recording_file_id", fid);
                call.addProperty("synapse_recording_link", q.baseUrl + "/files/" + fid);
            }
            res.addProperty("id", str(call, "id"));
            logged++;
        }
        return obj("status", 200, "message", logged + " call(s) logged.", "result", result);
    }

    /** GET /files/{id}: the stored bytes of an upload (recording links point here). */
    private Object download(Req q) {
        JsonObject f = st.files.get(q.endpoint.substring("files/".length()));
        if (f == null) throw new CrmServer.ApiError(404, "File not found");
        return Base64.getDecoder().decode(str(f, "base64_string"));
    }

    // ---- attendance ----

    /**
     * {module_name: "Attendance", name_value_list: {id: "" (clock in) | attendance id (clock out),
     * name, assigned_user_id, comment, force_mark, filename: [{filename, base64_string}]}}.
     */
    private Object attendanceMark(Req q) {
        JsonObject nvl = objAt(q.rest, "name_value_list"), cfg = objAt(st.settings, "attendance_config");
        String id = str(nvl, "id"), uid = q.userId(), time = now().substring(11);
        boolean force = truthy(nvl, "force_mark");
        JsonObject rec;
        if (id.isEmpty()) {
            for (JsonObject a : st.table("Attendance").values())
                if (str(a, "assigned_user_id").equals(uid) && str(a, "in_time").startsWith(today()) && str(a, "out_time").isEmpty())
                    return error("You have already clocked in today.");
            boolean late = !str(cfg, "max_in_time").isEmpty() && time.compareTo(str(cfg, "max_in_time")) > 0;
            if (late && !force) return obj("status", 200, "force_mark", true, "error_message", "You are past the clock-in time of " + str(cfg, "max_in_time") + ". Clock in anyway?");
            JsonObject values = obj("name", str(q.user, "name") + " " + today(), "assigned_user_id", uid, "in_time", now(), "in_status", late ? "Late" : "On Time",
                    "attendance_status", "Present", "comment", str(nvl, "comment"));
            if (nvl.has("filename")) values.add("filename", nvl.get("filename"));
            rec = st.create("Attendance", values, q.user, "", false);
        } else {
            rec = st.require("Attendance", id);
            if (!str(rec, "out_time").isEmpty()) return error("You have already clocked out.");
            boolean early = !str(cfg, "out_time").isEmpty() && time.compareTo(str(cfg, "out_time")) < 0;
            if (early && !force) return obj("status", 200, "force_mark", true, "error_message", "It is before the clock-out time of " + str(cfg, "out_time") + ". Clock out anyway?");
            Duration worked = Duration.between(LocalDateTime.parse(str(rec, "in_time"), CrmServer.TS), LocalDateTime.parse(now(), CrmServer.TS));
            JsonObject values = obj("out_time", now(), "out_status", early ? "Early" : "On Time",
                    "working_hours", String.format("%02d:%02d", worked.toHours(), worked.toMinutesPart()));
            if (!str(nvl, "comment").isEmpty()) values.addProperty("comment", (str(rec, "comment") + "\n" + str(nvl, "comment")).trim());
            st.apply("Attendance", rec, values, q.user);
        }
        return obj("status", 200, "id", str(rec, "id"), "message", id.isEmpty() ? "Clocked in." : "Clocked out.",
                "entry_list", obj("id", str(rec, "id"), "in_time", str(rec, "in_time"), "out_time", str(rec, "out_time"),
                        "attendance_status", str(rec, "attendance_status"), "working_hours", str(rec, "working_hours")));
    }

    private static String between(String field, String from, String to) {
        return field + " BETWEEN " + Where.q(from) + " AND " + Where.q(to + " 23:59:59");
    }

    /** {current_selection, selected-users, selected-teams, start_date, end_date} → per user: present, late and absent days. */
    private Object attendanceReport(Req q) {
        String from = str(q.rest, "start_date"), to = str(q.rest, "end_date");
        LocalDate a = LocalDate.parse(from), b = LocalDate.parse(to);
        if (b.isBefore(a)) throw fail("The end date is before the start date.");
        String weekOff = str(objAt(st.settings, "attendance_config"), "week_off");
        LocalDate last = b.isAfter(LocalDate.parse(today())) ? LocalDate.parse(today()) : b;
        int workDays = 0;
        for (LocalDate d = a; !d.isAfter(last); d = d.plusDays(1)) if (!d.getDayOfWeek().name().equalsIgnoreCase(weekOff)) workDays++;
        JsonArray data = new JsonArray();
        for (String uid : st.owners(q.rest, q.user)) {
            JsonObject u = st.find("User", uid);
            if (u == null) continue;
            String base = "assigned_user_id = " + Where.q(uid) + " AND " + between("in_time", from, to);
            Set<String> days = new java.util.TreeSet<>();
            int late = 0;
            for (JsonObject x : st.table("Attendance").values())
                if (str(x, "assigned_user_id").equals(uid) && Where.parse(base).test(x)) {
                    if (days.add(str(x, "in_time").substring(0, 10)) && str(x, "in_status").equals("Late")) late++;
                }
            JsonArray status = new JsonArray();
            status.add(cell("present", "Present", "#2E7D32", days.size(), base));
            status.add(cell("late", "Late", "#F9A825", late, base + " AND in_status = 'Late'"));
            status.add(cell("absent", "Absent", "#C62828", Math.max(0, workDays - days.size()), "id = ''"));
            data.add(obj("name", str(u, "name"), "user_id", uid, "attendance_status", status));
        }
        return obj("status", 200, "data", data);
    }

    private static JsonObject cell(String key, String label, String color, int count, String query) {
        return obj("key", key, "label", label, "color", color, "default_count", String.valueOf(count), "default_count_query", query);
    }

    /** {date, module_name: "Attendance", current_selection, ...} → total_employee, present, late and absent counts for the day. */
    private Object attendanceDashboard(Req q) {
        String day = str(q.rest, "date").isEmpty() ? today() : str(q.rest, "date");
        Set<String> users = st.owners(q.rest, q.user);
        Set<String> present = new java.util.LinkedHashSet<>(), late = new java.util.LinkedHashSet<>();
        for (JsonObject x : st.table("Attendance").values())
            if (users.contains(str(x, "assigned_user_id")) && str(x, "in_time").startsWith(day)) {
                present.add(str(x, "assigned_user_id"));
                if (str(x, "in_status").equals("Late")) late.add(str(x, "assigned_user_id"));
            }
        String base = between("in_time", day, day);
        JsonArray data = new JsonArray();
        data.add(cell("total_employee", "Total Employees", "#1565C0", users.size(), base + " AND assigned_user_id IN " + Where.in(users)));
        data.add(cell("present", "Present", "#2E7D32", present.size(), base + " AND assigned_user_id IN " + Where.in(present)));
        data.add(cell("late", "Late", "#F9A825", late.size(), base + " AND assigned_user_id IN " + Where.in(late) + " AND in_status = 'Late'"));
        data.add(cell("absent", "Absent", "#C62828", users.size() - present.size(), "id = ''"));
        return obj("status", 200, "data", data);
    }

    // ---- dashboards ----

    private List<JsonObject> rows(String module, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : st.table(module).values()) out.add(st.out(module, r, userId));
        return out;
    }

    private static String and(String a, String b) { return a.isEmpty() ? b : b.isEmpty() ? a : "(" + a + ") AND " + b; }

    private JsonArray settingList(JsonObject rest) {
        JsonArray given = new JsonArray();
        for (JsonElement e : arrAt(rest, "dashboard_setting")) if (e.isJsonObject()) given.add(e);
        return given.size() > 0 ? given : arrAt(st.settings, "dashboard_modules");
    }

    private static String currencyField(Store.Module m, JsonObject setting) {
        // the app sends the field chosen in its amount settings as amount-field ("" for none)
        if (setting.has("amount-field")) return m.type(str(setting, "amount-field")).equals("currency") ? str(setting, "amount-field") : "";
        if (m.type(str(setting, "currency_field")).equals("currency")) return str(setting, "currency_field");
        for (JsonObject d : m.defs.values()) if (str(d, "type").equals("currency")) return str(d, "name");
        return "";
    }

    /** {type: periodic|result|open, date_start, date_end, current_selection, dashboard_setting: [{module_name, primary-group, secondary-group, amount-field}]}. */
    private Object dashboard(Req q) {
        JsonObject rest = q.rest;
        String type = str(rest, "type"), owners = "assigned_user_id IN " + Where.in(st.owners(rest, q.user));
        String from = str(rest, "date_start").isEmpty() ? today() : str(rest, "date_start"), to = str(rest, "date_end").isEmpty() ? from : str(rest, "date_end");
        JsonArray list = new JsonArray();
        for (JsonElement e : settingList(rest)) {
            JsonObject s = e.getAsJsonObject();
            Store.Module m = st.modules.get(str(s, "module_name"));
            if (m == null) continue;
            String df = m.defs.containsKey(str(s, "date_field")) ? str(s, "date_field") : "date_entered";
            String query = type.equals("open") ? owners : and(owners, between(df, from, to));
            List<JsonObject> rows = rows(m.name, q.userId());
            String cur = currencyField(m, s);
            JsonObject item = tally(rows, query, cur);
            item.addProperty("module_name", m.name);
            item.addProperty("module_label", m.plural);
            item.addProperty("total_amount_api", cur.isEmpty() ? "" : money(item.get("total_amount").getAsLong()));
            if (type.equals("result")) {
                // the app sends its grouping fields as secondary-group; the seed's settings name one as dropdown_field
                List<String> drops = s.has("secondary-group") ? Records.strings(arrAt(s, "secondary-group")) : List.of(str(s, "dropdown_field"));
                JsonArray data = new JsonArray();
                for (String dd : drops) for (JsonElement v : arrAt(st.domList, str(m.defs.getOrDefault(dd, new JsonObject()), "options"))) {
                    Map.Entry<String, JsonElement> kv = v.getAsJsonObject().entrySet().iterator().next();
                    boolean pos = arrAt(st.settings, "positive_values").contains(new com.google.gson.JsonPrimitive(kv.getKey()));
                    boolean neg = arrAt(st.settings, "negative_values").contains(new com.google.gson.JsonPrimitive(kv.getKey()));
                    if (!pos && !neg) continue;
                    JsonObject t = tally(rows, and(query, dd + " = " + Where.q(kv.getKey())), cur);
                    data.add(obj("positive_negative_value", pos ? "positive" : "negative", "key", kv.getKey(), "label", Store.text(kv.getValue()),
                            "count", t.get("count"), "query", t.get("query"), "total_amount", t.get("total_amount")));
                }
                item.add("data", data);
            }
            list.add(item);
        }
        JsonObject entry = obj("module_list", list);
        if (type.equals("open")) {
            entry.add("today_activities", activities("today_activities", "Today's Activities", owners, q.userId(), true));
            entry.add("overdue_activities", activities("overdue_activities", "Overdue Activities", owners, q.userId(), false));
        }
        return obj("status", 200, "entry_list", entry);
    }

    /** A total as the tiles show it: the user's currency symbol, a space and the grouped amount ("₹ 250,000"). */
    private String money(long total) {
        String[] tag = str(objAt(st.settings, "user_preference"), "currency").split("_");
        Locale locale = new Locale(tag[0], tag.length > 1 ? tag[1] : "");
        return java.util.Currency.getInstance(locale).getSymbol(locale) + " " + java.text.NumberFormat.getIntegerInstance(locale).format(total);
    }

    private JsonObject tally(List<JsonObject> rows, String query, String currency) {
        Predicate<JsonObject> p = Where.parse(query);
        int count = 0;
        double sum = 0;
        for (JsonObject r : rows) if (p.test(r)) { count++; if (!currency.isEmpty()) sum += Store.num(str(r, currency)); }
        return obj("count", count, "query", query, "total_amount", (long) sum);
    }

    private JsonObject activities(String key, String label, String owners, String userId, boolean today) {
        JsonArray mods = new JsonArray();
        int total = 0;
        for (Map.Entry<String, JsonElement> e : objAt(st.settings, "activity_modules").entrySet()) {
            Store.Module m = st.modules.get(e.getKey());
            if (m == null) continue;
            String df = Store.text(e.getValue()), status = m.defs.containsKey("status") ? "status" : "call_status";
            JsonArray closed = new JsonArray();
            closed.addAll(arrAt(st.settings, "positive_values"));
            closed.addAll(arrAt(st.settings, "negative_values"));
            String cond = today ? between(df, today(), today())
                    : df + " != '' AND " + df + " < " + Where.q(today()) + " AND " + status + " NOT IN " + Where.in(Records.strings(closed));
            JsonObject t = tally(rows(m.name, userId), and(owners, cond), "");
            total += t.get("count").getAsInt();
            mods.add(obj("module_name", m.name, "count", String.valueOf(t.get("count").getAsInt()), "query", t.get("query")));
        }
        return obj("key", key, "label", label, "total_count", total, "module_list", mods);
    }

    /** {module_name, query, primary-group: [date fields], secondary-group: [dropdown fields], activityQuery} → score cards. */
    private Object subDashboard(Req q) {
        JsonObject rest = q.rest;
        String module = str(rest, "module_name");
        JsonArray primary = new JsonArray(), secondary = new JsonArray();
        if (module.equals("today_activities") || module.equals("overdue_activities")) {
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonElement> e : objAt(rest, "activityQuery").entrySet()) {
                if (!st.modules.containsKey(e.getKey())) continue;
                JsonObject t = tally(rows(e.getKey(), q.userId()), Store.text(e.getValue()), "");
                data.add(obj("key", e.getKey(), "label", st.module(e.getKey()).plural, "count", String.valueOf(t.get("count").getAsInt()), "query", t.get("query")));
            }
            primary.add(obj("label", module.equals("today_activities") ? "Today's Activities" : "Overdue Activities", "data", data));
            return obj("status", 200, "entry_list", obj("primary-group", primary, "secondary-group", secondary));
        }
        Store.Module m = st.module(module);
        String base = str(rest, "query");
        if (base.isEmpty()) base = "assigned_user_id IN " + Where.in(st.owners(rest, q.user));
        JsonObject setting = new JsonObject();
        for (JsonElement e : settingList(rest)) if (str(e.getAsJsonObject(), "module_name").equals(module)) setting = e.getAsJsonObject();
        List<String> dates = Records.strings(arrAt(rest, "primary-group")), drops = Records.strings(arrAt(rest, "secondary-group"));
        if (dates.isEmpty() && drops.isEmpty()) {
            if (m.defs.containsKey(str(setting, "date_field"))) dates.add(str(setting, "date_field"));
            if (m.defs.containsKey(str(setting, "dropdown_field"))) drops.add(str(setting, "dropdown_field"));
        }
        List<JsonObject> rows = rows(module, q.userId());
        String cur = currencyField(m, setting), t0 = today(), t1 = LocalDate.parse(t0).plusDays(1).toString();
        for (String f : dates) {
            if (!m.defs.containsKey(f)) continue;
            String[][] buckets = {{"over_due", "Over Due", f + " != '' AND " + f + " < " + Where.q(t0)}, {"today", "Today", between(f, t0, t0)},
                    {"tomorrow", "Tomorrow", between(f, t1, t1)}, {"upcoming", "Upcoming", f + " > " + Where.q(t1 + " 23:59:59")}, {"blank", "Not Set", f + " IS NULL"}};
            JsonArray data = new JsonArray();
            for (String[] b : buckets) {
                JsonObject t = tally(rows, and(base, b[2]), cur);
                data.add(obj("key", b[0], "label", b[1], "count", String.valueOf(t.get("count").getAsInt()), "query", t.get("query"), "total_amount", t.get("total_amount")));
            }
            primary.add(obj("key", f, "label", str(m.defs.get(f), "display_label"), "data", data));
        }
        for (String f : drops) {
            if (!m.defs.containsKey(f)) continue;
            JsonArray data = new JsonArray();
            for (JsonElement v : arrAt(st.domList, str(m.defs.get(f), "options"))) {
                Map.Entry<String, JsonElement> kv = v.getAsJsonObject().entrySet().iterator().next();
                JsonObject t = tally(rows, and(base, f + " = " + Where.q(kv.getKey())), cur);
                data.add(obj("key", kv.getKey(), "label", Store.text(kv.getValue()), "count", String.valueOf(t.get("count").getAsInt()), "query", t.get("query"), "total_amount", t.get("total_amount")));
            }
            secondary.add(obj("key", f, "label", str(m.defs.get(f), "display_label"), "data", data));
        }
        JsonObject entry = obj("primary-group", primary, "secondary-group", secondary);
        // a team's dashboard (userwise_enabled "1") also splits the module by user
        if (truthy(rest, "userwise_enabled") && !str(rest, "current_selection").equals("my-dashboard")) {
            JsonArray users = new JsonArray();
            for (String uid : st.owners(rest, q.user)) {
                JsonObject t = tally(rows, and(base, "assigned_user_id = " + Where.q(uid)), cur), u = st.table("User").getOrDefault(uid, new JsonObject());
                users.add(obj("key", uid, "label", (str(u, "first_name") + " " + str(u, "last_name")).trim(), "count", String.valueOf(t.get("count").getAsInt()),
                        "query", t.get("query"), "total_amount", t.get("total_amount")));
            }
            entry.add("userwise-group", users);
        }
        return obj("status", 200, "entry_list", entry);
    }

    // ---- quotation PDF ----

    /** {module_name: "Quotation", name_value_list: {id, preview}} → data {quotation_name, extension, quotation_pdf (base64)}. */
    private Object quotationPdf(Req q) {
        String id = str(objAt(q.rest, "name_value_list"), "id");
        JsonObject quo = st.out("Quotation", st.require("Quotation", id), q.userId());
        List<String> lines = new ArrayList<>();
        lines.add(str(st.settings, "company"));
        lines.add("Quotation: " + str(quo, "name"));
        lines.add("Account: " + str(quo, "account_id_name") + "    Valid until: " + str(quo, "valid_until"));
        lines.add("");
        for (JsonObject li : st.table("QuotationLineItem").values())
            if (str(li, "quotation_id").equals(id))
                lines.add(String.format(Locale.ROOT, "%-30s %8s x %10s = %12s", str(li, "name"), str(li, "quantity"), str(li, "unit_price"), str(li, "total")));
        lines.add("");
        lines.add("Grand total: " + str(quo, "grand_total"));
        return obj("status", 200, "data", obj("quotation_name", str(quo, "name").replaceAll("[^\\w -]", "_"), "extension", ".pdf",
                "quotation_pdf", Base64.getEncoder().encodeToString(pdf(lines))));
    }

    /** A one-page PDF with the lines in a monospaced font. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 50 800 Td 14 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objs.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) { out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1)); }
}
