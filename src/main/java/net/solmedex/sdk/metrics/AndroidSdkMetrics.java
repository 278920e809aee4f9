/*
 * Appends timestamped JSON entries to one shared array as SDK code calls its event methods;
 * readers get a copy, and clear starts a fresh array. Every event method goes through the one
 * synchronized record method, so entries from different threads keep the order in which they took
 * the lock.
 */
package net.solmedex.sdk.metrics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the events of command executions and connection attempts, and the SDK's messages,
 * until the next health upload clears them.
 */
public class AndroidSdkMetrics {
    private JSONArray events = new JSONArray();

    private synchronized void record(String event, Object value) {
        try {
            // Each entry holds the event name and wall-clock milliseconds; value is added only
            // when non-null, so plain events carry just these two keys.
            JSONObject entry = new JSONObject().put("event", event).put("time", System.currentTimeMillis());
            if (value != null) {
                entry.put("value", value);
            }
            events.put(entry);
        } catch (JSONException e) {
            // a metric that cannot be recorded is dropped
        }
    }

    public void addMessage(String message) {
        record("message", message);
    }

    public void addMessage(String message, Throwable t) {
        // The throwable is folded in through its toString, giving for example "scan failed:
        // java.io.IOException: timeout".
        record("message", message + ": " + t);
    }

    public void startExecution() {
        record("startExecution", null);
    }

    public void finishedExecution() {
        record("finishedExecution", null);
    }

    public void startConnectionAttempt() {
        record("startConnectionAttempt", null);
    }

    public void gattConnected() {
        record("gattConnected", null);
    }

    public void servicesDiscovered() {
        record("servicesDiscovered", null);
    }

    public void connectionEstablished() {
        record("connectionEstablished", null);
    }

    public void connectionClosed() {
        record("connectionClosed", null);
    }

    public void deviceFound() {
        record("deviceFound", null);
    }

    public void setConnectedByCache(boolean byCache) {
        record("connectedByCache", byCache);
    }

    public void setScanDuration(long millis) {
        record("scanDuration", millis);
    }

    public synchronized JSONArray getEvents() throws JSONException {
        // Round-trips through the JSON text, so callers get a detached copy that later records do
        // not change.
        return new JSONArray(events.toString());
    }

    public synchronized void clear() {
        events = new JSONArray();
    }
}
