/*
 * Callback that receives collected AndroidSdkMetrics.
 */
package net.solmedex;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

public interface MetricsReporter {
    void reportMetrics(AndroidSdkMetrics metrics);
}
