/*
 * Turns the Bluetooth on/off state into an error flag.
 */
package com.dalronor.smartworkspace.app.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.dalronor.core.BluetoothError
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData

/**
 * The Bluetooth error is Bluetooth being off.
 */
class BluetoothErrorImpl(bluetoothEnabledLiveData: BluetoothEnabledLiveData) : BluetoothError {

    /**
     * Null, an unknown state, maps to no error; only a known off counts as one.
     */
    override val liveData: LiveData<Boolean> = bluetoothEnabledLiveData.map { it == false }
}
