/*
 * Builds an OpenPayloadDataSource from the user-ID and device-ID data sources given to this
 * factory.
 */
package com.dalronor.smartspaces.payload

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource

class PayloadDataSourceFactoryImpl(
    private val userIdDataSource: UserIdDataSource,
    private val deviceIdDataSource: DeviceIdDataSource,
) : PayloadDataSourceFactory {

    /**
     * Each call constructs a new OpenPayloadDataSource, and all of them share this factory's two
     * data sources.
     */
    override fun getOpenPayloadDataSource(): PayloadDataSource =
        OpenPayloadDataSource(
            userIdDataSource = userIdDataSource,
            deviceIdDataSource = deviceIdDataSource,
        )

}
