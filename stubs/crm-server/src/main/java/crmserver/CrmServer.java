// Stand-in for the CRM server the app talks to: HTTP entry point, routing, bearer-token check and JSON helpers.
package crmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves {@code /api/v1/<name>} and {@code /api/v2/<name>} on 127.0.0.1. Start it with
 * {@link #start(int)} (port 0 picks a free port) or from the command line (port from the first
 * argument or -Dcrm.port, default 8765; seed file from -Dcrm.seed or the second argument).
 */
public final class CrmServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static boolean log;

    interface Handler { Object handle(Req r) throws Exception; }

    /** A failure answered with the given HTTP code and body {"status": code, "error_message": msg}. */
    static final class ApiError extends RuntimeException {
        final int http;
        ApiError(int http, String msg) { super(msg); this.http = http; }
    }

    /** One request: the endpoint name, its JSON body, rest_data, the caller and uploaded parts. */
    static final class Req {
        String endpoint, baseUrl, token;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonElement restRaw = JsonNull.INSTANCE;
        JsonObject rest = new JsonObject();
        JsonObject user;
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String userId() { return str(user, "id"); }
    }

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Handler> routes = new HashMap<>();

    private CrmServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        new Account(this).register(routes);
        new Records(this).register(routes);
        new Activities(this).register(routes);
    }

    public static CrmServer start(int port) throws IOException { return start(port, defaultSeed()); }

    public static CrmServer start(int port, Path seed) throws IOException {
        CrmServer s = new CrmServer(port, Store.load(seed));
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The seed: -Dcrm.seed, else stubs/crm-server/seed.json under the working directory or its parents. */
    static Path defaultSeed() {
        String p = System.getProperty("crm.seed");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            for (Path c : new Path[]{d.resolve("stubs/crm-server/seed.json"), d.resolve("seed.json")})
                if (Files.isRegularFile(c)) return c;
        }
        throw new IllegalStateException("seed.json not found; set -Dcrm.seed=<path>");
    }

    public static void main(String[] args) throws IOException {
        String p = args.length > 0 ? args[0] : System.getProperty("crm.port", "8765");
        if (args.length > 1) System.setProperty("crm.seed", args[1]);
        log = true;
        CrmServer s = start(Integer.parseInt(p.trim()));
        System.out.println("CRM server replacement listening on " + s.baseUrl() + " (user demo / demo123)");
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = read(ex);
            String route = r.endpoint.startsWith("files/") ? "files" : r.endpoint;
            Handler h = routes.get(route);
            if (h == null) throw new ApiError(404, "Method not found: " + r.endpoint);
            synchronized (store) {
                if (!Account.OPEN.contains(route)) {
                    String uid = store.tokens.get(r.token == null ? "" : r.token);
                    if (uid == null || store.find("User", uid) == null)
                        throw new ApiError(401, "Session expired. Please log in again.");
                    r.user = store.find("User", uid);
                }
                out = h.handle(r);
            }
        } catch (ApiError e) {
            code = e.http;
            out = obj("status", code, "error_message", e.getMessage());
        } catch (Exception e) {
            code = e instanceof com.google.gson.JsonParseException || e instanceof IllegalStateException ? 400 : 500;
            out = obj("status", code, "error_message", String.valueOf(e.getMessage()));
            if (code == 500) e.printStackTrace();
        }
        byte[] bytes;
        String type;
        if (out instanceof byte[]) { bytes = (byte[]) out; type = "application/octet-stream"; }
        else if (out instanceof String) { bytes = ((String) out).getBytes(StandardCharsets.UTF_8); type = "text/plain; charset=utf-8"; }
        else { bytes = GSON.toJson(out == null ? obj("status", 200) : out).getBytes(StandardCharsets.UTF_8); type = "application/json"; }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/v1/") || path.startsWith("/api/v2/")) r.endpoint = path.substring(8);
        else r.endpoint = path.startsWith("/") ? path.substring(1) : path;
        while (r.endpoint.endsWith("/")) r.endpoint = r.endpoint.substring(0, r.endpoint.length() - 1);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        r.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + port());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.token = auth.substring(7).trim();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text;
        if (ct.startsWith("multipart/form-data")) {
            Multipart.parse(raw, ct, r.form, r.files);
            text = r.form.getOrDefault("rest", "");
        } else text = new String(raw, StandardCharsets.UTF_8);
        if (!text.isBlank()) {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new ApiError(400, "The body must be a JSON object");
            r.body = e.getAsJsonObject();
        }
        r.restRaw = r.body.has("rest_data") ? r.body.get("rest_data") : r.body;
        if (r.restRaw.isJsonObject()) r.rest = r.restRaw.getAsJsonObject();
        return r;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    // ---- JSON helpers shared by the handler classes ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add(String.valueOf(kv[i]), tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        return v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v);
    }

    /** The value as text: "" when missing or null, a primitive's text, else the JSON text. */
    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject objAt(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static JsonArray arrAt(JsonObject o, String k) {
        if (o == null || !o.has(k)) return new JsonArray();
        JsonElement e = o.get(k);
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) {
            try { return JsonParser.parseString(e.getAsString()).getAsJsonArray(); } catch (RuntimeException ignored) { }
        }
        return new JsonArray();
    }

    static boolean truthy(JsonObject o, String k) {
        String s = str(o, k).trim().toLowerCase();
        return s.equals("1") || s.equals("true") || s.equals("yes") || s.equals("on");
    }

    static ApiError fail(String msg) { return new ApiError(200, msg); }

    /** A business error the app reads from an HTTP 200 answer: {"status": 200, "error_message": msg}. */
    static JsonObject error(String msg) { return obj("status", 200, "error_message", msg); }

    static String now() { return LocalDateTime.now(ZoneOffset.UTC).format(TS); }

    static String today() { return now().substring(0, 10); }
}
