/*
 * Keeps the Bluetooth on/off state, read from the system BluetoothManager's adapter at
 * construction and on each activation, and kept current by a receiver of adapter state broadcasts
 * that is registered only while the LiveData has active observers.
 */
package com.dalronor.smartworkspace.app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData

/**
 * Whether Bluetooth is on, following the adapter's state changes while observed; false without an
 * adapter.
 */
class BluetoothEnabledLiveData(private val context: Context) : LiveData<Boolean?>() {

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateBluetoothState()
        }
    }

    init {
        updateBluetoothState()
    }

    private fun updateBluetoothState() {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        // A missing service or adapter yields false, as does an adapter that is off.
        val enabled = adapter?.isEnabled == true
        // Setting only on a change keeps observers from being notified of the same value again.
        if (enabled != value) {
            value = enabled
        }
    }

    override fun onActive() {
        super.onActive()
        // Read again first, because state changes while inactive came with no receiver registered.
        updateBluetoothState()
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }
}
