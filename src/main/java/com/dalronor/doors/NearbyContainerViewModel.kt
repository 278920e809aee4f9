/*
 * Exposes the shared Bluetooth error state as a LiveData flag for the container screen.
 */
package com.dalronor.doors

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalronor.core.BluetoothError

class NearbyContainerViewModel(bluetoothError: BluetoothError) : ViewModel() {

    val bluetoothError: LiveData<Boolean> = bluetoothError.liveData
}
