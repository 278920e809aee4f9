/*
 * Declares how one scan result is turned into a BleScan, or into null when it is rejected. The
 * averager from the previous scan is passed back in so that smoothing carries on across calls.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth.mapper

import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.averager.SignalAverager

import no.nordicsemi.android.support.v18.scanner.ScanResult

interface BleScanMapper {
    /**
     * Covert the [currentScanResult] to [BleScan], calculating the average signal based on [previousSignalAverager]
     */
    fun map(currentScanResult: ScanResult, previousScanResult: ScanResult?, bleCalibration: BleCalibration, previousSignalAverager: SignalAverager?): BleScan?
}
