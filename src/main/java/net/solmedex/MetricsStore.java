/*
 * Builds the JSON health report sent at sync from the device id in settings, the SDK version, OS
 * details and the events collected in the metrics object, and can empty those collected metrics.
 */
package net.solmedex;

import net.solmedex.sdk.api.SdkInfo;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The health data uploaded at each sync: this device's identity and the collected metrics.
 */
public class MetricsStore {
    private final AndroidSdkMetrics metrics;
    private final SettingsStore settings;

    public MetricsStore(AndroidSdkMetrics metrics, SettingsStore settings) {
        this.metrics = metrics;
        this.settings = settings;
    }

    public JSONObject getAllMetrics() throws JSONException {
        // Values are read at call time; org.json drops a key whose value is null, so an unset
        // DEVICE_ID leaves deviceId out.
        return new JSONObject()
                .put("deviceId", settings.get("DEVICE_ID"))
                .put("sdkVersion", SdkInfo.VERSION)
                .put("os", SdkProperty.OS_INFO_RELEASE.get())
                .put("model", SdkProperty.OS_INFO_MODEL.get())
                .put("events", metrics.getEvents());
    }

    public void clear() {
        // Only the collected metrics are emptied; settings stay as they are.
        metrics.clear();
    }
}
