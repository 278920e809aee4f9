package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.Flow

/**
 * The scanner as the domain sees it; the blescanner package implements it.
 */
interface BleScannerDataSource {
    fun scanResults(): Flow<BleScanResult>

    fun status(): Flow<BleServicesStatus>

    fun startScanning(bleScannerConfiguration: BleScannerConfiguration)

    fun stopScanning()

    /**
     * Epoch millis of the last scan result, null before the first one.
     */
    fun lastScanResultTimeMillis(): Long?
}
