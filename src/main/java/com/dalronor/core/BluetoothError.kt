/*
 * Exposes a Boolean LiveData that observers watch for a Bluetooth error state.
 */
package com.dalronor.core

import androidx.lifecycle.LiveData

interface BluetoothError {

    val liveData : LiveData<Boolean>
}
