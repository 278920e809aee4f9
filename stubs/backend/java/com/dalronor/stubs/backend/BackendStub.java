/*
 * STAND-IN (stubs/): a small working replacement for the app's backend server, which cannot be had
 * here. It runs on this machine on the JDK's HTTP server, with its data in stubs/backend/seed.json,
 * and answers only the calls the app makes:
 *   REST     POST /oauth/token?type=login|token|exchange, and under /api/mobile-sdk/v1 the paths of
 *            com.dalronor.smartspaces.backend.transport.RestApi (JSON:API documents, dasherized keys);
 *   GraphQL  POST /graphql, dispatched on operationName and variables (no GraphQL parser): the
 *            operations of com.dalronor.smartspaces.apollo and com.dalronor.apollo.
 * Every reply is computed from the seed data and what earlier calls changed in it: tokens are
 * required (401 without), a refresh issues new ones, bookings are created, listed, ended and removed,
 * device states are set and read back, mobile devices are kept, alarms enabled, passwords changed.
 * Sign-in is a plain stand-in: the seed's users and passwords; GET /oauth/authorize redirects with a
 * token and a one-time code that POST /oauth/token?type=token takes, as it takes a user's external token.
 * Start: see the README ("Backend replacement"); tests call BackendStub.start(0).
 */
package com.dalronor.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendStub {
    public static final String REST_PREFIX = "/api/mobile-sdk/v1";
    public static final String GRAPHQL_PATH = "/graphql";
    private static final String JSON_API = "application/vnd.api+json";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject db;
    private final HttpServer server;
    private final Map<String, Object[]> accessTokens = new HashMap<>(); // token -> {userId, expiry Instant, its refresh token}
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> userId
    private final Map<String, String> codes = new HashMap<>(); // one-time sign-in code -> userId
    private int nextId = 1;

    private BackendStub(int port, Path seed) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        Instant now = Instant.now();
        for (String list : new String[]{"bookings", "alarms"}) {
            for (JsonElement e : db.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                for (String key : new String[]{"startsAt", "endsAt"}) {
                    if (o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, iso(seedTime(o.get(key).getAsString(), now)));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0 = a free one) with the seed file stubs/backend/seed.json. */
    public static BackendStub start(int port) throws IOException {
        return start(port, Paths.get("stubs", "backend", "seed.json"));
    }

    public static BackendStub start(int port, Path seed) throws IOException {
        return new BackendStub(port, seed);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's baseUrl: REST paths and /graphql hang off its root. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** What the server holds in one of its lists (the seed's names: alarms, mobileDevices ...), as JSON. */
    public synchronized String list(String name) {
        return gson.toJson(db.getAsJsonArray(name));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub stub = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Backend replacement listening: baseUrl " + stub.baseUrl() + ", GraphQL " + stub.baseUrl() + "graphql");
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final String body;
        final String location;

        Reply(int status, String type, String body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            synchronized (this) {
                reply = route(method, path, query, body, ex.getRequestHeaders());
            }
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("status", String.valueOf(f.status));
            error.addProperty("detail", f.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject doc = new JsonObject();
            doc.add("errors", errors);
            reply = new Reply(f.status, JSON_API, gson.toJson(doc), null);
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e), null);
        }
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.body != null) ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, JsonObject body, Headers headers) {
        if (path.equals("/oauth/token") && method.equals("POST")) return token(query.get("type"), body);
        if (path.equals("/oauth/authorize") && method.equals("GET")) return authorize(query);
        String userId = authenticate(headers.getFirst("Authorization"));
        if (path.equals(GRAPHQL_PATH) && method.equals("POST")) return graphQl(userId, body, headers);
        if (path.startsWith(REST_PREFIX + "/")) {
            return rest(userId, method, path.substring(REST_PREFIX.length() + 1).split("/"), query, body);
        }
        throw new Failure(404, "no route " + method + " " + path);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- sign-in and tokens

    private Reply token(String type, JsonObject body) {
        String userId;
        if ("login".equals(type)) {
            JsonObject user = find("users", u -> u.get("username").getAsString().equalsIgnoreCase(field(body, "username")));
            if (user == null || !user.get("password").getAsString().equals(field(body, "password"))) {
                return oauthError("invalid_grant", "unknown user or wrong password");
            }
            userId = user.get("id").getAsString();
        } else if ("token".equals(type)) {
            String token = field(body, "token");
            JsonObject user = find("users", u -> u.has("externalToken") && u.get("externalToken").getAsString().equals(token));
            userId = user != null ? user.get("id").getAsString() : codes.remove(token);
            if (userId == null) return oauthError("invalid_grant", "unknown token or code");
        } else if ("exchange".equals(type)) {
            String used = field(body, "refresh-token");
            userId = used == null ? null : refreshTokens.remove(used);
            if (userId == null) return oauthError("invalid_grant", "unknown refresh token");
            accessTokens.values().removeIf(t -> used.equals(t[2]));
        } else {
            return oauthError("unsupported_grant_type", "type must be login, token or exchange");
        }
        return new Reply(200, "application/json", gson.toJson(issue(userId)), null);
    }

    private JsonObject issue(String userId) {
        String access = randomHex(), refresh = randomHex();
        long lifetime = db.get("tokenLifetimeSeconds").getAsLong();
        accessTokens.put(access, new Object[]{userId, Instant.now().plusSeconds(lifetime), refresh});
        refreshTokens.put(refresh, userId);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", access);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", lifetime);
        json.addProperty("refresh_token", refresh);
        json.addProperty("created_at", Instant.now().getEpochSecond());
        return json;
    }

    /** Sign-in stand-in: checks the seed's user and password, then redirects with a token and a one-time code. */
    private Reply authorize(Map<String, String> q) {
        JsonObject user = find("users", u -> u.get("username").getAsString().equalsIgnoreCase(q.getOrDefault("username", "")));
        if (user == null || !user.get("password").getAsString().equals(q.get("password")) || q.get("redirect_uri") == null) {
            return new Reply(401, "text/plain", "sign-in failed", null);
        }
        String userId = user.get("id").getAsString();
        String code = randomHex();
        codes.put(code, userId);
        StringBuilder location = new StringBuilder(q.get("redirect_uri")).append(q.get("redirect_uri").contains("?") ? '&' : '?');
        for (Map.Entry<String, JsonElement> e : issue(userId).entrySet()) {
            location.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue().getAsString(), StandardCharsets.UTF_8)).append('&');
        }
        location.append("code=").append(code);
        if (q.containsKey("state")) location.append("&state=").append(URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8));
        return new Reply(302, "text/plain", "", location.toString());
    }

    private Reply oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return new Reply(401, "application/json", gson.toJson(json), null);
    }

    private String authenticate(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) throw new Failure(401, "missing token");
        Object[] token = accessTokens.get(authorization.substring(7).trim());
        if (token == null || Instant.now().isAfter((Instant) token[1])) throw new Failure(401, "unknown or expired token");
        return (String) token[0];
    }

    // ---------------------------------------------------------------- REST (JSON:API)

    private Reply rest(String userId, String method, String[] p, Map<String, String> q, JsonObject body) {
        JsonObject user = byId("users", userId);
        String[] shape = p.clone();
        if (p.length > 1 && (p[0].equals("actuator_blueid_locks") || p[0].equals("user_devices") || p[0].equals("unit_bookings") && p.length == 3)) shape[1] = "{id}";
        if (p.length > 3) shape[3] = "{soid}";
        switch (method + " " + String.join("/", shape)) {
            case "GET users/me":
                return doc(200, userResource(user));
            case "PUT users/me/change_password": {
                String current = field(body, "current-password");
                if (current == null) current = field(body, "current");
                String password = field(body, "password");
                if (password == null) password = field(body, "new-password");
                if (password == null) password = field(body, "new");
                if (!user.get("password").getAsString().equals(current)) throw new Failure(422, "current password is wrong");
                if (password == null || password.isBlank()) throw new Failure(422, "new password is empty");
                user.addProperty("password", password);
                return doc(200, userResource(user));
            }
            case "GET units": {
                JsonArray list = new JsonArray();
                for (JsonObject unit : visibleUnits(userId)) list.add(unitResource(unit));
                return doc(200, list);
            }
            case "GET unit_bookings": {
                Instant from = time(q.get("starts-at"), false), to = time(q.get("ends-at"), true);
                Set<String> unitIds = q.containsKey("unit-ids") ? Set.of(q.get("unit-ids").split(",")) : null;
                Set<String> visible = ids(visibleUnits(userId));
                JsonArray list = new JsonArray();
                for (JsonObject b : objects("bookings")) {
                    String unitId = b.get("unitId").getAsString();
                    if (!"CANCELLED".equals(state(b)) && visible.contains(unitId) && (unitIds == null || unitIds.contains(unitId))
                            && start(b).isBefore(to) && end(b).isAfter(from)) list.add(bookingResource(b));
                }
                return doc(200, list);
            }
            case "GET unit_bookings/current": {
                JsonArray list = new JsonArray();
                for (JsonObject b : objects("bookings")) {
                    String state = state(b);
                    if (b.get("userId").getAsString().equals(userId) && (state.equals("PLANNED") || state.equals("ONGOING"))) list.add(bookingResource(b));
                }
                return doc(200, list);
            }
            case "POST unit_bookings":
                return doc(201, bookingResource(createBooking(userId, field(body, "unit-id"), field(body, "actuator-id"),
                        field(body, "actuator-type"), field(body, "starts-at"), field(body, "ends-at"))));
            case "POST unit_bookings/book_actuator":
                return doc(201, bookingResource(bookActuator(userId, field(body, "unit-or-cluster-id"), field(body, "starts-at"))));
            case "PUT unit_bookings/{id}/end_now": {
                JsonObject b = ownBooking(userId, p[1]);
                String state = state(b);
                if (!state.equals("PLANNED") && !state.equals("ONGOING")) throw new Failure(422, "booking is " + state);
                Instant now = Instant.now();
                if (start(b).isAfter(now)) b.addProperty("startsAt", iso(now));
                b.addProperty("endsAt", iso(now));
                b.addProperty("ended", true);
                return doc(200, bookingResource(b));
            }
            case "POST actuator_acting_requests":
                return doc(201, actingRequest(userId, body));
            case "POST user_devices/{id}/user_device_statistics": {
                JsonObject device = ownDevice(userId, p[1]);
                if (!device.has("statistics")) device.add("statistics", new JsonArray());
                JsonObject stats = attributes(body).deepCopy();
                device.getAsJsonArray("statistics").add(stats);
                return doc(201, resource("user_device_statistics", "stat-" + nextId++, stats));
            }
            case "PUT actuator_blueid_locks/{id}": {
                JsonObject details = attributes(body).deepCopy();
                details.addProperty("userId", userId);
                if (!db.has("blueIdLocks")) db.add("blueIdLocks", new JsonObject());
                db.getAsJsonObject("blueIdLocks").add(p[1], details);
                return new Reply(204, JSON_API, null, null);
            }
            case "POST user_devices/{id}/enable_admin_mode/{soid}":
            case "POST user_devices/{id}/disable_admin_mode/{soid}": {
                JsonObject device = ownDevice(userId, p[1]);
                if (!device.has("adminModes")) device.add("adminModes", new JsonArray());
                JsonArray modes = device.getAsJsonArray("adminModes");
                modes.remove(new JsonPrimitive(p[3]));
                if (p[2].startsWith("enable")) modes.add(p[3]);
                return new Reply(204, JSON_API, null, null);
            }
            default:
                throw new Failure(404, "no route " + method + " " + String.join("/", p));
        }
    }

    private Reply doc(int status, JsonElement data) {
        JsonObject doc = new JsonObject();
        doc.add("data", data);
        return new Reply(status, JSON_API, gson.toJson(doc), null);
    }

    private static JsonObject resource(String type, String id, JsonObject attributes) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("type", type);
        r.add("attributes", attributes);
        return r;
    }

    private static JsonObject userResource(JsonObject u) {
        JsonObject a = new JsonObject();
        a.add("username", u.get("username"));
        a.add("email", u.get("email"));
        a.add("full-name", u.get("fullName"));
        a.add("settings", u.get("settings"));
        return resource("users", u.get("id").getAsString(), a);
    }

    private static JsonObject unitResource(JsonObject u) {
        JsonObject a = new JsonObject();
        a.add("name", u.get("name"));
        a.add("unit-type", u.get("type"));
        a.add("parent-id", u.has("parentId") ? u.get("parentId") : JsonNull.INSTANCE);
        a.add("external-identifier", u.get("externalIdentifier"));
        a.addProperty("bookable", u.has("bookableSetting"));
        JsonArray actuators = new JsonArray();
        for (JsonElement e : array(u, "actuators")) {
            JsonObject act = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", act.get("id"));
            o.add("actuator-type", act.get("actuatorType"));
            o.add("name", act.get("name"));
            o.add("connectable-id", act.get("connectableId"));
            actuators.add(o);
        }
        a.add("actuators", actuators);
        a.add("beacons", array(u, "beacons"));
        return resource("units", u.get("id").getAsString(), a);
    }

    private JsonObject bookingResource(JsonObject b) {
        JsonObject a = new JsonObject();
        a.add("unit-id", b.get("unitId"));
        a.add("unit-name", byId("units", b.get("unitId").getAsString()).get("name"));
        a.add("user-id", b.get("userId"));
        a.add("actuator-id", b.has("actuatorId") ? b.get("actuatorId") : JsonNull.INSTANCE);
        a.add("actuator-type", b.has("actuatorType") ? b.get("actuatorType") : JsonNull.INSTANCE);
        a.add("starts-at", b.get("startsAt"));
        a.add("ends-at", b.get("endsAt"));
        a.addProperty("state", state(b).toLowerCase());
        return resource("unit_bookings", b.get("id").getAsString(), a);
    }

    /** Gateway opening: a request for a unit's actuator gets a message signed with the actuator's secret; a status update is recorded on it. */
    private JsonObject actingRequest(String userId, JsonObject body) {
        JsonObject a = attributes(body).deepCopy();
        String unitId = field(body, "unit-id"), actuatorId = field(body, "actuator-id"), requestId = field(body, "request-id");
        JsonObject unit = unitId == null ? null : visibleUnits(userId).stream().filter(u -> u.get("id").getAsString().equals(unitId)).findFirst().orElse(null);
        if (unit == null) throw new Failure(403, "no access to unit " + unitId);
        JsonObject actuator = null;
        for (JsonElement e : array(unit, "actuators")) {
            if (actuatorId == null || e.getAsJsonObject().get("id").getAsString().equals(actuatorId)) actuator = e.getAsJsonObject();
        }
        if (actuator == null) throw new Failure(422, "unit " + unitId + " has no actuator " + actuatorId);
        if (!db.has("actingRequests")) db.add("actingRequests", new JsonArray());
        JsonObject known = requestId == null ? null : find("actingRequests", r -> requestId.equals(r.get("request-id").getAsString()));
        if (known != null) {
            for (Map.Entry<String, JsonElement> e : a.entrySet()) known.add(e.getKey(), e.getValue());
            return resource("actuator_acting_requests", known.get("id").getAsString(), known);
        }
        JsonObject payload = new JsonObject();
        payload.add("actuatorId", actuator.get("id"));
        payload.add("connectableId", actuator.get("connectableId"));
        payload.addProperty("action", field(body, "action"));
        payload.addProperty("requestId", requestId);
        payload.addProperty("userId", userId);
        payload.addProperty("validUntil", iso(Instant.now().plusSeconds(60)));
        byte[] bytes = gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(actuator.get("secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            a.addProperty("message", Base64.getEncoder().encodeToString(bytes) + "." + Base64.getEncoder().encodeToString(mac.doFinal(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        a.addProperty("id", "req-" + nextId++);
        a.addProperty("request-id", requestId == null ? a.get("id").getAsString() : requestId);
        a.addProperty("user-id", userId);
        db.getAsJsonArray("actingRequests").add(a);
        return resource("actuator_acting_requests", a.get("id").getAsString(), a);
    }

    // ---------------------------------------------------------------- bookings

    private JsonObject createBooking(String userId, String unitId, String actuatorId, String actuatorType, String startsAt, String endsAt) {
        JsonObject unit = bookableUnit(userId, unitId);
        JsonObject setting = unit.getAsJsonObject("bookableSetting");
        if (startsAt == null) throw new Failure(422, "startsAt is missing");
        if (endsAt == null && setting.get("requiresEndsAt").getAsBoolean()) throw new Failure(422, "endsAt is required for this unit");
        Instant start = time(startsAt, false);
        Instant end = endsAt != null ? time(endsAt, false)
                : start.plus(Duration.ofMinutes(setting.get("durationMaximumInMinutes").getAsLong()));
        long minutes = Duration.between(start, end).toMinutes();
        if (!end.isAfter(start)) throw new Failure(422, "endsAt must be after startsAt");
        if (minutes < setting.get("durationMinimumInMinutes").getAsLong() || minutes > setting.get("durationMaximumInMinutes").getAsLong()) {
            throw new Failure(422, "duration of " + minutes + " minutes is outside the unit's limits");
        }
        if (start.isAfter(Instant.now().plus(Duration.ofMinutes(setting.get("maximumStartsAtOffsetInMinutes").getAsLong())))) {
            throw new Failure(422, "startsAt is too far ahead");
        }
        if (setting.get("requiresActuator").getAsBoolean() && actuatorId == null) throw new Failure(422, "an actuator is required");
        if (isTaken(unitId, actuatorId, start, end)) throw new Failure(422, "the unit is already booked then");
        JsonObject b = new JsonObject();
        b.addProperty("id", "booking-new-" + nextId++);
        b.addProperty("userId", userId);
        b.addProperty("unitId", unitId);
        if (actuatorId != null) b.addProperty("actuatorId", actuatorId);
        if (actuatorType != null) b.addProperty("actuatorType", actuatorType);
        b.addProperty("startsAt", iso(start));
        b.addProperty("endsAt", iso(end));
        db.getAsJsonArray("bookings").add(b);
        return b;
    }

    /** Books a free actuator in the unit or below it (a cluster of lockers). */
    private JsonObject bookActuator(String userId, String clusterId, String startsAt) {
        JsonObject cluster = bookableUnit(userId, clusterId);
        Instant start = time(startsAt, false);
        Instant end = start.plus(Duration.ofMinutes(cluster.getAsJsonObject("bookableSetting").get("durationMaximumInMinutes").getAsLong()));
        for (JsonObject unit : visibleUnits(userId)) {
            if (!unit.has("bookableSetting") || !(unit == cluster || ancestors(unit).contains(clusterId))) continue;
            for (JsonElement e : array(unit, "actuators")) {
                JsonObject act = e.getAsJsonObject();
                if (!isTaken(unit.get("id").getAsString(), act.get("id").getAsString(), start, end)) {
                    return createBooking(userId, unit.get("id").getAsString(), act.get("id").getAsString(),
                            act.get("actuatorType").getAsString(), iso(start), iso(end));
                }
            }
        }
        throw new Failure(422, "no free actuator in " + clusterId);
    }

    private JsonObject bookableUnit(String userId, String unitId) {
        for (JsonObject unit : visibleUnits(userId)) {
            if (unit.get("id").getAsString().equals(unitId)) {
                if (!unit.has("bookableSetting")) throw new Failure(422, "unit " + unitId + " is not bookable");
                return unit;
            }
        }
        throw new Failure(404, "unknown unit " + unitId);
    }

    private boolean isTaken(String unitId, String actuatorId, Instant start, Instant end) {
        for (JsonObject b : objects("bookings")) {
            String state = state(b);
            boolean active = !state.equals("CANCELLED") && !state.equals("ENDED") && !state.equals("FINISHED");
            boolean sameTarget = b.get("unitId").getAsString().equals(unitId)
                    && (actuatorId == null || !b.has("actuatorId") || b.get("actuatorId").getAsString().equals(actuatorId));
            if (active && sameTarget && start(b).isBefore(end) && end(b).isAfter(start)) return true;
        }
        return false;
    }

    private JsonObject ownBooking(String userId, String id) {
        JsonObject b = byId("bookings", id);
        if (b == null || !b.get("userId").getAsString().equals(userId)) throw new Failure(404, "unknown booking " + id);
        return b;
    }

    private static String state(JsonObject b) {
        if (b.has("cancelled")) return "CANCELLED";
        if (b.has("ended")) return "ENDED";
        Instant now = Instant.now();
        if (!end(b).isAfter(now)) return "FINISHED";
        return start(b).isAfter(now) ? "PLANNED" : "ONGOING";
    }

    private static Instant start(JsonObject b) {
        return Instant.parse(b.get("startsAt").getAsString());
    }

    private static Instant end(JsonObject b) {
        return Instant.parse(b.get("endsAt").getAsString());
    }

    // ---------------------------------------------------------------- GraphQL

    private Reply graphQl(String userId, JsonObject body, Headers headers) {
        // Only operationName and variables are read from the body, never the query text, so each
        // reply carries the fields that its case builds below, whatever the operation selects; a
        // GraphQL server returns only the fields the query selects.
        String op = body.has("operationName") ? body.get("operationName").getAsString() : "";
        JsonObject v = body.has("variables") && body.get("variables").isJsonObject() ? body.getAsJsonObject("variables") : new JsonObject();
        JsonObject data = new JsonObject(), result = new JsonObject();
        try {
            operation(op, v, userId, headers, data);
            result.add("data", data);
        } catch (Failure f) {
            if (f.status == 401) throw f;
            JsonObject error = new JsonObject();
            error.addProperty("message", f.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            result.add("data", JsonNull.INSTANCE);
            result.add("errors", errors);
        }
        return new Reply(200, "application/json", gson.toJson(result), null);
    }

    private void operation(String op, JsonObject v, String userId, Headers headers, JsonObject data) {
        JsonObject user = byId("users", userId);
        switch (op) {
            case "GetUser":
                data.add("viewer", node("User", "id", userId, "fullName", user.get("fullName")));
                return;
            case "GetRootUnits": {
                List<JsonObject> visible = visibleUnits(userId);
                Set<String> ids = ids(visible);
                JsonArray nodes = new JsonArray();
                for (JsonObject u : visible) {
                    if (!u.has("parentId") || !ids.contains(u.get("parentId").getAsString())) nodes.add(node("Unit", "id", u.get("id"), "name", u.get("name")));
                }
                data.add("units", node("UnitConnection", "nodes", nodes));
                return;
            }
            case "Spaces":
            case "GetIotDeviceDetails": {
                boolean details = op.equals("GetIotDeviceDetails");
                Set<String> unitIds = strings(v, "unitId", "unitIds", "id", "ids");
                Set<String> deviceIds = strings(v, "iotDeviceId", "iotDeviceIds", "deviceId");
                JsonArray nodes = new JsonArray();
                for (JsonObject u : visibleUnits(userId)) {
                    if (!unitIds.isEmpty() && !unitIds.contains(u.get("id").getAsString())) continue;
                    JsonArray devices = new JsonArray();
                    for (JsonElement e : array(u, "iotDevices")) {
                        JsonObject d = e.getAsJsonObject();
                        if (deviceIds.isEmpty() || deviceIds.contains(d.get("id").getAsString())) devices.add(details ? deviceNode(d) : node("IotDevice", "id", d.get("id")));
                    }
                    if (details && devices.size() == 0) continue;
                    nodes.add(node("Unit", "id", u.get("id"), "name", u.get("name"), "iotDevices", node("IotDeviceConnection", "nodes", devices)));
                }
                data.add("viewer", node("User", "id", userId, "accessibleUnits", node("UnitConnection", "nodes", nodes)));
                return;
            }
            case "SetIoTDeviceState": {
                JsonObject device = visibleDevice(userId, string(v, "iotDeviceId"));
                requireAllowedNow(device, "IoT device " + device.get("id").getAsString());
                for (JsonElement e : array(v, "stateInput")) setProperty(device, e.getAsJsonObject());
                data.add("iotDeviceSetTargetState", node("IotDevice", "id", device.get("id"), "name", device.get("name")));
                return;
            }
            case "GetAccessPoints": {
                JsonArray nodes = new JsonArray(), permissions = new JsonArray();
                Set<String> permissionIds = new LinkedHashSet<>();
                for (JsonObject ap : objects("accessPoints")) {
                    if (!array(ap, "users").contains(new JsonPrimitive(userId))) continue;
                    for (JsonElement id : array(ap, "permissionsIds")) permissionIds.add(id.getAsString());
                    JsonObject tz = ap.getAsJsonObject("timezone");
                    String lockId = ap.get("tapkeyPhysicalLockId").getAsString();
                    nodes.add(node("AccessPoint", "id", ap.get("id"), "displayName", ap.get("displayName"),
                            "timezone", node("Timezone", "formatted", tz.get("formatted"), "value", tz.get("value")),
                            "permissionsIds", ap.get("permissionsIds"), "iconType", ap.get("iconType"),
                            "nearByExploration", node("Tapkey", "physicalLockIdBase64", lockId, "physicalLockId", lockId)));
                }
                for (String id : permissionIds) {
                    JsonObject perm = byId("unitPermissions", id), n = node("UnitPermission", "id", id, "rule", perm.get("rule"));
                    for (Map.Entry<String, JsonElement> day : perm.getAsJsonObject("days").entrySet()) {
                        n.add(day.getKey() + "StartTimeInMinutes", day.getValue().getAsJsonArray().get(0));
                        n.add(day.getKey() + "EndTimeInMinutes", day.getValue().getAsJsonArray().get(1));
                    }
                    permissions.add(n);
                }
                data.add("viewer", node("User", "id", userId, "accessPoints", node("AccessPointConnection", "nodes", nodes)));
                data.add("unitPermissions", node("UnitPermissionConnection", "nodes", permissions));
                return;
            }
            case "GetAccessPointsTapkeyCredentials": {
                JsonObject device = currentDevice(userId, headers.getFirst("X-Mobile-Device-Uid"));
                JsonElement credentials = device == null || !user.has("tapkeyAccessToken") ? JsonNull.INSTANCE
                        : encryptFor(device.get("rsaPublicKey").getAsString(), user.get("tapkeyAccessToken").getAsString());
                data.add("viewer", node("User", "id", userId, "accessPointDomain", node("AccessPointDomain",
                        "config", node("AccessPointDomainConfig", "tapkey", node("TapkeyConfig", "credentials", credentials)))));
                return;
            }
            case "RegisterMobileDevice": {
                String uid = string(v, "uniqueDeviceIdentifier");
                JsonObject device = find("mobileDevices", d -> d.get("userId").getAsString().equals(userId)
                        && d.get("uniqueDeviceIdentifier").getAsString().equals(uid));
                if (device == null) {
                    device = new JsonObject();
                    device.addProperty("id", "md-" + nextId++);
                    device.addProperty("userId", userId);
                    db.getAsJsonArray("mobileDevices").add(device);
                }
                for (Map.Entry<String, JsonElement> e : v.entrySet()) device.add(e.getKey(), e.getValue());
                device.addProperty("registeredAt", iso(Instant.now()));
                data.add("viewerRegisterMobileDevice", node("RegisterMobileDevicePayload", "mobileDevice", node("MobileDevice", "id", device.get("id"))));
                return;
            }
            case "GetBookableUnits": {
                Instant endsAfter = time(string(v, "endsAfter"), false);
                Set<String> parents = strings(v, "parentUnitIds", "parentUnitId");
                List<JsonObject> units = new ArrayList<>();
                for (JsonObject u : visibleUnits(userId)) {
                    if (!u.has("bookableSetting")) continue;
                    if (parents.isEmpty() || ancestors(u).stream().anyMatch(parents::contains)) units.add(u);
                }
                JsonArray nodes = new JsonArray();
                JsonObject pageInfo = page(units, v, nodes, u -> node("Unit", "id", u.get("id"), "name", u.get("name"),
                        "externalIdentifier", u.get("externalIdentifier"), "unitType", node("UnitType", "id", u.get("type"), "name", u.get("type")),
                        "unitBookings", node("UnitBookingConnection", "nodes", nodes(unitBookings(u, endsAfter, null, v)))));
                data.add("units", node("UnitConnection", "nodes", nodes, "pageInfo", pageInfo));
                return;
            }
            case "GetBookingParameter":
            case "GetSchedule": {
                Set<String> unitIds = strings(v, "unitId", "unitIds", "id", "ids");
                JsonArray nodes = new JsonArray();
                for (JsonObject u : visibleUnits(userId)) {
                    if (!unitIds.contains(u.get("id").getAsString())) continue;
                    JsonObject n = node("Unit", "id", u.get("id"), "name", u.get("name"));
                    if (op.equals("GetBookingParameter")) {
                        JsonObject s = u.getAsJsonObject("bookableSetting");
                        n.add("bookableSetting", s == null ? JsonNull.INSTANCE : node("BookableSetting", "durationMinimumInMinutes", s.get("durationMinimumInMinutes"),
                                "durationMaximumInMinutes", s.get("durationMaximumInMinutes"), "maximumStartsAtOffsetInMinutes", s.get("maximumStartsAtOffsetInMinutes"),
                                "requiresEndsAt", s.get("requiresEndsAt"), "requiresActuator", s.get("requiresActuator")));
                    } else {
                        JsonArray bookings = new JsonArray();
                        JsonObject pageInfo = page(unitBookings(u, time(string(v, "endsAfter"), false), optionalTime(v, "startsBefore"), v), v, bookings, this::bookingNode);
                        n.add("unitBookings", node("UnitBookingConnection", "nodes", bookings, "pageInfo", pageInfo));
                    }
                    nodes.add(n);
                }
                data.add("units", node("UnitConnection", "nodes", nodes));
                return;
            }
            case "GetBookings": {
                Instant endsAfter = optionalTime(v, "endsAfter"), startsBefore = optionalTime(v, "startsBefore");
                Set<String> states = strings(v, "states");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject b : objects("bookings")) {
                    if (b.get("userId").getAsString().equals(userId) && matches(b, endsAfter, startsBefore, states)) mine.add(b);
                }
                mine.sort((a, b) -> start(a).compareTo(start(b)));
                JsonArray nodes = new JsonArray();
                JsonObject pageInfo = page(mine, v, nodes, this::bookingNode);
                data.add("viewer", node("User", "id", userId, "unitBookings", node("UnitBookingConnection", "nodes", nodes, "pageInfo", pageInfo)));
                return;
            }
            case "CreateBooking": {
                JsonObject b = createBooking(userId, string(v, "unitId"), string(v, "actuatorId"), string(v, "actuatorType"),
                        string(v, "startsAt"), string(v, "endsAt"));
                JsonObject unit = byId("units", b.get("unitId").getAsString());
                data.add("viewerBookUnit", node("BookUnitPayload", "unitBooking", node("UnitBooking", "id", b.get("id"),
                        "startsAt", b.get("startsAt"), "endsAt", b.get("endsAt"), "state", state(b)), "unit", node("Unit", "id", unit.get("id"), "name", unit.get("name"))));
                return;
            }
            case "RemoveBooking": {
                JsonObject b = ownBooking(userId, string(v, "unitBookingId"));
                b.addProperty("cancelled", true);
                data.add("removeUnitBooking", node("RemoveUnitBookingPayload", "unitBooking", node("UnitBooking", "id", b.get("id"))));
                return;
            }
            case "Alarm": {
                JsonArray nodes = new JsonArray();
                for (JsonObject a : objects("alarms")) {
                    if (a.get("userId").getAsString().equals(userId)) nodes.add(alarmNode(a));
                }
                data.add("viewer", node("User", "id", userId, "alarms", node("AlarmConnection", "nodes", nodes)));
                return;
            }
            case "EnableAlarm": {
                String id = string(v, "alarmId");
                JsonObject alarm = find("alarms", a -> a.get("id").getAsString().equals(id) && a.get("userId").getAsString().equals(userId));
                if (alarm == null) throw new Failure(404, "unknown alarm " + id);
                alarm.addProperty("enabled", true);
                JsonObject n = alarmNode(alarm);
                data.add("enableViewerAlarm", node("EnableViewerAlarmPayload", "alarm", n, "unit", n.get("unit")));
                return;
            }
            default:
                throw new Failure(400, "unknown operation " + op);
        }
    }

    private JsonObject deviceNode(JsonObject d) {
        JsonArray properties = new JsonArray();
        for (JsonElement e : array(d, "properties")) {
            JsonObject p = e.getAsJsonObject();
            boolean binary = p.get("valueType").getAsString().equals("BINARY");
            JsonObject n = node(binary ? "Binary" : "Numeric", "id", p.get("id"), "identifier", p.get("kind"), "name", p.get("name"),
                    "kind", p.get("kind"), "value", p.get("value"), "allowedPeriods", periods(p));
            if (binary) {
                n.add("state", p.get("value"));
            } else {
                n.add("minValue", p.get("minValue"));
                n.add("maxValue", p.get("maxValue"));
                n.add("unit", p.get("unit"));
            }
            properties.add(n);
        }
        return node("IotDevice", "id", d.get("id"), "name", d.get("name"), "iotDeviceType", node("IotDeviceType", "id", d.get("type"),
                "name", d.get("type"), "identifier", d.get("type")), "allowedPeriods", periods(d), "properties", properties);
    }

    private static JsonArray periods(JsonObject owner) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(owner, "allowedPeriods")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("__typename", "AllowedPeriod");
            list.add(n);
        }
        return list;
    }

    private static void setProperty(JsonObject device, JsonObject input) {
        String action = input.get("action").getAsString(), value = input.get("value").getAsString();
        for (JsonElement e : array(device, "properties")) {
            JsonObject p = e.getAsJsonObject();
            if (!action.equalsIgnoreCase(p.get("name").getAsString()) && !action.equalsIgnoreCase(p.get("kind").getAsString())) continue;
            requireAllowedNow(p, "property " + action);
            if (p.get("valueType").getAsString().equals("BINARY")) {
                if (!value.matches("(?i)true|false|on|off|1|0")) throw new Failure(422, "not a binary value: " + value);
                p.addProperty("value", value.matches("(?i)true|on|1"));
            } else {
                double number;
                try {
                    number = Double.parseDouble(value);
                } catch (NumberFormatException ex) {
                    throw new Failure(422, "not a number: " + value);
                }
                if (number < p.get("minValue").getAsDouble() || number > p.get("maxValue").getAsDouble()) throw new Failure(422, value + " is out of range");
                p.addProperty("value", number == Math.rint(number) ? (Number) (long) number : number);
            }
            return;
        }
        throw new Failure(422, "device " + device.get("id").getAsString() + " has no property " + action);
    }

    /** A device or property with allowed periods may be set only within one of them. */
    private static void requireAllowedNow(JsonObject owner, String what) {
        JsonArray periods = array(owner, "allowedPeriods");
        if (periods.size() == 0) return;
        Instant now = Instant.now();
        for (JsonElement e : periods) {
            JsonObject period = e.getAsJsonObject();
            JsonElement end = period.get("endsAt");
            if (!now.isBefore(time(period.get("startsAt").getAsString(), false)) && (end == null || end.isJsonNull() || now.isBefore(time(end.getAsString(), false)))) return;
        }
        throw new Failure(403, what + " may not be controlled now");
    }

    private JsonObject visibleDevice(String userId, String deviceId) {
        for (JsonObject u : visibleUnits(userId)) {
            for (JsonElement e : array(u, "iotDevices")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(deviceId)) return e.getAsJsonObject();
            }
        }
        throw new Failure(404, "unknown IoT device " + deviceId);
    }

    /** Bookings of a unit within the time bounds and the states of the variables, by start. */
    private List<JsonObject> unitBookings(JsonObject unit, Instant endsAfter, Instant startsBefore, JsonObject v) {
        Set<String> states = strings(v, "states");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : objects("bookings")) {
            if (b.get("unitId").getAsString().equals(unit.get("id").getAsString()) && matches(b, endsAfter, startsBefore, states)) list.add(b);
        }
        list.sort((a, b) -> start(a).compareTo(start(b)));
        return list;
    }

    private JsonArray nodes(List<JsonObject> bookings) {
        JsonArray out = new JsonArray();
        for (JsonObject b : bookings) out.add(bookingNode(b));
        return out;
    }

    private static boolean matches(JsonObject b, Instant endsAfter, Instant startsBefore, Set<String> states) {
        return (endsAfter == null || end(b).isAfter(endsAfter)) && (startsBefore == null || start(b).isBefore(startsBefore))
                && (states.isEmpty() || states.contains(state(b)));
    }

    private JsonObject bookingNode(JsonObject b) {
        JsonObject unit = byId("units", b.get("unitId").getAsString());
        return node("UnitBooking", "id", b.get("id"), "startsAt", b.get("startsAt"), "endsAt", b.get("endsAt"), "state", state(b),
                "user", node("User", "id", b.get("userId")), "unit", node("Unit", "id", unit.get("id"), "name", unit.get("name")));
    }

    private JsonObject alarmNode(JsonObject a) {
        JsonObject unit = byId("units", a.get("unitId").getAsString());
        return node("Alarm", "id", a.get("id"), "enabled", a.get("enabled"), "endsAt", a.has("endsAt") ? a.get("endsAt") : JsonNull.INSTANCE,
                "maxSnoozeSeconds", a.get("maxSnoozeSeconds"), "unit", node("Unit", "id", unit.get("id"), "name", unit.get("name")));
    }

    /** Cursor paging: a cursor is the item's index; first/after page forward, last/before backward. */
    private static JsonObject page(List<JsonObject> items, JsonObject v, JsonArray out, java.util.function.Function<JsonObject, JsonObject> toNode) {
        int from = 0, to = items.size();
        String after = string(v, "afterCursor", "after"), before = string(v, "beforeCursor", "before");
        if (after != null) from = Math.min(to, Integer.parseInt(after) + 1);
        if (before != null) to = Math.max(from, Math.min(to, Integer.parseInt(before)));
        String first = string(v, "firstItemsPerPage", "first", "itemsPerPage"), last = string(v, "lastItemsPerPage", "last");
        if (first != null) to = Math.min(to, from + Integer.parseInt(first));
        if (last != null) from = Math.max(from, to - Integer.parseInt(last));
        for (int i = from; i < to; i++) out.add(toNode.apply(items.get(i)));
        return node("PageInfo", "startCursor", from < to ? String.valueOf(from) : null, "endCursor", from < to ? String.valueOf(to - 1) : null,
                "hasNextPage", to < items.size(), "hasPreviousPage", from > 0);
    }

    /** The calling device (by X-Mobile-Device-Uid), else the user's last registered one. */
    private JsonObject currentDevice(String userId, String uid) {
        JsonObject match = null;
        for (JsonObject d : objects("mobileDevices")) {
            if (!d.get("userId").getAsString().equals(userId)) continue;
            if (uid != null && uid.equals(d.get("uniqueDeviceIdentifier").getAsString())) return d;
            match = d;
        }
        return match;
    }

    private JsonObject ownDevice(String userId, String id) {
        JsonObject d = byId("mobileDevices", id);
        if (d == null || !d.get("userId").getAsString().equals(userId)) throw new Failure(404, "unknown user device " + id);
        return d;
    }

    /** The secret AES-256-CBC encrypted under a fresh key and iv, which are RSA/PKCS1 encrypted with the device's public key. */
    private JsonObject encryptFor(String pem, String secret) {
        try {
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
            byte[] aesKey = new byte[32], iv = new byte[16];
            random.nextBytes(aesKey);
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            Base64.Encoder enc = Base64.getEncoder();
            rsa.init(Cipher.ENCRYPT_MODE, key);
            String encryptedKey = enc.encodeToString(rsa.doFinal(aesKey));
            rsa.init(Cipher.ENCRYPT_MODE, key);
            String encryptedIv = enc.encodeToString(rsa.doFinal(iv));
            return node("TapkeyCredentials", "encryptedAccessToken", enc.encodeToString(aes.doFinal(secret.getBytes(StandardCharsets.UTF_8))),
                    "encryptedCipherKey", encryptedKey, "encryptedCipherIv", encryptedIv);
        } catch (Exception e) {
            throw new Failure(422, "the device's public key is unusable: " + e);
        }
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> visibleUnits(String userId) {
        Set<String> roots = new java.util.HashSet<>();
        for (JsonElement e : array(byId("users", userId), "units")) roots.add(e.getAsString());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : objects("units")) {
            if (roots.contains(u.get("id").getAsString()) || ancestors(u).stream().anyMatch(roots::contains)) list.add(u);
        }
        return list;
    }

    private List<String> ancestors(JsonObject unit) {
        List<String> list = new ArrayList<>();
        for (JsonObject u = unit; u != null && u.has("parentId"); u = byId("units", u.get("parentId").getAsString())) {
            list.add(u.get("parentId").getAsString());
        }
        return list;
    }

    private static Set<String> ids(List<JsonObject> list) {
        Set<String> ids = new java.util.HashSet<>();
        for (JsonObject o : list) ids.add(o.get("id").getAsString());
        return ids;
    }

    private List<JsonObject> objects(String list) {
        List<JsonObject> out = new ArrayList<>();
        if (db.has(list)) for (JsonElement e : db.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String list, Predicate<JsonObject> test) {
        for (JsonObject o : objects(list)) if (test.test(o)) return o;
        return null;
    }

    private JsonObject byId(String list, String id) {
        return find(list, o -> o.get("id").getAsString().equals(id));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** A GraphQL object: __typename first, then name/value pairs. */
    private static JsonObject node(String typename, Object... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", typename);
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            o.add((String) pairs[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        }
        return o;
    }

    private static JsonObject attributes(JsonObject body) {
        JsonElement data = body.get("data");
        if (data != null && data.isJsonObject() && data.getAsJsonObject().has("attributes")) return data.getAsJsonObject().getAsJsonObject("attributes");
        return body;
    }

    /** A request value under its dasherized name, or the snake_case or camelCase form, in the JSON:API attributes or at the top. */
    private static String field(JsonObject body, String dasherized) {
        String snake = dasherized.replace('-', '_');
        StringBuilder camel = new StringBuilder();
        for (String part : dasherized.split("-")) camel.append(camel.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        for (JsonObject o : new JsonObject[]{attributes(body), body}) {
            for (String key : new String[]{dasherized, snake, camel.toString()}) {
                if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsString();
            }
        }
        return null;
    }

    private static String string(JsonObject v, String... names) {
        for (String name : names) if (v.has(name) && !v.get(name).isJsonNull()) return v.get(name).getAsString();
        return null;
    }

    private static Set<String> strings(JsonObject v, String... names) {
        Set<String> set = new LinkedHashSet<>();
        for (String name : names) {
            JsonElement e = v.get(name);
            if (e == null || e.isJsonNull()) continue;
            if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> set.add(x.getAsString()));
            else set.add(e.getAsString());
        }
        return set;
    }

    private static Instant optionalTime(JsonObject v, String name) {
        String value = string(v, name);
        return value == null ? null : time(value, false);
    }

    /** An ISO instant or offset date-time, epoch milliseconds, or a date (its start; with endOfDay the next day's start). */
    private static Instant time(String value, boolean endOfDay) {
        if (value == null) throw new Failure(422, "a time is missing");
        try {
            if (value.matches("\\d{4}-\\d{2}-\\d{2}")) return LocalDate.parse(value).plusDays(endOfDay ? 1 : 0).atStartOfDay().toInstant(ZoneOffset.UTC);
            if (value.matches("-?\\d+")) return Instant.ofEpochMilli(Long.parseLong(value));
            return OffsetDateTime.parse(value).toInstant();
        } catch (RuntimeException e) {
            throw new Failure(422, "not a time: " + value);
        }
    }

    private static Instant seedTime(String value, Instant now) {
        return value.startsWith("+") || value.startsWith("-") ? now.plus(Duration.parse(value)) : Instant.parse(value);
    }

    private static String iso(Instant instant) {
        return instant.truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
    }

    private String randomHex() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
