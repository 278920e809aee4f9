package com.dalronor.smartspaces.domain.internal.bluetooth

import com.dalronor.smartspaces.domain.internal.bluetooth.mapper.BleScanMapper
import com.dalronor.smartspaces.domain.internal.bluetooth.mapper.BlueIdBleScanMapper
import com.dalronor.smartspaces.domain.internal.bluetooth.mapper.GatewayBleScanMapper
import com.dalronor.smartspaces.domain.internal.bluetooth.mapper.TapkeyBleScanMapper

/**
 * Each scan result goes to the first mapper that knows its kind, with the device's previous scan
 * and averager; results no mapper knows are dropped. A result already parsed (the scanner hands on
 * every device in range each time) keeps its scan, so that it is averaged once.
 */
internal class BleScanParserImpl(
    private val mappers: List<BleScanMapper>,
    private val bleCalibration: BleCalibration
) : BleScanParser {

    override fun toBleScans(
        bleScanResult: BleScanResult.Success,
        previousBleScanMap: Map<String, BleScan>
    ): List<BleScan> = bleScanResult.scanResults.mapNotNull { scanResult ->
        val previous = previousBleScanMap[scanResult.device.address]
        if (previous?.currentScanResult == scanResult) return@mapNotNull previous
        mappers.firstNotNullOfOrNull {
            it.map(scanResult, previous?.currentScanResult, bleCalibration, previous?.signalAverager)
        }
    }

    companion object {
        val BLE_SCAN_MAPPER_LIST: List<BleScanMapper> = listOf(GatewayBleScanMapper, TapkeyBleScanMapper, BlueIdBleScanMapper)
    }
}
