package analytics;

import logging.LogSink;
import java.util.Map;

/**
 * Where the lock SDK reports events and errors (also imported as tracking.AnalyticsTracker and
 * app.analytics.AnalyticsTracker). The app that builds the SDK hands it in; it may be null.
 */
public interface AnalyticsTracker {
    void trackEvent(String name);

    void track(String name, Map<String, Object> params);

    void trackError(String message, Throwable error);

    void reportWarning(String message, Throwable error);

    void reportError(String message, Throwable error);

    void reportException(String message, Throwable error);

    /** A session whose values are reported together when it stops. */
    LogSink startSession(String name);
}
