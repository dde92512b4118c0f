// Stand-in for the app's backend (the real one can't be had): a small local HTTP server that the app
// reaches as an HTTP proxy, answering every host by path from the records in stubs/data.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class BackendStub {

    /** Every module's endpoints, registered here in one place: add a line per module file. */
    static final List<Consumer<BackendStub>> MODULES = List.of(
            CoreApi::register,
            PickerApi::register,
            EbagApi::register,
            MachineApi::register,
            ActiveApi::register,
            AccountApi::register,
            TaskApi::register,
            NetworkApi::register,
            StockApi::register,
            SalesApi::register
    );

    /** An endpoint: gets the decoded query parameters and the request; returns a JsonElement, a JSON String, or any object Gson can write. */
    public interface Api {
        Object handle(Map<String, String> params, Req req) throws Exception;
    }

    /** One request as the handlers see it. */
    public static class Req {
        public final HttpExchange exchange;
        public final String host, path;
        public final Map<String, String> params;
        public final BackendStub stub;
        /** The user record of the request's session, or null when it carries no valid session cookie. */
        public final JsonObject user;
        /** Extra response headers a handler wants sent (e.g. Set-Cookie). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        Req(HttpExchange ex, String host, String path, Map<String, String> params, BackendStub stub, JsonObject user) {
            this.exchange = ex; this.host = host; this.path = path; this.params = params; this.stub = stub; this.user = user;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, Boolean> needsSession = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> username
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private BackendStub(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor); // one thread: handlers may change records without locking
        server.createContext("/", this::serve);
        for (Consumer<BackendStub> m : MODULES) m.accept(this);
        server.start();
    }

    /** Starts on the port (0 = any free port) with the data file named by -Dstub.data, else stubs/data.json. */
    public static BackendStub start(int port) throws IOException {
        return start(port, System.getProperty("stub.data", "stubs/data.json"));
    }

    public static BackendStub start(int port, String dataFile) throws IOException {
        BackendStub s = new BackendStub(port, loadData(dataFile));
        s.log("started on port " + s.port() + " with " + dataFile);
        return s;
    }

    static JsonObject loadData(String dataFile) throws IOException {
        File f = new File(dataFile);
        if (f.isFile()) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        InputStream in = BackendStub.class.getResourceAsStream("/" + f.getName());
        if (in == null) throw new IOException("stub data file not found: " + f.getAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Points this JVM's HttpURLConnection (Volley, NetUtils.downloadFile) at the stand-in as its HTTP proxy. */
    public static void pointAppHere(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Registers an endpoint that needs a valid session (answers msgCode 314 without one). */
    public void on(String path, Api api) { apis.put(path, api); needsSession.put(path, true); }

    /** Registers an endpoint open without a session (login, update check...). */
    public void onOpen(String path, Api api) { apis.put(path, api); needsSession.put(path, false); }

    /** The records loaded from the data file (handlers may change them: they live until stop()). */
    public JsonObject data() { return data; }

    /** The record array named key in the data file (empty if absent). */
    public JsonArray records(String key) {
        JsonElement e = data.get(key);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The user record with this userName (from "users"), or null. */
    public JsonObject user(String userName) {
        for (JsonElement e : records("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("userName") && u.get("userName").getAsString().equals(userName)) return u;
        }
        return null;
    }

    /** Opens a session for the user and returns its id (sent as cookie JSESSIONID). */
    public String newSession(String userName) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, userName);
        return id;
    }

    /** Drops every session: the app's next data request gets msgCode 314 and logs in again. */
    public void expireSessions() { sessions.clear(); }

    /** Log of the stand-in: each request path, and what the stand-ins for outside services "send" (e.g. SMS codes). */
    public void log(String line) {
        log.add(line);
        System.out.println("[backend-stub] " + line);
    }

    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    // ---- JSON helpers for handlers
    public static JsonObject msg(int msgCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("msgCode", msgCode);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject ok(int msgCode, String key, JsonElement value) {
        JsonObject o = msg(msgCode, "成功");
        o.add(key, value);
        return o;
    }

    /** A whole number parameter, 0 when missing or not a number. */
    public static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    /** part of whole in percent, two decimals; 0 for nothing to compare with. */
    public static float pct(long part, long whole) {
        return whole == 0 ? 0f : Math.round(part * 10000.0 / whole) / 100f;
    }

    /** Growth of now over before in percent, two decimals; 0 when before is 0. */
    public static float growth(long now, long before) {
        return before == 0 ? 0f : pct(now - before, before);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- serving
    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            String path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
            Map<String, String> params = parseQuery(uri.getRawQuery());
            log(ex.getRequestMethod() + " " + host + path);
            Api api = apis.get(path);
            JsonObject user = sessionUser(ex);
            Req req = new Req(ex, host, path, params, this, user);
            Object answer;
            if (api == null) {
                status = 404;
                answer = msg(404, "接口不存在: " + path);
            } else if (needsSession.get(path) && user == null) {
                answer = msg(314, "登录已过期，请重新登录");
            } else {
                answer = api.handle(params, req);
            }
            for (Map.Entry<String, String> h : req.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            body = answer instanceof String ? (String) answer : GSON.toJson(answer);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(msg(500, "服务器内部错误: " + e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) return user(sessions.get(kv[1]));
            }
        }
        return null;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    /** UTF-8 URL decoding; first repairs raw (unencoded) UTF-8 bytes that the server read as ISO-8859-1. */
    static String decode(String s) {
        boolean latin = false;
        for (char c : s.toCharArray()) {
            if (c > 0xFF) { latin = false; break; }
            if (c >= 0x80) latin = true;
        }
        if (latin) s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static void main(String[] args) throws Exception {
        BackendStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[backend-stub] proxy for the app: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
        Thread.currentThread().join();
    }
}
