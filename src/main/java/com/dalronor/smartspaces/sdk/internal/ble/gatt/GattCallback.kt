/*
 * Declares how a GATT operation supplies its message and receives its result.
 */
package com.dalronor.smartspaces.sdk.internal.ble.gatt

interface GattCallback {
    @get:Throws(InterruptedException::class)
    val message: String
    fun onResult(result: GattResult)
}
