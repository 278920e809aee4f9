/*
 * Sends real HTTP requests through the REST client stack to a JDK HttpServer and checks both what
 * the server received and how the reply comes back. setUp records each request's method, URI,
 * selected headers and body in seen. The server answers with the current status and reply fields,
 * which a test changes before the call they should answer. The client joins a plain RestClient
 * chain with a decorator that sets a token built from the user id.
 */
package net.dalsalix.mc.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tasks.TaskRulesTest.await;
import static tasks.TaskRulesTest.failure;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zallevo.mobile.error.TkException;

import app.accounts.RequestDecorator;
import app.accounts.RestClientImpl;
import config.ClientConfig;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.dalsalix.mc.model.InternalUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tasks.CancellationTokens;

/**
 * A REST call of the lock SDK as the SDK joins its parts: RestClientImpl over DefaultRestClient,
 * the logging and client-info decorators and HttpUrlConnectionExecutor, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestClientTest {

    private HttpServer server;
    /**
     * Filled by the server's handler on its own thread. Each request overwrites the previous
     * entries, so assertions see only the last request.
     */
    private final Map<String, String> seen = new HashMap<>();
    /**
     * Read by the handler on every request, so changing status or reply affects only calls made
     * afterwards.
     */
    private int status = 200;
    private String reply = "{\"id\":\"u1\",\"mobileId\":\"m7\"}";
    private RestClientImpl client;
    private ApiEndpoints endpoints;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the endpoints' base URL reads it back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("uri", exchange.getRequestURI().toString());
            for (String h : new String[]{"Accept", "Accept-Charset", "Content-Type", "Authorization", "x-tapkey-client", "Accept-Language"}) {
                seen.put(h, exchange.getRequestHeaders().getFirst(h));
            }
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which the empty 401 and 204
            // replies need; 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();

        RestClient http = RequestUtils.withLogging(new ExecutorRestClient(new HttpUrlConnectionExecutor(null)))
                .withOptions(RequestUtils.clientInfoHeaders("app", "1.0", "Android", 3, "phone"));
        // The auth decoration the SDK's authentication manager hands in: the user's token.
        RequestDecorator auth = new RequestDecorator() {
            @Override
            public RequestModifier createCallContext(String id) {
                // Each call context copies the request and adds a token made from the user id, so
                // user u1 arrives as "Bearer token-of-u1".
                return r -> RestRequest.Builder.from(r).setAuthToken("token-of-" + id).build();
            }

            @Override
            public RestClient decorate(RestClient c, String id) {
                return c.withOptions(createCallContext(id));
            }
        };
        client = new RestClientImpl(new DefaultRestClient(), http, auth);
        // The assertions expect the tenant t1 to reach the server as the t query parameter of
        // every URL.
        endpoints = new ApiEndpoints(new ClientConfig("http://127.0.0.1:" + server.getAddress().getPort() + "/", "t1"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestLeavesWithMethodUrlHeadersAndGsonBodyAndTheReplyIsParsed() {
        Map<String, Object> body = new HashMap<>();
        // A byte array value; the body assertion expects it as the Base64 string AQID rather than
        // a JSON array of numbers.
        body.put("cloudMessagingToken", new byte[]{1, 2, 3});
        InternalUser user = await(client.requestClass("u1", endpoints.userMobilesUrl("u1"), RestRequest.HttpMethod.PUT,
                body, InternalUser.class, CancellationTokens.NONE)).get();

        assertEquals("u1", user.getId());
        assertEquals("m7", user.getMobileId());
        assertEquals("PUT", seen.get("method"));
        assertEquals("/api/v1/Users/u1/Mobiles?t=t1", seen.get("uri"));
        assertEquals("Bearer token-of-u1", seen.get("Authorization"));
        assertEquals("application/json", seen.get("Accept"));
        assertEquals("utf-8", seen.get("Accept-Charset"));
        assertTrue(seen.get("Content-Type").startsWith("application/json"));
        // The client-info header carries JSON built from the values passed to clientInfoHeaders in
        // setUp, such as appName "app" and versionCode 3.
        JsonObject clientInfo = JsonParser.parseString(seen.get("x-tapkey-client")).getAsJsonObject();
        assertEquals("app", clientInfo.get("appName").getAsString());
        assertEquals(3, clientInfo.get("versionCode").getAsInt());
        assertEquals("{\"cloudMessagingToken\":\"AQID\"}", seen.get("body"));
    }

    @Test
    public void errorStatusesBecomeTkExceptionsWithTheServersOrTheHandlersCode() {
        // A 404 with a JSON error body: the TkException takes its code from the server's errorCode
        // field.
        status = 404;
        reply = "{\"errorCode\":\"Grant.NotFound\",\"errorMessage\":\"no grant\"}";
        Exception e = failure(client.requestClass("u1", endpoints.configUrl(), RestRequest.HttpMethod.GET, null, Object.class, CancellationTokens.NONE));
        assertEquals("Grant.NotFound", ((TkException) e).getErrorCode());
        assertEquals("GET", seen.get("method"));
        assertEquals("/api/v1/Config?t=t1", seen.get("uri"));

        status = 401;
        // A 401 with no body gives no server code, so the code comes from the handler instead.
        reply = "";
        e = failure(client.requestClass("u1", endpoints.configUrl(), RestRequest.HttpMethod.GET, null, Object.class, CancellationTokens.NONE));
        assertEquals("RestHandler.Unauthorized", ((TkException) e).getErrorCode());

        // reply is still empty from the 401 step, so the 204 carries no body and the call succeeds
        // with a null value.
        status = 204;
        assertEquals(null, await(client.requestClass("u1", endpoints.configUrl(), RestRequest.HttpMethod.DELETE, null, Object.class, CancellationTokens.NONE)).get());
    }
}
