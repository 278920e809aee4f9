/*
 * Contract for storing, reading and clearing one saved PIN, null when absent.
 */
package com.dalronor.smartworkspace.app.activities.pin

interface AuthorizationPinDataSource {
    fun put(pin: Pin)
    fun removePin()
    fun getPin(): Pin?
}
