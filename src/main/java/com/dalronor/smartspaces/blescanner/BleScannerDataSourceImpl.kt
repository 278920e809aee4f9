/*
 * Exposes the scanner to the domain: results come from AdvancedBleScanner, status from
 * ServicesDetector, and start and stop calls pass to BleScannerController. While results are being
 * collected, it records the clock time of the latest non-empty success, which
 * lastScanResultTimeMillis then reports.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.blescanner.detector.ServicesDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * The scanner as the domain sees it: the shared results (whose arrival times it notes), the
 * services' status and the scan control.
 */
class BleScannerDataSourceImpl(
    private val advancedBleScanner: AdvancedBleScanner,
    private val controller: BleScannerController,
    private val servicesDetector: ServicesDetector,
    private val timeProvider: Time.TimeProvider,
) : BleScannerDataSource {

    /**
     * Volatile because the collecting coroutine writes it while callers on other threads read it;
     * it stays null until a non-empty success arrives.
     */
    @Volatile
    private var lastScanResultTimeMillis: Long? = null

    /**
     * The time is recorded only while something collects this flow; onEach runs once per
     * collector.
     */
    override fun scanResults(): Flow<BleScanResult> = advancedBleScanner.scanResults.onEach {
        // Errors and empty successes leave the recorded time unchanged.
        if (it is BleScanResult.Success && it.scanResults.isNotEmpty()) {
            lastScanResultTimeMillis = timeProvider.clockTime
        }
    }

    override fun status(): Flow<BleServicesStatus> = servicesDetector.state()

    override fun startScanning(bleScannerConfiguration: BleScannerConfiguration) =
        controller.startScanning(bleScannerConfiguration)

    override fun stopScanning() = controller.stopScanning()

    /**
     * Returns null if no device has been heard yet.
     */
    override fun lastScanResultTimeMillis(): Long? = lastScanResultTimeMillis
}
