// Stand-in (stubs/backend): the app's servers (rider API, mart API, ebirr API, Google geocoding), which cannot be
// had here. An in-process HTTP server on a free loopback port, answering from an in-memory store that begins as
// the seed file (system property backend.seed). See README.md.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {
    /** The one setting the app's network layer reads: when set, every request goes to this origin. */
    public static final String ORIGIN_PROPERTY = "rider.backend.origin";

    /** One request as the app sent it: the path, the query and the body fields (JSON, form or multipart). */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        public final Map<String, String> headers;

        Call(String method, String path, Map<String, String> query, JsonObject body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** A field of the body, else of the query; null when absent. */
        public String get(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(name);
        }
    }

    public interface Route {
        /** The reply: a String is sent as it is, anything else as JSON. */
        Object answer(Call call);
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** The in-memory store: the seed file's content, changed as the app asks. */
    public final JsonObject data;
    /** What would have left the servers another way (the SMS with an OTP ...), newest last. */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());

    private Backend(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server with a fresh store from the seed file and points the app's setting at it. */
    public static Backend start() {
        try {
            Backend b = new Backend(readSeed());
            AccountApi.install(b);
            RideApi.install(b);
            PointsApi.install(b);
            EbirrApi.install(b);
            MartStoresApi.install(b);
            MartOrdersApi.install(b);
            GeocodingApi.install(b);
            System.setProperty(ORIGIN_PROPERTY, b.origin());
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    static JsonObject readSeed() throws IOException {
        String seed = System.getProperty("backend.seed", "stubs/backend/seed.json");
        try (Reader r = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests whose path is this one ("/userslogin", "/maps/api/geocode/json" ...). */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        server.stop(0);
        if (origin().equals(System.getProperty(ORIGIN_PROPERTY))) System.clearProperty(ORIGIN_PROPERTY);
    }

    /** Notes what a real server would have sent another way, and prints it to the log. */
    public void send(String message) {
        outbox.add(message);
        System.out.println("backend stand-in: " + message);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Call call = new Call(ex.getRequestMethod(), path, form(ex.getRequestURI().getRawQuery()),
                    body(headers.getOrDefault("content-type", ""), ex.getRequestBody()), headers);
            Route route = routes.get(path);
            Object reply;
            if (route == null) {
                status = 404;
                JsonObject o = new JsonObject();
                o.addProperty("success", false);
                o.addProperty("message", "no such path: " + path);
                reply = o;
            } else {
                synchronized (data) {
                    reply = route.answer(call);
                }
            }
            out = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = ("{\"success\":false,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static JsonObject body(String type, InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        JsonObject o = new JsonObject();
        if (text.isEmpty()) return o;
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (end < 0 || name < 0 || name > end) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(end + 4);
                o.addProperty(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
            return o;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text).forEach(o::addProperty);
            return o;
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : o;
    }
}
