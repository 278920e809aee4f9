/*
 * Stand-in for the lock SDK's trust service REST API under /api/v1 (the WebSocket relay is
 * WebSocketRelayStub): a JDK HttpServer on 127.0.0.1 that answers the calls the SDK makes. Users
 * log in with their access token (Bearer), register a mobile, and fetch the keys of the locks they
 * were granted: a grant makes an AES key with its key reference and leaves a RenewKey notification
 * for the user's mobiles. A lock accepts the key only once it was given the key (BleLockStub.install).
 */
package com.dalronor.stubs.trustservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrustServiceStub {

    /** A key issued for one user and lock: the AES key and its 18-byte reference. */
    public static class Key {
        public final String id;
        public final String grantId;
        public final String lockId;
        public final byte[] secret;
        public final byte[] keyRef;

        Key(String id, String grantId, String lockId, byte[] secret, byte[] keyRef) {
            this.id = id;
            this.grantId = grantId;
            this.lockId = lockId;
            this.secret = secret;
            this.keyRef = keyRef;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> usersByToken = new HashMap<>();
    private final Map<String, String> mobileOfUser = new HashMap<>();
    private final Map<String, List<Key>> keysOfUser = new HashMap<>();
    private final Map<String, List<JsonObject>> notificationsOfUser = new HashMap<>();
    /** "METHOD path" of every call, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1;

    private TrustServiceStub(HttpServer server) {
        this.server = server;
    }

    public static TrustServiceStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TrustServiceStub stub = new TrustServiceStub(server);
        server.createContext("/api/v1/", stub::handle);
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String accessToken, String userId) {
        usersByToken.put(accessToken, userId);
    }

    public synchronized String mobileOf(String userId) {
        return mobileOfUser.get(userId);
    }

    /** Grants the user the lock (its id in standard Base64): a new key and a RenewKey notification. */
    public synchronized Key grant(String userId, String lockId) {
        byte[] secret = new byte[16];
        RANDOM.nextBytes(secret);
        // root key header, target key header (each a 2-byte little-endian length, no header, a
        // 4-byte serial), payload header, 4-byte salt
        byte[] keyRef = new byte[18];
        RANDOM.nextBytes(keyRef);
        for (int i : new int[]{0, 1, 6, 7, 12, 13}) {
            keyRef[i] = 0;
        }
        Key key = new Key("key-" + nextId++, "grant-" + nextId++, lockId, secret, keyRef);
        keysOfUser.computeIfAbsent(userId, u -> new ArrayList<>()).add(key);
        JsonObject notification = new JsonObject();
        notification.addProperty("id", "n-" + nextId++);
        notification.addProperty("notificationType", "RenewKey");
        notification.addProperty("lockId", lockId);
        notificationsOfUser.computeIfAbsent(userId, u -> new ArrayList<>()).add(notification);
        return key;
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().substring("/api/v1/".length());
        calls.add(method + " " + path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String userId = auth != null && auth.startsWith("Bearer ") ? usersByToken.get(auth.substring(7)) : null;
        Matcher m;
        if (path.equals("Config")) {
            JsonObject config = new JsonObject();
            config.addProperty("now", iso(new Date()));
            reply(exchange, 200, config);
            return;
        }
        if (userId == null) {
            reply(exchange, 401, null);
        } else if (method.equals("POST") && path.equals("Auth/Auth/UserInfo")) {
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("identifier", userId);
            reply(exchange, 200, user);
        } else if (method.equals("PUT") && (m = match("Users/([^/]+)/Mobiles(/[^/]+)?", path)) != null && m.group(1).equals(userId)) {
            JsonObject mobile = gson.fromJson(body, JsonObject.class);
            String mobileId = m.group(2) != null ? m.group(2).substring(1) : "mobile-" + nextId++;
            mobile.addProperty("id", mobileId);
            mobileOfUser.put(userId, mobileId);
            reply(exchange, 200, mobile);
        } else if (method.equals("DELETE") && (m = match("Users/([^/]+)/Mobiles/([^/]+)", path)) != null
                && m.group(2).equals(mobileOfUser.get(userId))) {
            mobileOfUser.remove(userId);
            reply(exchange, 204, null);
        } else if ((m = match("Mobiles/([^/]+)/.*", path)) != null && !m.group(1).equals(mobileOfUser.get(userId))) {
            reply(exchange, 403, null);
        } else if (method.equals("GET") && path.matches("Mobiles/[^/]+/Notifications")) {
            reply(exchange, 200, notificationsOfUser.getOrDefault(userId, Collections.emptyList()));
        } else if (method.equals("DELETE") && (m = match("Mobiles/[^/]+/Notifications/([^/]+)", path)) != null) {
            String id = m.group(1);
            notificationsOfUser.getOrDefault(userId, new ArrayList<>()).removeIf(n -> n.get("id").getAsString().equals(id));
            reply(exchange, 204, null);
        } else if (method.equals("POST") && path.matches("Mobiles/[^/]+/Keys/%24/Request")) {
            String lockId = gson.fromJson(body, JsonObject.class).get("physicalLockId").getAsString();
            Key key = null;
            for (Key k : keysOfUser.getOrDefault(userId, Collections.emptyList())) {
                if (k.lockId.equals(lockId)) {
                    key = k;
                }
            }
            reply(exchange, key == null ? 204 : 200, key == null ? null : artifacts(key));
        } else if (method.equals("GET") && (m = match("Users/[^/]+/UserGrants/([^/]+)", path)) != null) {
            JsonObject grant = new JsonObject();
            grant.addProperty("id", m.group(1));
            grant.addProperty("validFrom", iso(new Date(0)));
            reply(exchange, 200, grant);
        } else if (method.equals("GET") && path.matches("Mobiles/[^/]+/Locks/[^/]+/PushPackages")) {
            reply(exchange, 200, Collections.emptyList());
        } else if (method.equals("PUT") && path.equals("Direct/Ttcp")) {
            reply(exchange, 204, null);
        } else {
            reply(exchange, 404, null);
        }
    }

    private JsonObject artifacts(Key key) {
        JsonObject symmetricKey = new JsonObject();
        symmetricKey.addProperty("key", Base64.getEncoder().encodeToString(key.secret));
        symmetricKey.addProperty("keyRef", Base64.getEncoder().encodeToString(key.keyRef));
        symmetricKey.addProperty("cipherAlgorithm", "AES");
        symmetricKey.addProperty("hashAlgorithm", "SHA256");
        JsonObject artifacts = new JsonObject();
        artifacts.addProperty("id", key.id);
        artifacts.addProperty("grantId", key.grantId);
        artifacts.addProperty("lockId", key.lockId);
        artifacts.add("key", symmetricKey);
        artifacts.addProperty("validBefore", iso(new Date(System.currentTimeMillis() + 86400000L)));
        artifacts.addProperty("now", iso(new Date()));
        return artifacts;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] out = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
