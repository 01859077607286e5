// Stand-in for the CRM server the app talks to: session, layouts, user settings, teams, notifications, messaging helpers.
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
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Account {
    /** Endpoints answered without a bearer token. */
    static final Set<String> OPEN = Set.of("login", "app-update", "files");
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Store st;

    Account(CrmServer srv) { this.st = srv.store; }

    void register(Map<String, Handler> r) {
        r.put("login", this::login);
        r.put("logout", this::logout);
        r.put("module-list", this::moduleList);
        r.put("mobile-layout", this::mobileLayout);
        r.put("save-user", this::saveUser);
        r.put("change-password", this::changePassword);
        r.put("getcustom-teamlist", this::teams);
        r.put("getemail-list", this::emailList);
        r.put("notification-list", this::notifications);
        r.put("mark-as-read", this::markAsRead);
        r.put("email-verify", this::emailVerify);
        r.put("whatsapp-verify", this::whatsappVerify);
        r.put("otp-authentication", this::otp);
        r.put("app-update", q -> st.settings.has("app_update") ? objAt(st.settings, "app_update") : obj("latestVersionCode", 0));
        r.put("get-template", this::template);
        r.put("getemailtemplate-list", this::template);
        r.put("send-email", this::sendEmail);
        r.put("test-campaign", this::testCampaign);
        r.put("asterisk-connector/initiate-call", this::initiateCall);
        r.put("get-contact", this::getContact);
        r.put("get-number-detail", this::numberDetail);
    }

    // ---- session ----

    /** rest_data (or the body) {user_name | username | email, password}. */
    private Object login(Req q) {
        String name = str(q.rest, "user_name");
        if (name.isEmpty()) name = str(q.rest, "username");
        if (name.isEmpty()) name = str(q.rest, "email");
        String pw = str(q.rest, "password");
        JsonObject user = null;
        for (JsonObject u : st.table("User").values())
            if (!name.isEmpty() && (str(u, "user_name").equalsIgnoreCase(name.trim()) || str(u, "email").equalsIgnoreCase(name.trim()))) user = u;
        if (user == null || !pw.equals(st.passwords.get(str(user, "id")))) return error("Invalid user name or password.");
        if (!str(user, "status").isEmpty() && !str(user, "status").equals("Active")) return error("This user is not active.");
        String token = HexFormat.of().formatHex(bytes());
        st.tokens.put(token, str(user, "id"));
        String uid = str(user, "id");
        JsonObject e = obj("user_id", uid, "user_name", str(user, "user_name"), "first_name", str(user, "first_name"),
                "last_name", str(user, "last_name"), "full_name", str(user, "name"), "email", str(user, "email"),
                "phone_mobile", str(user, "phone"), "is_admin", str(user, "is_admin"), "company", str(st.settings, "company"),
                "site_url", q.baseUrl, "default_team", str(user, "default_team"), "teams", String.join(",", st.teamsOf(uid)),
                "is_demo_crm", false, "is_free_crm", false, "tele_crm", !str(user, "tele_crm").equals("0"), "white_label_branding", false,
                "tally_configured", false, "app_screen_secured", false, "auto_call_log", false, "calling_services_type", callingServices(user),
                "true_number_enable", "1", "from_email", str(user, "email"),
                "dashboard_enabled_modules", dashboardModules(), "dashboard_amount_setting", objAt(st.settings, "dashboard_amount_setting"), "password_policy", objAt(st.settings, "password_policy"),
                "user_preference", objAt(st.settings, "user_preference"));
        return obj("status", 200, "token", token, "message", "Login successful.", "entry_list", e);
    }

    /** The user's calling services (seeded comma-separated) that the getEnableIVR list names, as the app splits them. */
    private String callingServices(JsonObject user) {
        List<String> on = new ArrayList<>();
        for (String s : str(user, "calling_services_type").split(","))
            for (JsonElement e : arrAt(st.domList, "getEnableIVR")) if (e.getAsJsonObject().has(s.trim())) on.add(s.trim());
        return String.join(",", on);
    }

    private static byte[] bytes() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return b;
    }

    private JsonArray dashboardModules() {
        JsonArray a = new JsonArray();
        for (JsonElement e : arrAt(st.settings, "dashboard_modules")) a.add(str(e.getAsJsonObject(), "module_name"));
        return a;
    }

    /** The app shows error_message as the success text of a logout. */
    private Object logout(Req q) {
        st.tokens.remove(q.token);
        return obj("status", 200, "error_message", "Logged out successfully.", "message", "Logged out successfully.");
    }

    private Object moduleList(Req q) {
        JsonArray list = new JsonArray();
        for (Store.Module m : st.modules.values()) if (m.inList)
            list.add(obj("module_name", m.name, "module_singular", m.singular, "module_plural", m.plural, "route_name", m.route, "export_rights", m.exportRights));
        return obj("status", 200, "module_list", list);
    }

    private Object mobileLayout(Req q) {
        JsonArray layouts = new JsonArray();
        for (Store.Module m : st.modules.values()) {
            JsonObject defs = m.layoutdefs.deepCopy();
            for (String k : new String[]{"list", "detail", "edit", "checkin-checkout", "deduplication", "global-search", "initial-filter"})
                if (!defs.has(k)) defs.add(k, new JsonArray());
            layouts.add(obj("module_name", m.name, "module_label", m.singular, "table_name", m.table, "layoutdefs", defs,
                    "fielddefs", m.fields, "multi_initial_filter", new JsonArray()));
        }
        JsonArray convert = new JsonArray();
        for (JsonElement e : st.convertLead) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            Store.Module target = st.modules.get(str(c, "module_name"));
            if (target == null) continue;
            JsonArray fd = new JsonArray();
            for (JsonElement l : arrAt(c, "layoutdefs")) {
                JsonObject d = target.defs.get(str(l.getAsJsonObject(), "field"));
                if (d != null) fd.add(d);
            }
            c.add("fielddefs", fd);
            convert.add(c);
        }
        return obj("status", 200, "mobile_layout", layouts, "dom_list", st.domList, "convert_lead", convert,
                "field_dependency", st.fieldDependency, "parent_dropdowns", new JsonArray(), "dom_enable", new JsonArray());
    }

    // ---- user settings ----

    /** {module_name: "User", name_value_list: {user_preference, app_tour, dashboard_configuration, statistic_value_list, ...}}. */
    private Object saveUser(Req q) {
        JsonObject nvl = objAt(q.rest, "name_value_list"), user = q.user;
        for (Map.Entry<String, JsonElement> e : nvl.entrySet()) {
            if (e.getKey().equals("user_preference") && e.getValue().isJsonObject()) {
                JsonObject prefs = objAt(user, "user_preference");
                for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) prefs.add(p.getKey(), p.getValue());
                user.add("user_preference", prefs);
            } else if (st.module("User").defs.containsKey(e.getKey()) && !e.getKey().equals("user_name")) user.addProperty(e.getKey(), Store.text(e.getValue()));
            else user.add("setting_" + e.getKey(), e.getValue());
        }
        if (nvl.has("first_name") || nvl.has("last_name")) user.addProperty("name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
        JsonObject prefs = objAt(st.settings, "user_preference").deepCopy();
        for (Map.Entry<String, JsonElement> p : objAt(user, "user_preference").entrySet()) prefs.add(p.getKey(), p.getValue());
        if (nvl.has("app_tour")) prefs.add("app_tour", nvl.get("app_tour"));
        JsonObject checkIn = openCheckIn(str(user, "id"));
        if (checkIn != null) prefs.add("check_in_data", checkIn);
        JsonObject cfg = objAt(st.settings, "attendance_config").deepCopy();
        cfg.addProperty("attendance_allowed", str(user, "attendance_allowed").equals("1"));
        String weekOff = str(cfg, "week_off");
        cfg.addProperty("is_holiday_today", LocalDateTime.now(ZoneOffset.UTC).getDayOfWeek().name().equalsIgnoreCase(weekOff));
        JsonObject e = obj("listview_field_selection", 5, "google_calendar", false, "recent_view_enable", true,
                "checkin_modules", arrAt(st.settings, "checkin_modules"), "inline_edit_modules", arrAt(st.settings, "inline_edit_modules"),
                "sangam_enrich_modules", new JsonArray(), "attendance_in_out", attendanceToday(str(user, "id")), "attendance_config", cfg,
                "campaign_modules_list", arrAt(st.settings, "campaign_modules_list"), "global_search_modules", arrAt(st.settings, "global_search_modules"),
                "recurring_activity_enable_module_list", arrAt(st.settings, "recurring_activity_enable_module_list"),
                "approval_management_modules", new JsonArray(), "de_duplication_modules", arrAt(st.settings, "de_duplication_modules"),
                "email_provider", "SMTP", "user_preference", prefs, "quotation_configuration", objAt(st.settings, "quotation_configuration"));
        return obj("status", 200, "message", "User details saved.", "entry_list", e);
    }

    /** Today's attendance of a user as save-user's attendance_in_out reads it. */
    JsonObject attendanceToday(String userId) {
        JsonObject last = null;
        for (JsonObject a : st.table("Attendance").values())
            if (str(a, "assigned_user_id").equals(userId) && str(a, "in_time").startsWith(today())) last = a;
        if (last == null) return obj("id", "", "in_time", "", "out_time", "", "attendance_status", "", "is_employee_available", true);
        return obj("id", str(last, "id"), "in_time", str(last, "in_time"), "out_time", str(last, "out_time"),
                "attendance_status", str(last, "out_time").isEmpty() ? "in" : "out", "is_employee_available", true);
    }

    /**
     * The user's open check-in (a Task with check_in and no check_out) as user_preference's check_in_data, which the app
     * keeps as its pending check-out (a missing one clears it). A Task checked in on itself has no parent module.
     */
    private JsonObject openCheckIn(String userId) {
        JsonObject last = null;
        for (JsonObject t : st.table("Task").values())
            if (str(t, "assigned_user_id").equals(userId) && truthy(t, "check_in") && !truthy(t, "check_out")) last = t;
        if (last == null) return null;
        String parent = str(last, "parent_module");
        boolean own = parent.equals("Task") || !arrAt(st.settings, "checkin_modules").contains(new com.google.gson.JsonPrimitive(parent));
        return obj("record_id", str(last, "id"), "record_name", str(last, "name"), "start_date", str(last, "start_date"),
                "parent_module_id", own ? null : str(last, "parent_id"), "parent_module_name", own ? null : parent);
    }

    /** {module_name: "User", id, name_value_list: {old_password, password, confirm_password}}. */
    private Object changePassword(Req q) {
        JsonObject nvl = objAt(q.rest, "name_value_list");
        String uid = str(q.rest, "id").isEmpty() ? q.userId() : str(q.rest, "id");
        if (!uid.equals(q.userId()) && !str(q.user, "is_admin").equals("1")) throw fail("You can change only your own password.");
        st.require("User", uid);
        String old = str(nvl, "old_password"), pw = str(nvl, "password");
        if (uid.equals(q.userId()) && !old.equals(st.passwords.get(uid))) return error("The old password is not correct.");
        if (!pw.equals(str(nvl, "confirm_password"))) return error("The new passwords do not match.");
        JsonObject policy = objAt(st.settings, "password_policy");
        int min = policy.has("minimum_length") ? policy.get("minimum_length").getAsInt() : 1;
        if (pw.length() < min) return error("The new password needs at least " + min + " characters.");
        st.passwords.put(uid, pw);
        return obj("status", 200, "message", "Password changed successfully.");
    }

    private Object teams(Req q) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<String>> t : st.teamMembers.entrySet()) {
            JsonArray members = new JsonArray();
            for (String u : t.getValue()) {
                JsonObject user = st.find("User", u);
                if (user != null) members.add(obj("id", u, "team_member_name", str(user, "name"), "attendance_allowed", str(user, "attendance_allowed")));
            }
            list.add(obj("id", t.getKey(), "team_name", st.display("Team", t.getKey()), "team_members", members));
        }
        return obj("status", 200, "entry_list", list);
    }

    /** Every e-mail address on Lead/Contact/Account records changed after "timestamp" (epoch seconds). The app reads status as the text "200". */
    private Object emailList(Req q) {
        long since = Records.parseInt(str(q.body, "timestamp"));
        JsonArray data = new JsonArray();
        for (String m : new String[]{"Lead", "Contact", "Account"}) {
            if (!st.modules.containsKey(m)) continue;
            for (JsonObject r : st.table(m).values()) {
                String mod = str(r, "date_modified");
                if (since > 0 && !mod.isEmpty() && LocalDateTime.parse(mod, CrmServer.TS).toEpochSecond(ZoneOffset.UTC) <= since) continue;
                for (JsonElement e : arrAt(r, "email_json"))
                    data.add(obj("name", str(r, "name"), "module_name", m, "email_address", str(e.getAsJsonObject(), "email_address"), "email_address_id", str(r, "id")));
            }
        }
        return obj("status", "200", "email_list", obj("data", data, "next_page_url", "", "timestamp",
                String.valueOf(LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC))));
    }

    // ---- notifications ----

    /** {module_name, max_result, read_at: "read"|"unread"|"", search_term, name_value_list: {select_fields}}; ?page=N. */
    private Object notifications(Req q) {
        String read = str(q.rest, "read_at"), term = str(q.rest, "search_term").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : st.table("Notification").values()) {
            if (!str(n, "user_id").equals(q.userId())) continue;
            boolean isRead = !str(n, "read_at").isEmpty();
            if ((read.equals("unread") && isRead) || (read.equals("read") && !isRead)) continue;
            if (!term.isEmpty() && !Records.contains(str(n, "title") + " " + str(n, "description"), term)) continue;
            rows.add(n);
        }
        rows.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
        int per = Math.max(1, q.rest.has("max_result") ? Records.parseInt(str(q.rest, "max_result")) : 20);
        int page = Math.max(1, Records.parseInt(q.query.getOrDefault("page", "1")));
        int from = Math.min((page - 1) * per, rows.size()), to = Math.min(from + per, rows.size());
        JsonArray data = new JsonArray();
        for (JsonObject n : rows.subList(from, to)) data.add(n.deepCopy());
        return obj("status", 200, "data", data, "meta", obj("current_page", page, "per_page", per, "total", rows.size(),
                "from", to > from ? from + 1 : null, "to", to > from ? to : null, "last_page", Math.max(1, (rows.size() + per - 1) / per)));
    }

    /** {module_name, flag: "" | "all", name_value_list: {id, is_read: "0" (mark read) | "1" (mark unread)}}, as NotificationListAdapter sends it. */
    private Object markAsRead(Req q) {
        JsonObject nvl = objAt(q.rest, "name_value_list");
        boolean read = str(nvl, "is_read").equals("0");
        String id = str(nvl, "id");
        int n = 0;
        for (JsonObject x : st.table("Notification").values()) {
            if (!str(x, "user_id").equals(q.userId())) continue;
            if (!str(q.rest, "flag").equals("all") && !str(x, "id").equals(id)) continue;
            x.addProperty("read_at", read ? now() : "");
            x.addProperty("updated_at", now());
            n++;
        }
        if (n == 0) return error("Notification not found.");
        return obj("status", 200, "message", n + " notification(s) marked as " + (read ? "read." : "unread."), "count", n);
    }

    // ---- verification, templates, messaging ----

    /** Answers one word, as the app reads it: valid, invalid or unsubscribed. */
    private Object emailVerify(Req q) {
        String e = str(q.rest, "check_email").trim().toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}")) return "invalid";
        for (Map<String, JsonObject> t : st.records.values()) for (JsonObject r : t.values())
            for (JsonElement x : arrAt(r, "email_json"))
                if (str(x.getAsJsonObject(), "email_address").equalsIgnoreCase(e) && truthy(x.getAsJsonObject(), "unsubscribed")) return "unsubscribed";
        return "valid";
    }

    /** {check_number, invalid}: stores the WhatsApp check result on every phone row with that number. */
    private Object whatsappVerify(Req q) {
        String number = str(q.rest, "check_number");
        boolean invalid = truthy(q.rest, "invalid");
        int n = 0;
        for (Map<String, JsonObject> t : st.records.values()) for (JsonObject r : t.values()) {
            JsonArray rows = arrAt(r, "phone_json");
            boolean hit = false;
            for (JsonElement x : rows) if (Records.samePhone(str(x.getAsJsonObject(), "phone_number"), number)) {
                x.getAsJsonObject().addProperty("whatsapp_verified", !invalid);
                x.getAsJsonObject().addProperty("verified_at", now());
                hit = true;
            }
            if (hit) { r.addProperty("phone_json", rows.toString()); n++; }
        }
        return obj("status", 200, "message", n + " record(s) updated.", "count", n);
    }

    /** {module_name, record_id, to}: makes a 4-digit code for the record; there is no SMS gateway, so the code is in the answer. */
    private Object otp(Req q) {
        String to = str(q.rest, "to");
        if (Records.digits(to).length() < 6) throw fail("Enter a valid mobile number.");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        st.otps.put(str(q.rest, "module_name") + "|" + str(q.rest, "record_id"), code);
        return obj("status", 200, "message", "OTP sent to " + to + ".", "otp", code);
    }

    /**
     * get-template: rest_data [{type, template_id, module_name, record_id}]; getemailtemplate-list:
     * {template_id, module_name, record_id}. {field} placeholders are filled from the record.
     */
    private Object template(Req q) {
        JsonObject a = q.restRaw.isJsonArray() && q.restRaw.getAsJsonArray().size() > 0 ? q.restRaw.getAsJsonArray().get(0).getAsJsonObject() : q.body;
        JsonObject t = st.require("Template", str(a, "template_id"));
        String module = str(a, "module_name"), id = str(a, "record_id");
        JsonObject rec = st.modules.containsKey(module) && st.find(module, id) != null ? st.out(module, st.find(module, id), q.userId()) : new JsonObject();
        JsonObject d = obj("id", str(t, "id"), "name", str(t, "name"), "template_type", str(t, "template_type"),
                "subject", fill(str(t, "email_subject"), rec), "sms_description", fill(str(t, "sms_description"), rec),
                "whatsapp_description", fill(str(t, "whatsapp_description"), rec), "description", fill(str(t, "template_description"), rec));
        JsonArray att = new JsonArray();
        for (JsonElement f : arrAt(t, "attachments")) att.add(obj("fileName", str(f.getAsJsonObject(), "filename"), "fileId", str(f.getAsJsonObject(), "fileId")));
        d.add("attachments", att);
        return obj("status", 200, "template_details", d);
    }

    static String fill(String text, JsonObject rec) {
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(rec.has(m.group(1)) ? str(rec, m.group(1)) : m.group()));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * {mail_type: "Cancel Schedule", cancel_schedule_id} turns a scheduled Email back into a draft ({mail_status: "Schedule Cancelled", record_id});
     * otherwise {to_email, cc, bcc, from_email, subject, description, module_name, record_id, compose_type "" | "Tag" | "Mass",
     * tag_emails, mass_id, schedule_time} sends one (send_status "Sent") or schedules it ("Schedule"), as EmailDetailActivity reads them;
     * an email_id naming a Draft sends (or schedules) that mail.
     */
    private Object sendEmail(Req q) {
        JsonObject p = q.rest;
        if (str(p, "mail_type").equalsIgnoreCase("Cancel Schedule")) {
            JsonObject e = st.require("Email", str(p, "cancel_schedule_id"));
            if (!str(e, "send_status").equals("Schedule")) return error("This e-mail is not scheduled.");
            e.addProperty("send_status", "Draft");
            return obj("status", 200, "message", "Schedule cancelled.", "mail_status", "Schedule Cancelled", "record_id", str(e, "id"));
        }
        String to = str(p, "to_email").isEmpty() ? str(p, "to") : str(p, "to_email"), type = str(p, "compose_type");
        if (type.equals("Tag") ? str(p, "tag_emails").isBlank() : type.equals("Mass") ? str(p, "mass_id").isBlank() : to.isBlank())
            throw fail("Add at least one recipient.");
        boolean scheduled = !str(p, "schedule_time").isEmpty();
        JsonObject values = obj("name", str(p, "subject"), "to_email", to, "description", str(p, "description").isEmpty() ? str(p, "body") : str(p, "description"),
                "send_status", scheduled ? "Schedule" : "Sent", "email_date", now(), "schedule_time", str(p, "schedule_time"));
        for (String k : new String[]{"from_email", "cc", "bcc", "compose_type", "tag_emails", "mass_id"}) values.addProperty(k, str(p, k));
        if (!str(p, "module_name").isEmpty()) {
            values.add("flex_relate", obj("moduleName", str(p, "module_name"), "moduleId", str(p, "record_id")));
            JsonObject rel = st.find(str(p, "module_name"), str(p, "record_id"));
            values.addProperty("link_module", str(p, "module_name"));
            values.addProperty("link_id", str(p, "record_id"));
            values.addProperty("related_name", rel == null ? "" : str(rel, "name"));
        }
        JsonObject e = st.find("Email", str(p, "email_id"));
        if (e != null && str(e, "send_status").equals("Draft")) st.apply("Email", e, values, q.user);
        else e = st.create("Email", values, q.user, "", false);
        return obj("status", 200, "message", scheduled ? "E-mail scheduled." : "E-mail sent.", "mail_status", str(e, "send_status"), "id", str(e, "id"), "record_id", str(e, "id"));
    }

    /**
     * Sends a campaign's template to test recipients, as the create screen's test send asks: {template_id, related_module (singular),
     * related_module_id, source_type_selected {whatsapp, sms, email}, receivers_email, receivers_phone}. The template is filled from the
     * record; the e-mail is sent (an Email record), and template_details holds one {type, message | description | error} per channel,
     * as CampaignTestListener reads it (a WhatsApp description is the text the app hands to WhatsApp).
     */
    private Object testCampaign(Req q) {
        JsonObject p = q.rest, channels = objAt(p, "source_type_selected");
        String email = str(p, "receivers_email").trim(), phone = str(p, "receivers_phone").trim();
        if (email.isEmpty() && phone.isEmpty()) throw fail("Add at least one test recipient.");
        JsonObject t = st.require("Template", str(p, "template_id")), rec = new JsonObject();
        for (Store.Module m : st.modules.values()) {
            JsonObject r = m.singular.equals(str(p, "related_module")) ? st.find(m.name, str(p, "related_module_id")) : null;
            if (r != null) rec = st.out(m.name, r, q.userId());
        }
        JsonArray details = new JsonArray();
        if (truthy(channels, "whatsapp")) {
            String text = fill(str(t, "whatsapp_description"), rec);
            details.add(text.isBlank() ? obj("type", "whatsapp", "error", "WhatsApp Content missing") : obj("type", "whatsapp", "description", text));
        }
        if (truthy(channels, "email")) {
            String subject = fill(str(t, "email_subject"), rec), body = fill(str(t, "template_description"), rec);
            if (email.isEmpty() || subject.isBlank() || body.isBlank())
                details.add(obj("type", "email", "error", email.isEmpty() ? "No test e-mail address." : subject.isBlank() ? "Email Subject is missing" : "Email Content missing"));
            else {
                st.create("Email", obj("name", subject, "to_email", email, "description", body, "send_status", "Sent", "email_date", now(),
                        "from_email", str(q.user, "email")), q.user, "", false);
                details.add(obj("type", "email", "message", "Test e-mail sent to " + email + "."));
            }
        }
        if (truthy(channels, "sms")) {
            String text = fill(str(t, "sms_description"), rec);
            details.add(phone.isEmpty() || text.isBlank() ? obj("type", "sms", "error", phone.isEmpty() ? "No test number." : "SMS Content missing")
                    : obj("type", "sms", "message", "Test SMS sent to " + phone + ": " + text));
        }
        if (details.size() == 0) throw fail("Choose at least one channel.");
        return obj("status", 200, "message", "Test campaign sent.", "template_details", details);
    }

    /**
     * {ivr_name, source_ext, destination, module_name, record_id}: through one of the user's IVR services (not the phone's
     * own calls), logs a planned outbound Call on the record. The app reads any status but 200 as a failed call.
     */
    private Object initiateCall(Req q) {
        JsonObject p = q.rest;
        String ivr = str(p, "ivr_name").trim();
        if (ivr.equals("Device Phone Call") || !List.of(callingServices(q.user).split(",")).contains(ivr))
            return obj("status", 403, "type", "error", "message", "No calling service " + ivr + " for this user.");
        if (Records.digits(str(p, "destination")).length() < 6) return obj("status", 400, "type", "error", "message", "No number to call.");
        JsonObject values = obj("name", "Call to " + str(p, "destination") + " via " + ivr, "direction", "Outbound", "call_status", "Planned", "date_start", now(),
                "enjay_lat_source_number", str(p, "source_ext"), "enjay_lat_destination_number", str(p, "destination"));
        if (st.modules.containsKey(str(p, "module_name")) && st.find(str(p, "module_name"), str(p, "record_id")) != null)
            values.add("flex_relate", obj("moduleName", str(p, "module_name"), "moduleId", str(p, "record_id")));
        JsonObject call = st.create("Call", values, q.user, "", false);
        return obj("status", 200, "type", "success", "message", "Call initiated.", "id", str(call, "id"));
    }

    /** {name_value_list: {mobile_no}} → data {is_crm, module_name, record_id, record_name}. */
    private Object getContact(Req q) {
        JsonObject hit = st.byPhone(str(objAt(q.rest, "name_value_list"), "mobile_no"));
        if (hit == null) return obj("status", 200, "data", obj("is_crm", false, "module_name", "", "record_id", "", "record_name", ""));
        JsonObject r = hit.getAsJsonObject("record");
        return obj("status", 200, "data", obj("is_crm", true, "module_name", str(hit, "module_name"), "record_id", str(r, "id"), "record_name", str(r, "name")));
    }

    /** {query: number} → result [{id, module_name, name, first_name, last_name, email, phone}] of CRM records with that number. */
    private Object numberDetail(Req q) {
        String number = str(q.rest, "query");
        JsonArray result = new JsonArray();
        for (String m : new String[]{"Contact", "Lead", "Account"}) {
            if (!st.modules.containsKey(m)) continue;
            for (JsonObject r : st.table(m).values())
                if (Records.samePhone(str(r, "phone_json"), number))
                    result.add(obj("id", str(r, "id"), "module_name", m, "name", str(r, "name"), "first_name", str(r, "first_name"),
                            "last_name", str(r, "last_name"), "email", str(r, "email_primary"), "phone", number));
        }
        if (result.size() == 0) return error("No details found for " + number + ".");
        return obj("status", 200, "result", result);
    }
}
