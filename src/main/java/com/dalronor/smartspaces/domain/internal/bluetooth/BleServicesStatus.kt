package com.dalronor.smartspaces.domain.internal.bluetooth

/**
 * Whether scanning can run: Bluetooth on, location permission granted and location service on.
 */
sealed class BleServicesStatus {
    data class Disabled(
        val isBluetoothOff: Boolean,
        val isLocationPermissionMissing: Boolean,
        val isLocationServiceOff: Boolean
    ) : BleServicesStatus()

    object Ready : BleServicesStatus()
}
