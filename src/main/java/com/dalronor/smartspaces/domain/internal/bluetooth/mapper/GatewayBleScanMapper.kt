/*
 * Recognises gateway advertisements by the Gateway service filter and turns them into
 * BleScan.Gateway with an updated RSSI average.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth.mapper

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager

import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * The gateways that the units open over GATT, as the Tapkey mapper does for its locks.
 */
object GatewayBleScanMapper : BleScanMapper {
    /**
     * The same filter the scanner is configured with.
     */
    private val scanFilter = BleScannerConfiguration.createScanFilter(BleServiceId.Gateway)

    override fun map(currentScanResult: ScanResult, previousScanResult: ScanResult?, bleCalibration: BleCalibration, previousSignalAverager: SignalAverager?): BleScan? {
        // Null lets the parser try the next mapper.
        if (!scanFilter.matches(currentScanResult)) {
            return null
        }
        // A device seen for the first time gets a new averager; later results reuse the one from
        // its previous BleScan.
        val signalAverager = previousSignalAverager ?: SignalAverager.create(200)
        val signalAverage = signalAverager.average(currentScanResult.rssi.toFloat())
        // averageDistance is the average times 35, so an average of -70 gives -2450.
        return BleScan.Gateway(signalAverager, currentScanResult, previousScanResult, signalAverage * 35f, signalAverage)
    }
}
