/*
 * Runs each opened GATT transport on one shared single-thread executor, sleeping 1 second before
 * and 3 seconds after its run task, so run tasks execute one after another; open returns the
 * transport without waiting for it.
 */
package com.dalronor.smartspaces.sdk.internal.ble.gatt

import android.bluetooth.BluetoothDevice
import android.content.Context
import java.util.concurrent.Executors

class GattManager(c: Context) {
    private val context = c.applicationContext
    private val executor = Executors.newSingleThreadExecutor()
    private val coolUp = Runnable { Thread.sleep(1_000) }
    private val coolDown = Runnable { Thread.sleep(3_000) }

    fun open(device: BluetoothDevice, callback: GattCallback, retry: RetrySettings, timeout: TimeoutSettings): GattTransport {
        val t = GattTransport(context, device, callback, retry, timeout)
        executor.execute(coolUp)
        executor.execute(t.run)
        executor.execute(coolDown)
        return t
    }
}
