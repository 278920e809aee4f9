package com.dalronor.smartspaces.domain.internal.bluetooth

/**
 * The repository passes its own map and updates it after each call.
 */
interface BleScanParser {

    /**
     * Converts the [BleScanResult.Success] to a list of [BleScan], taking into account
     * the previously parsed scans in [previousBleScanMap], keyed by device address.
     */
    fun toBleScans(
        bleScanResult: BleScanResult.Success,
        previousBleScanMap: Map<String, BleScan>
    ): List<BleScan>
}
