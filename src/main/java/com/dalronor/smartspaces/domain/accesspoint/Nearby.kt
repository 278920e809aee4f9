/*
 * Holds an optional detected Bluetooth device and average distance; nearby only means a device is
 * set.
 */
package com.dalronor.smartspaces.domain.accesspoint

import android.bluetooth.BluetoothDevice

data class Nearby(
    val bluetoothDevice: BluetoothDevice? = null,
    val averageDistance: Float = Float.NEGATIVE_INFINITY
) {
    fun isNearby() = bluetoothDevice != null
}
