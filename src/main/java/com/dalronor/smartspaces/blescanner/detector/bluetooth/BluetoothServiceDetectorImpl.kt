/*
 * Reports whether Bluetooth is on. Each collection registers a receiver for adapter state changes,
 * sends the current state, and unregisters the receiver when collection ends. Repeated equal
 * values are dropped by distinctUntilChanged.
 */
package com.dalronor.smartspaces.blescanner.detector.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The adapter's state now, then from its state-changed broadcasts.
 */
class BluetoothServiceDetectorImpl(private val context: Context) : BluetoothServiceDetector {

    override fun state(): Flow<Boolean> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only STATE_ON counts as on; the turning-on and turning-off states, as well as a
                // missing extra, count as off.
                trySend(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON)
            }
        }
        // The receiver is registered before the current state is read so that a change in between
        // is not missed. Non-exported receivers still get this system broadcast.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // A missing BluetoothManager or adapter counts as off.
        trySend(context.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true)
        // Keeps the flow open until the collector cancels, then unregisters the receiver.
        awaitClose { context.unregisterReceiver(receiver) }
    }.distinctUntilChanged()
}
