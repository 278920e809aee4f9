/*
 * Stand-in for the second lock SDK's servers (net.solmedex), on this machine: the trust center
 * (device registration, OAuth tokens, tickets, health data, revocations) and the access-control
 * API (token exchange, this device, the locks, invitations). Tests start it in-process on a free
 * port and point the SDK at http://localhost:<port>.
 */
package com.dalronor.stubs.solmedex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrustCenterStandIn {
    /** A secured object with the commands the trust center issues tickets for, and their window. */
    public static class SecuredObject {
        public final String id;
        public final String localName;
        public final String serviceUuid;
        public final String[] commands;
        public long validFrom = System.currentTimeMillis() - 3600_000L;
        public long validTo = System.currentTimeMillis() + 86400_000L;

        public SecuredObject(String id, String localName, String serviceUuid, String... commands) {
            this.id = id;
            this.localName = localName;
            this.serviceUuid = serviceUuid;
            this.commands = commands;
        }
    }

    private final HttpServer server;
    private final Map<String, String> apiKeys = new HashMap<>();
    private final Map<String, String> invitations = new HashMap<>();
    private final List<SecuredObject> securedObjects = new ArrayList<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** token -> "deviceId scope" */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public TrustCenterStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addApiKey(String apiKey) {
        apiKeys.put(apiKey, apiKey);
    }

    /** An invitation code that the access-control API redeems for this API key. */
    public void addInvitation(String code, String apiKey) {
        invitations.put(code, apiKey);
    }

    public SecuredObject add(SecuredObject securedObject) {
        securedObjects.add(securedObject);
        return securedObject;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (method.equals("POST") && path.equals("/mobiledevices")) {
                String apiKey = new JSONObject(body).optString("apiKey");
                if (!apiKeys.containsKey(apiKey)) {
                    send(exchange, 401, "{}");
                    return;
                }
                String id = UUID.randomUUID().toString();
                String secret = UUID.randomUUID().toString();
                secrets.put(id, secret);
                send(exchange, 200, new JSONObject().put("id", id).put("secret", secret).toString());
            } else if (method.equals("POST") && path.equals("/oauth/token")) {
                String deviceId = basicDevice(exchange);
                if (deviceId == null) {
                    send(exchange, 401, "{}");
                    return;
                }
                // The form's grant_type is never read, so any POST with valid Basic credentials
                // gets a token for whatever scope it names, while an OAuth 2.0 token endpoint
                // requires grant_type and rejects unknown ones.
                send(exchange, 200, issue(deviceId, form(body).get("scope")));
            } else if (method.equals("GET") && path.equals("/tickets/v5")) {
                String deviceId = bearer(exchange, "sync");
                if (deviceId == null) {
                    send(exchange, 401, "[]");
                    return;
                }
                send(exchange, 200, tickets(deviceId).toString());
            } else if (method.equals("POST") && (path.equals("/mobiledevices/health")
                    || path.startsWith("/tickets/mobiledevice/"))) {
                send(exchange, bearer(exchange, "sync") != null ? 200 : 401, "");
            } else if (method.equals("POST") && path.equals("/oauth2/token")) {
                String identity = tokens.get(form(body).get("token"));
                if (identity == null || !identity.endsWith(" identity")) {
                    send(exchange, 401, "{}");
                    return;
                }
                send(exchange, 200, issue(identity.split(" ")[0], "access"));
            } else if (method.equals("GET") && path.equals("/v1/devices/me")) {
                String deviceId = bearer(exchange, "access");
                if (deviceId == null) {
                    send(exchange, 401, "{}");
                    return;
                }
                send(exchange, 200, new JSONObject().put("externalId", deviceId).put("name", "mobile").toString());
            } else if (method.equals("GET") && path.equals("/v1/locks")) {
                if (bearer(exchange, "access") == null) {
                    send(exchange, 401, "{}");
                    return;
                }
                JSONArray locks = new JSONArray();
                for (SecuredObject so : securedObjects) {
                    locks.put(new JSONObject().put("id", so.id).put("cylinderId", so.id).put("name", so.localName));
                }
                send(exchange, 200, new JSONObject().put("totalCount", locks.length()).put("locks", locks).toString());
            } else if (method.equals("POST") && path.equals("/v1/invitations")) {
                String apiKey = invitations.get(new JSONObject(body).optString("code"));
                if (apiKey == null) {
                    send(exchange, 404, "{}");
                    return;
                }
                send(exchange, 200, new JSONObject().put("apiKey", apiKey).put("trustCenter", url()).toString());
            } else {
                send(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            send(exchange, 400, "{}");
        }
    }

    private JSONArray tickets(String deviceId) throws JSONException {
        JSONArray tickets = new JSONArray();
        for (SecuredObject so : securedObjects) {
            for (String command : so.commands) {
                JSONObject grant = new JSONObject().put("securedObjectId", so.id).put("command", command)
                        .put("validFrom", so.validFrom).put("validTo", so.validTo).put("device", deviceId);
                tickets.put(new JSONObject()
                        .put("id", so.id + ":" + command)
                        .put("securedObjectId", so.id)
                        .put("name", so.id)
                        .put("localName", so.localName)
                        .put("serviceUuid", so.serviceUuid)
                        .put("command", command)
                        .put("channels", new JSONArray().put("btlespp"))
                        .put("validFrom", so.validFrom)
                        .put("validTo", so.validTo)
                        .put("token", Base64.getEncoder().encodeToString(
                                grant.toString().getBytes(StandardCharsets.UTF_8))));
            }
        }
        return tickets;
    }

    private String issue(String deviceId, String scope) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, deviceId + " " + scope);
        // Tokens stay valid for the server's whole life: expires_in says 3600 seconds, but bearer
        // never checks a token's age, so a client never sees one expire.
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 3600).toString();
    }

    private String basicDevice(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        String deviceId = credentials[0].startsWith("MD_") ? credentials[0].substring(3) : null;
        return deviceId != null && credentials.length == 2 && credentials[1].equals(secrets.get(deviceId)) ? deviceId : null;
    }

    private String bearer(HttpExchange exchange, String scope) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String grant = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        return grant != null && grant.endsWith(" " + scope) ? grant.split(" ")[0] : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // Only values are percent-decoded and names are kept as sent, although form
                // encoding escapes both.
                values.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
