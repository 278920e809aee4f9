/*
 * Wraps a RestClient or ConnectionFactory so that a RequestModifier is applied to each request
 * before it is passed on, and builds modifiers that add headers. The anonymous wrappers wrap
 * themselves again in withOptions and withRequestContext. As a result, the modifier added last
 * runs first. clientInfoHeaders and headers both go through fromFunction, which rebuilds the
 * request with the extra headers.
 */
package net.dalsalix.mc.rest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.dalsalix.mc.model.ClientInfo;

import net.elvilio.ConnectionFactory;
import net.elvilio.WebSocket;
import functions.Function;
import tasks.CancellationToken;
import tasks.Task2;

public class RequestUtils {

    public static RestClient withLogging(RestClient client) {
        return new LoggingRequestHandler(client);
    }

    public static RestClient decorateHandler(RestClient client, RequestModifier requestDecorator) {
        // A null modifier returns the client itself, without a wrapper.
        if (requestDecorator == null) {
            return client;
        }

        return new RestClient() {
            @Override
            public RestClient withOptions(RequestModifier options) {
                return RequestUtils.decorateHandler(this, options);
            }

            @Override
            public Task2<HttpResponse> executeAsync(RestRequest request, CancellationToken ct) {
                // Example: decorateHandler(c, A).withOptions(B) applies B, then A, then calls c.
                request = requestDecorator.decorate(request);
                return client.executeAsync(request, ct);
            }
        };

    }

    public static ConnectionFactory decorateClient(ConnectionFactory connectionFactory, RequestModifier requestModifier) {
        if (requestModifier == null) {
            return connectionFactory;
        }

        return new ConnectionFactory() {
            @Override
            public ConnectionFactory withRequestContext(RequestModifier c) {
                return decorateClient(this, c);
            }

            @Override
            public WebSocket createConnection(RestRequest request, WebSocket.Listener listener, Integer connectTimeout) {
                request = requestModifier.decorate(request);
                return connectionFactory.createConnection(request, listener, connectTimeout);
            }
        };
    }

    public static RequestModifier clientInfoHeaders(String appName, String appVersionName, String platformName, int versionCode, String deviceName) {

        ClientInfo clientInfo = new ClientInfo(appName, appVersionName, platformName, versionCode, deviceName);

        String clientInfoHeaderValue = GsonUtils.toJson2(clientInfo);
        // Line breaks and tabs are stripped because a header value must stay on one line; spaces
        // are kept.
        clientInfoHeaderValue = clientInfoHeaderValue.replaceAll("[\n\r\t]", "");

        // The default locale is read once, when the modifier is built, not on each request.
        return headers(Arrays.asList(
                new RequestHeader("x-tapkey-client", clientInfoHeaderValue),
                new RequestHeader("Accept-Language", languageTag(Locale.getDefault()))
        ));
    }

    private static String languageTag(Locale locale) {
        String locStr = null;

        if (locale != null) {

            String language = locale.getLanguage();
            String country = locale.getCountry();

            // Example: a locale with language "en" and country "US" gives "en-US"; "de" with no
            // country gives "de". A null locale gives null.
            if (country == null || "".equals(locale.getCountry())) {
                locStr = language;
            }
            else {
                locStr = language + "-" + country;
            }
        }

        return locStr;
    }

    public static RequestModifier headers(List<RequestHeader> headers) {
        // Every request gets the same list, whatever the request is.
        return fromFunction(r -> headers);
    }

    public static RequestModifier fromFunction(Function<RestRequest, List<RequestHeader>, RuntimeException> headersFunction) {

        if (headersFunction == null) {
            throw new IllegalArgumentException();
        }

        return (restRequest) -> {
            List<RequestHeader> headers = headersFunction.invoke(restRequest);
            // A null list returns the request as it is, without rebuilding it.
            if (headers == null) {
                return restRequest;
            }

            // The headers are added to a builder seeded from the request, and a new request is
            // built from it.
            RestRequest.Builder b = RestRequest.Builder.from(restRequest);
            b.addHeaders(headers);
            return b.build();
        };
    }
}
