/*
 * Builds the scan filters from the service ids and sets up the default scan.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * What a scan looks for (one filter per device kind) and how it scans.
 */
data class BleScannerConfiguration(
    val scanFilters: List<ScanFilter>,
    val scanSettings: ScanSettings
) {
    companion object {
        /**
         * Bits cleared in the mask may take any value; with a null mask the whole UUID must match.
         */
        fun createScanFilter(bleServiceId: BleServiceId): ScanFilter =
            ScanFilter.Builder().setServiceUuid(bleServiceId.uuid, bleServiceId.uuidMask).build()

        /**
         * One filter per BleServiceId, so a result of any kind passes; low latency with report
         * delay 0 and no hardware batching delivers each result at once.
         */
        fun default() = BleScannerConfiguration(
            scanFilters = BleServiceId.values().map { createScanFilter(it) },
            scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .setUseHardwareBatchingIfSupported(false)
                .build()
        )
    }
}
