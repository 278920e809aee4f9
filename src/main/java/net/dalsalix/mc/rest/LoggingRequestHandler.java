/*
 * Wraps another RestClient and writes a debug log line when each request starts and another when
 * it finishes, with the status code or exception message and the elapsed milliseconds. The start
 * time is taken before delegating. Completion is logged in a mapResult continuation that passes
 * the response through unchanged or rethrows the failure.
 */
package net.dalsalix.mc.rest;

import app.log.LogFacade;

import tasks.CancellationToken;
import tasks.Task2;
import tasks.Outcome;

@SuppressWarnings("CodeBlock2Expr")
public class LoggingRequestHandler implements RestClient {

    private final String tag = LoggingRequestHandler.class.getSimpleName();

    private final RestClient delegate;

    public LoggingRequestHandler(RestClient delegate) {
        this.delegate = delegate;
    }

    private HttpResponse logCompletion(long start, RestRequest request, Outcome<? extends HttpResponse> tr) {

        try {
            // get throws for a failed outcome; the catch logs the failure and rethrows it, so the
            // caller sees the same exception.
            HttpResponse result = tr.get();
            long duration = System.currentTimeMillis() - start;
            LogFacade.debug(tag, "Request " + request.getHttpMethod() + " '" + request.getUrl() +
                    "' completed with code " + result.getStatusCode() + " after " + duration + "ms.");
            return result;
        }
        catch (Exception e) {
            long duration = System.currentTimeMillis() - start;
            LogFacade.debug(tag, "Request " + request.getHttpMethod() + " '" + request.getUrl() +
                    "' completed with exception '" + e.getMessage() + "' after " + duration + "ms.");
            throw e;
        }
    }

    @Override
    public RestClient withOptions(RequestModifier o) {
        // The modifier wraps this handler, so the URL that gets logged is the one after the
        // modifier has run.
        return RequestUtils.decorateHandler(this, o);
    }

    @Override
    public Task2<HttpResponse> executeAsync(RestRequest request, CancellationToken ct) {

        long start = System.currentTimeMillis();

        LogFacade.debug(tag, "Request " + request.getHttpMethod() + " '" + request.getUrl() + "' started.");

        return delegate.executeAsync(request, ct).mapResult((tr) -> {
            return logCompletion(start, request, tr);
        });
    }
}
