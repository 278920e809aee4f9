/*
 * Runs one RestRequest synchronously over HttpURLConnection and returns the status code together
 * with the whole body. execute opens the connection, applies the optional SSL context, and copies
 * the method and headers from the request. It then sets timeouts and registers a cancellation
 * callback that disconnects the connection, so blocked I/O fails. After it writes the body and
 * reads the response or error stream, the finally block drops the registration and closes the
 * stream and connection. Checked exceptions escape undeclared through SneakyThrows.
 */
package net.dalsalix.mc.rest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;
import tasks.CancellationRegistration;
import tasks.CancellationToken;

public class HttpUrlConnectionExecutor implements RestExecutor {

    private final SSLContext sslContext;

    public HttpUrlConnectionExecutor(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    private static void disconnectQuietly(HttpURLConnection connection) {
        try {
            connection.disconnect();
        } catch (RuntimeException e) {
            // Intentionally ignore this exception
        }
    }

    private static String toHttpMethod(RestRequest.HttpMethod method) {
        switch (method) {
            case POST:
                return "POST";
            case PUT:
                return "PUT";
            case DELETE:
                return "DELETE";
            case PATCH:
                return "PATCH";
            default:
                // GET and any method not listed above map to "GET".
                return "GET";
        }
    }

    @Override
    @SneakyThrows
    public HttpResponse execute(RestRequest request, final CancellationToken ct) {

        URL url = new URL(request.getUrl());

        InputStream inputStream = null;

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        if ((conn instanceof HttpsURLConnection) || !"http".equals(url.getProtocol())) {
            // Every protocol other than plain http is treated as an HTTPS connection
            HttpsURLConnection https = (HttpsURLConnection) conn;
            // With no SSL context, the connection keeps the platform's default socket factory.
            if (sslContext != null) {
                https.setSSLSocketFactory(sslContext.getSocketFactory());
            }
        }

        String accept = request.getAccept();
        String acceptCharset = request.getAcceptCharset();
        String authHeader = null;
        byte[] body = request.getBody();
        String contentType = request.getContentType();

        authHeader = request.getAuthToken();

        String method = toHttpMethod(request.getHttpMethod());
        conn.setRequestMethod(method);

        if (accept != null) {
            conn.setRequestProperty("Accept", accept);
        }

        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType);
        }

        if (acceptCharset != null) {
            conn.setRequestProperty("Accept-Charset", acceptCharset);
        }

        if (authHeader != null) {
            // The auth token is sent as a bearer token.
            conn.setRequestProperty("Authorization", "Bearer " + authHeader);
        }

        // These headers are set last, and setRequestProperty overwrites, so a header of the same
        // name here replaces Accept, Content-Type or Authorization set above.
        if (request.getHeaders() != null) {
            for (RequestHeader h : request.getHeaders()) {
                conn.setRequestProperty(h.getName(), h.getValue());
            }
        }

        // Connect times out after 3 s and each read after 30 s. Redirects are not followed, so a
        // 3xx status reaches the caller as is.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(false);

        // Checked before registering, so an already cancelled token fails before any bytes are
        // sent.
        ct.throwIfCancellationRequested();

        final HttpURLConnection connFinal = conn;
        // Disconnecting from the cancellation callback makes a blocked write or read throw
        // IOException, which the catch below turns into a cancellation.
        final CancellationRegistration ctRegistration = ct.register(() -> disconnectQuietly(connFinal), false);

        int responseStatusCode;
        ByteArrayOutputStream outputStream;

        try {

            if (body != null) {
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            }


            responseStatusCode = conn.getResponseCode();

            // getInputStream throws for error statuses such as 404, so the error stream is used to
            // still capture the response body.
            try {
                inputStream = conn.getInputStream();
            }
            catch (IOException e) {
                inputStream = conn.getErrorStream();
            }

            // The error stream can be null when the response has no body; the finally block still
            // runs on this return.
            if (inputStream == null) {
                return new HttpResponse(responseStatusCode, null);
            }

            int bufferSize = 1024 * 16;
            byte[] buffer = new byte[bufferSize];
            outputStream = new ByteArrayOutputStream();

            // Copies the body in 16 KB chunks until read returns -1.
            while (true) {
                int readCount = inputStream.read(buffer, 0, buffer.length);
                if (readCount == -1) {
                    break;
                }

                outputStream.write(buffer, 0, readCount);
            }

        } catch (IOException e) {

            // If the IOException came from a cancellation disconnect, this reports the
            // cancellation instead; otherwise the I/O error is rethrown.
            ct.throwIfCancellationRequested();
            throw e;

        } finally {

            // Closed first, so a late cancellation no longer calls disconnect while cleanup runs.
            ctRegistration.close();

            if (inputStream != null) {
                inputStream.close();
            }

            try {
                conn.disconnect();
            } catch (Exception e2) {
                // Ignore
            }
        }

        outputStream.flush();
        return new HttpResponse(responseStatusCode, outputStream.toByteArray());
    }
}
