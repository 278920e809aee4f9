package com.dalronor.smartspaces.blescanner

import android.os.Build
import com.dalronor.libs.time.Time
import com.dalronor.util.provider.BuildVersionProvider

/**
 * From Android 7 on, an app that starts more than [MAX_STARTS] scans within [WINDOW_MILLIS] gets no
 * results at all; the starts are counted here and a start over the limit waits for the oldest one
 * to leave the window.
 */
class ScannerRestrictionImpl(
    private val timeProvider: Time.TimeProvider,
    private val buildVersionProvider: BuildVersionProvider,
) : ScannerRestriction {

    private val starts = ArrayDeque<Long>()

    @Synchronized
    override fun requestScanStart(): ScannerRestrictionResult {
        if (!buildVersionProvider.supportsSdkVersion(Build.VERSION_CODES.N)) {
            return ScannerRestrictionResult(allowedToScan = true)
        }
        val now = timeProvider.elapsedTime
        while (starts.isNotEmpty() && now - starts.first() >= WINDOW_MILLIS) {
            starts.removeFirst()
        }
        if (starts.size >= MAX_STARTS) {
            return ScannerRestrictionResult(allowedToScan = false, waitingTimeInMillis = starts.first() + WINDOW_MILLIS - now)
        }
        starts.addLast(now)
        return ScannerRestrictionResult(allowedToScan = true)
    }

    companion object {
        const val MAX_STARTS = 5
        const val WINDOW_MILLIS = 30_000L
    }
}
