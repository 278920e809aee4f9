/*
 * Contract for storing, reading and clearing a single device identifier.
 */
package com.dalronor.smartspaces.data.device

interface DeviceIdDataSource {
    fun getDeviceId(): String?

    fun putDeviceId(deviceId: String)

    fun clear()
}
