package com.dalronor.smartspaces.data

import android.content.Context

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource

/**
 * Builds the device and user id sources; bound in DataKoinModule.
 */
internal interface DataSourceFactory {
    fun getDeviceIdDataSource(context: Context): DeviceIdDataSource

    fun getUserIdDataSource(context: Context): UserIdDataSource
}
