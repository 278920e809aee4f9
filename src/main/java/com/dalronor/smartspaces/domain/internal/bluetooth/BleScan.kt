/*
 * Carries a device's newest advertisement with the one before it and the averager that smooths its
 * RSSI; the three kinds share every field, and BlueId also holds a name.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * One parsed advertisement of a known device kind, with its averager carried on to the next scan.
 */
sealed class BleScan {
    /**
     * The parser hands this averager back to the mapper on the device's next result, so the
     * average runs across scans.
     */
    abstract val signalAverager: SignalAverager
    abstract val currentScanResult: ScanResult
    /**
     * Null when the device had no earlier scan.
     */
    abstract val previousScanResult: ScanResult?
    abstract val averageDistance: Float
    /**
     * The averaged RSSI; FindFirstBleScanUseCase keeps the match where it is highest.
     */
    abstract val signalAverage: Float

    data class Gateway(
        override val signalAverager: SignalAverager,
        override val currentScanResult: ScanResult,
        override val previousScanResult: ScanResult?,
        override val averageDistance: Float,
        override val signalAverage: Float
    ) : BleScan()

    data class Tapkey(
        override val signalAverager: SignalAverager,
        override val currentScanResult: ScanResult,
        override val previousScanResult: ScanResult?,
        override val averageDistance: Float,
        override val signalAverage: Float
    ) : BleScan()

    data class BlueId(
        override val signalAverager: SignalAverager,
        override val currentScanResult: ScanResult,
        override val previousScanResult: ScanResult?,
        override val averageDistance: Float,
        override val signalAverage: Float,
        val name: String
    ) : BleScan()
}
