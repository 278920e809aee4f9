/*
 * Maps scan results that pass the BlueID service filter and have a non-empty device name into
 * BleScan.BlueId. The RSSI is smoothed by the previous averager, or by a new one with factor 200
 * when there is none. That same averager is stored in the result so that the next call can reuse
 * it.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth.mapper

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager

import no.nordicsemi.android.support.v18.scanner.ScanResult

object BlueIdBleScanMapper : BleScanMapper {
    private val blueIdScanFilter = BleScannerConfiguration.createScanFilter(BleServiceId.BlueID)

    override fun map(currentScanResult: ScanResult, previousScanResult: ScanResult?, bleCalibration: BleCalibration, previousSignalAverager: SignalAverager?): BleScan? {
        if (!blueIdScanFilter.matches(currentScanResult)) {
            return null
        }

        val name = currentScanResult.device.name ?: return null
        if (name.isEmpty()) {
            return null
        }

        // A fresh averager returns the first RSSI unchanged, so -60 stays -60.
        val signalAverager = previousSignalAverager ?: SignalAverager.create(200)
        val signalAverage = signalAverager.average(currentScanResult.rssi.toFloat())
        // The distance is the smoothed RSSI times 35, so -60 gives -2100.
        val measuredDistance = signalAverage * 35f
        return BleScan.BlueId(
                signalAverager,
                currentScanResult,
                previousScanResult,
                measuredDistance,
                signalAverage,
                name
        )
    }
}
