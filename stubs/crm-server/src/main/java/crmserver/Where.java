// Stand-in for the CRM server the app talks to: evaluates the SQL-like "query" filters sent by the app and by this server.
package crmserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a where clause such as {@code leads.status IN ('New','Assigned') and date_start between
 * '2025-01-01' and '2025-01-31'} into a predicate over a record's fields. Supported: AND, OR, NOT,
 * parentheses, = != <> < <= > >=, [NOT] IN, [NOT] LIKE, [NOT] BETWEEN, IS [NOT] NULL. A
 * "table.field" name is read as "field"; a trailing AND is ignored.
 */
final class Where {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(-?\\d+(?:\\.\\d+)?)(?![\\w.])|([A-Za-z_][\\w.]*)|(<>|!=|<=|>=|[=<>(),]))");
    private final List<String> toks = new ArrayList<>();
    private int pos;

    private Where(String q) {
        q = q.replace("`", "");
        Matcher m = TOKEN.matcher(q);
        int at = 0;
        while (at < q.length() && m.find(at) && m.start() == at) {
            toks.add(m.group().trim());
            at = m.end();
        }
        if (!q.substring(at).isBlank()) throw CrmServer.fail("Invalid query near: " + q.substring(at));
    }

    static Predicate<JsonObject> parse(String q) {
        if (q == null || q.isBlank()) return r -> true;
        Where w = new Where(q);
        if (w.toks.isEmpty()) return r -> true;
        Predicate<JsonObject> p = w.or();
        if (w.pos < w.toks.size()) throw CrmServer.fail("Invalid query near: " + w.toks.get(w.pos));
        return p;
    }

    private String peek() { return pos < toks.size() ? toks.get(pos) : ""; }
    private boolean kw(String k) { return peek().equalsIgnoreCase(k); }
    private boolean take(String k) { if (kw(k)) { pos++; return true; } return false; }
    private void expect(String k) { if (!take(k)) throw CrmServer.fail("Invalid query: expected " + k + " at " + peek()); }

    private Predicate<JsonObject> or() {
        Predicate<JsonObject> p = and();
        while (take("or")) { Predicate<JsonObject> a = p, b = and(); p = r -> a.test(r) || b.test(r); }
        return p;
    }

    private Predicate<JsonObject> and() {
        Predicate<JsonObject> p = not();
        while (take("and")) {
            if (pos >= toks.size() || kw(")")) break;
            Predicate<JsonObject> a = p, b = not();
            p = r -> a.test(r) && b.test(r);
        }
        return p;
    }

    private Predicate<JsonObject> not() {
        if (take("not")) { Predicate<JsonObject> p = not(); return p.negate(); }
        if (kw("(") && !(pos + 2 < toks.size() && toks.get(pos + 2).equals(")") && isName(toks.get(pos + 1)))) {
            pos++;
            Predicate<JsonObject> p = or();
            expect(")");
            return p;
        }
        return comparison();
    }

    private static boolean isName(String t) { return Character.isLetter(t.charAt(0)) || t.charAt(0) == '_'; }

    /** An operand: a field name (optionally in parentheses), a quoted string or a number. */
    private java.util.function.Function<JsonObject, String> operand() {
        boolean paren = take("(");
        String t = peek();
        if (t.isEmpty()) throw CrmServer.fail("Invalid query: value missing");
        pos++;
        if (paren) expect(")");
        if (t.startsWith("'")) { String v = t.substring(1, t.length() - 1).replace("''", "'"); return r -> v; }
        if (!isName(t) || t.equalsIgnoreCase("null")) { String v = t.equalsIgnoreCase("null") ? null : t; return r -> v; }
        String f = t.contains(".") ? t.substring(t.lastIndexOf('.') + 1) : t;
        return r -> r.has(f) && !r.get(f).isJsonNull() ? CrmServer.str(r, f) : null;
    }

    private Predicate<JsonObject> comparison() {
        var left = operand();
        boolean neg = take("not");
        if (take("is")) {
            boolean isNot = take("not");
            expect("null");
            return r -> (left.apply(r) == null || left.apply(r).isEmpty()) != isNot;
        }
        Predicate<JsonObject> p;
        if (take("in")) {
            expect("(");
            List<java.util.function.Function<JsonObject, String>> vals = new ArrayList<>();
            if (!kw(")")) do { vals.add(operand()); } while (take(","));
            expect(")");
            p = r -> { String v = left.apply(r); return v != null && vals.stream().anyMatch(x -> cmp(v, x.apply(r)) == 0); };
        } else if (take("like")) {
            var pat = operand();
            p = r -> {
                String v = left.apply(r), s = pat.apply(r);
                if (v == null || s == null) return false;
                String rx = ("\\Q" + s + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return Pattern.compile(rx, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
            };
        } else if (take("between")) {
            var lo = operand();
            expect("and");
            var hi = operand();
            p = r -> { String v = left.apply(r); return v != null && !v.isEmpty() && cmp(v, lo.apply(r)) >= 0 && cmp(v, hi.apply(r)) <= 0; };
        } else {
            String op = peek();
            pos++;
            var right = operand();
            p = r -> {
                String a = left.apply(r), b = right.apply(r);
                if (a == null || b == null) return false;
                int c = cmp(a, b);
                switch (op) {
                    case "=": return c == 0;
                    case "!=": case "<>": return c != 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    default: throw CrmServer.fail("Invalid query operator: " + op);
                }
            };
        }
        return neg ? p.negate() : p;
    }

    /** Numbers compare as numbers, everything else as case-insensitive text. */
    static int cmp(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        try { return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim())); }
        catch (NumberFormatException e) { return a.toLowerCase(Locale.ROOT).compareTo(b.toLowerCase(Locale.ROOT)); }
    }

    /** Quotes a value for a query this server builds. */
    static String q(String v) { return "'" + v.replace("'", "''") + "'"; }

    static String in(java.util.Collection<String> vals) {
        List<String> qs = new ArrayList<>();
        for (String v : vals) qs.add(q(v));
        return "(" + (qs.isEmpty() ? "''" : String.join(", ", qs)) + ")";
    }
}
