/*
 * Combines the three conditions that scanning needs into the domain's BleServicesStatus.
 */
package com.dalronor.smartspaces.blescanner.detector

import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus

/**
 * What scanning needs: location permission, the location service and Bluetooth.
 */
internal data class ServicesState(
    val isLocationPermissionOn: Boolean,
    val isLocationServiceOn: Boolean,
    val isBluetoothOn: Boolean
) {
    /**
     * Ready only when all three flags are true. For example, Bluetooth off with location fine
     * gives Disabled with isBluetoothOff true and the other two flags false.
     */
    fun toBleScannerStatus(): BleServicesStatus =
        if (isLocationPermissionOn && isLocationServiceOn && isBluetoothOn) {
            BleServicesStatus.Ready
        } else {
            BleServicesStatus.Disabled(
                isBluetoothOff = !isBluetoothOn,
                isLocationPermissionMissing = !isLocationPermissionOn,
                isLocationServiceOff = !isLocationServiceOn
            )
        }
}
