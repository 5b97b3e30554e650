/*
 * Stand-in for the app's backend (/app/..., /static/contracts/...) and for the outside services the
 * app calls (Google Places autocomplete/details, Google Directions, Zillow). The app rewrites every
 * URL to this server's base URL plus the original path and query, so routing is on the path only.
 * It listens on the loopback address, keeps its state in memory and reads its reference lists from
 * one data file (system property "stubserver.data", default "stubs/server/data.json").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    /** Answers one endpoint. */
    public abstract static class Handler {
        public abstract Reply handle(Call call);
    }

    /** One request as the handlers see it. */
    public static class Call {
        public String method;
        public String path;
        /** For /app/ calls the segment after /app/ (e.g. "sign-in"); null for other paths. */
        public String name;
        /** Path segments after the endpoint name (or after the matched prefix for other paths). */
        public List<String> args = new ArrayList<String>();
        public Map<String, String> query = new HashMap<String, String>();
        /** The JSON body; an empty object when there is none or it is not a JSON object. */
        public JsonObject body = new JsonObject();
        /** The bearer token sent, or null when none (or an empty one) was sent. */
        public String token;
        /** The user the token belongs to; null for guests and for calls that take no token. */
        public JsonObject user;

        /** Path argument i, or "" when the path is shorter. */
        public String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }

        /** A parameter from the JSON body, else from the query string; null if neither has it. */
        public String param(String key) {
            JsonElement value = body.get(key);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return query.get(key);
        }
    }

    /** A status, a content type and the bytes to send. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] bytes;

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Gson GSON = new Gson();

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JsonElement body) {
        return json(200, body);
    }

    public static Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    /** Builds a JSON object from key, value, key, value, ... */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private final HttpServer server;
    private final JsonObject data;

    /** App endpoints by name, the path segment after /app/. */
    final Map<String, Handler> app = new HashMap<String, Handler>();
    /**
     * Other paths by path prefix, first match wins: /static/contracts/, /maps/api/place/autocomplete/json,
     * /maps/api/place/details/json, /maps/api/directions/, /webservice/GetUpdatedPropertyDetails.htm
     * (registered by the endpoint classes that answer them, like the app endpoints below).
     */
    final Map<String, Handler> paths = new LinkedHashMap<String, Handler>();
    /** App endpoints that take no bearer token; one sent anyway is ignored. */
    final Set<String> open = new HashSet<String>();
    /** App endpoints guests may call without a token (the renter search ones); an unknown token still gets 401. */
    final Set<String> guestAllowed = new HashSet<String>();

    final Map<String, JsonObject> usersByEmail = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> accessTokens = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<String, JsonObject>();
    /** Every other kind of row (notifications, properties, ...) by table name. */
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final List<String> requests = new ArrayList<String>();
    private int lastId;

    private StubServer(int port) throws IOException {
        data = loadData();
        registerAccounts();
        OwnerPropertyEndpoints.register(this);
        PaymentEndpoints.register(this);
        OwnerListingEndpoints.register(this);
        RenterSearchEndpoints.register(this);
        OwnerBuildingEndpoints.register(this);
        RenterProfileEndpoints.register(this);
        BackgroundEndpoints.register(this);
        MaintenanceEndpoints.register(this);
        NotificationEndpoints.register(this);
        ChatEndpoints.register(this);
        ContractEndpoints.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server listening on port " + stub.port());
        Thread.currentThread().join();
    }

    // ---- For tests ----

    /** The user signed in with this e-mail (the live object), or null. */
    public synchronized JsonObject user(String email) {
        return usersByEmail.get(email);
    }

    /** The device (push) tokens recorded for this user; empty if none or no such user. */
    public synchronized List<String> deviceTokens(String email) {
        List<String> tokens = new ArrayList<String>();
        JsonObject user = usersByEmail.get(email);
        if (user != null) {
            for (JsonElement token : user.getAsJsonArray("devices")) {
                tokens.add(token.getAsString());
            }
        }
        return tokens;
    }

    /** "METHOD /path?query" of every request received so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The live rows of a table, created empty on first use. Hold the server's lock while changing it. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A new id, from the one counter the server's rows share. */
    public synchronized int nextId() {
        return ++lastId;
    }

    /** The row of a table whose id, as text, is this one; null if none. */
    public synchronized JsonObject row(String tableName, String id) {
        for (JsonObject row : table(tableName)) {
            if (row.get("id").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The user with this id, or null. */
    public synchronized JsonObject userById(int id) {
        for (JsonObject user : usersByEmail.values()) {
            if (user.get("id").getAsInt() == id) {
                return user;
            }
        }
        return null;
    }

    /** A reference list from the data file, empty if the file has no such key. */
    public JsonArray list(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    // ---- Endpoints ----

    private void registerAccounts() {
        open.add("sign-in");
        open.add("refresh-token");

        app.put("sign-in", new Handler() {
            @Override
            public Reply handle(Call call) {
                String email = call.param("email");
                String password = call.param("password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                    return error(400, "E-mail and password are required.");
                }
                JsonObject user = usersByEmail.get(email);
                if (user == null) {
                    String type = call.param("user_type");
                    int at = email.indexOf('@');
                    user = obj("id", ++lastId, "email", email, "name", at < 0 ? email : email.substring(0, at),
                            "image", "", "user_type", type == null ? 2 : Integer.parseInt(type.trim()));
                    user.add("devices", new JsonArray());
                    usersByEmail.put(email, user);
                }
                return ok(obj("access", newToken(accessTokens, user), "refresh", newToken(refreshTokens, user),
                        "user_type", user.get("user_type"), "name", user.get("name"), "image", user.get("image")));
            }
        });

        app.put("refresh-token", new Handler() {
            @Override
            public Reply handle(Call call) {
                String refresh = call.param("refresh");
                JsonObject user = refresh == null ? null : refreshTokens.get(refresh);
                if (user == null) {
                    return error(401, "Unknown refresh token.");
                }
                return ok(obj("access", newToken(accessTokens, user)));
            }
        });

        app.put("register-firebase", new Handler() {
            @Override
            public Reply handle(Call call) {
                String device = call.param("token");
                if (device == null || device.isEmpty()) {
                    return error(400, "token is required.");
                }
                removeDevice(usersByEmail.values(), device);
                call.user.getAsJsonArray("devices").add(device);
                return ok(obj("status", "ok"));
            }
        });

        app.put("unregister-firebase", new Handler() {
            @Override
            public Reply handle(Call call) {
                String device = call.param("token");
                if (device != null) {
                    removeDevice(Arrays.asList(call.user), device);
                }
                return ok(obj("status", "ok"));
            }
        });

        app.put("get-ham-data", new Handler() {
            @Override
            public Reply handle(Call call) {
                return ok(obj("name", call.user.get("name"), "image", call.user.get("image"),
                        "notification_count", unread("notifications", call.user),
                        "pending_count", OwnerListingEndpoints.owned(StubServer.this, call.user, false, null).size(),
                        "matches_count", unread("matches", call.user)));
            }
        });
    }

    /** Removes a device token from the "devices" arrays of the given users. */
    private static void removeDevice(Iterable<JsonObject> users, String device) {
        for (JsonObject user : users) {
            JsonArray devices = user.getAsJsonArray("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (devices.get(i).getAsString().equals(device)) {
                    devices.remove(i);
                }
            }
        }
    }

    /** Rows of a table that belong to the user ("user" = its id) and are not marked "read": true. */
    private int unread(String tableName, JsonObject user) {
        int count = 0;
        for (JsonObject row : table(tableName)) {
            boolean read = row.has("read") && row.get("read").getAsBoolean();
            if (row.has("user") && row.get("user").getAsInt() == user.get("id").getAsInt() && !read) {
                count++;
            }
        }
        return count;
    }

    private static String newToken(Map<String, JsonObject> tokens, JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    // ---- Plumbing ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = dispatch(exchange, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.bytes);
        out.close();
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange, String body) {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        call.query = parseQuery(exchange.getRequestURI().getRawQuery());
        call.body = parseBody(body);
        requests.add(call.method + " " + exchange.getRequestURI());

        if (call.path.startsWith("/app/")) {
            List<String> parts = segments(call.path.substring("/app/".length()));
            call.name = parts.isEmpty() ? "" : parts.get(0);
            call.args = parts.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(parts.subList(1, parts.size()));
            Handler handler = app.get(call.name);
            if (handler == null) {
                return error(404, "Unknown endpoint: " + call.name);
            }
            if (!open.contains(call.name)) {
                call.token = bearer(exchange);
                call.user = call.token == null ? null : accessTokens.get(call.token);
                if (call.user == null && (call.token != null || !guestAllowed.contains(call.name))) {
                    return error(401, "Not signed in or token unknown.");
                }
            }
            NotificationEndpoints.markRead(this, call);
            return handler.handle(call);
        }
        for (Map.Entry<String, Handler> entry : paths.entrySet()) {
            if (call.path.startsWith(entry.getKey())) {
                call.args = segments(call.path.substring(entry.getKey().length()));
                return entry.getValue().handle(call);
            }
        }
        return error(404, "Unknown path: " + call.path);
    }

    /** Splits a path on "/", keeping empty segments in the middle and dropping trailing ones. */
    private static List<String> segments(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(path.split("/")));
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        String token = header.startsWith("Bearer") ? header.substring("Bearer".length()).trim() : header.trim();
        return token.isEmpty() ? null : token;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject parseBody(String body) {
        try {
            JsonElement parsed = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject loadData() throws IOException {
        File file = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }
}
