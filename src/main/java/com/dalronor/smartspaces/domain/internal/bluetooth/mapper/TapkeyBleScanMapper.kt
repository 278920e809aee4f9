/*
 * Maps scan results that pass the Tapkey service filter into BleScan.Tapkey. Unlike the BlueID
 * mapper, it does not need a device name. The RSSI goes through the averager from the previous
 * scan, or through a new one with factor 200, and that averager is carried in the result for
 * reuse.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth.mapper

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager

import no.nordicsemi.android.support.v18.scanner.ScanResult

object TapkeyBleScanMapper : BleScanMapper {
    private val scanFilter = BleScannerConfiguration.createScanFilter(BleServiceId.Tapkey)

    override fun map(currentScanResult: ScanResult, previousScanResult: ScanResult?, bleCalibration: BleCalibration, previousSignalAverager: SignalAverager?): BleScan? {
        if (!scanFilter.matches(currentScanResult)) {
            return null
        }

        val signalAverager = previousSignalAverager ?: SignalAverager.create(200)
        val signalAverage = signalAverager.average(currentScanResult.rssi.toFloat())
        // For example, a smoothed RSSI of -65 gives a measured distance of -2275.
        val measuredDistance = signalAverage * 35f

        return BleScan.Tapkey(
                signalAverager,
                currentScanResult,
                previousScanResult,
                measuredDistance,
                signalAverage
        )
    }
}
