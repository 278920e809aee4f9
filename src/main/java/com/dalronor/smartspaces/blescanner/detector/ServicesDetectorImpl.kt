/*
 * Merges the Bluetooth service, location permission and location service flows into one
 * BleServicesStatus stream: two are paired into a ServicesState, the third is folded in with copy,
 * then mapped.
 */
package com.dalronor.smartspaces.blescanner.detector

import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationPermissionDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationServiceDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class ServicesDetectorImpl(
    private val bluetoothServiceDetector: BluetoothServiceDetector,
    private val locationPermissionDetector: LocationPermissionDetector,
    private val locationServiceDetector: LocationServiceDetector
) : ServicesDetector {

    override fun state(): Flow<BleServicesStatus> = bluetoothServiceDetector
        .state()
        .combine(locationPermissionDetector.state()) { isBeaconServiceOn, isLocationPermissionOn ->
            ServicesState(
                isLocationPermissionOn,
                false,
                isBeaconServiceOn
            )
        }
        .combine(locationServiceDetector.state()) { state, isOn -> state.copy(isLocationServiceOn = isOn) }
        .map(ServicesState::toBleScannerStatus)
        .distinctUntilChanged()
}
