package com.dalronor.smartspaces.payload

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource

/** The user and device part of an opening, read from their stores at each access. */
class OpenPayloadDataSource(
    private val userIdDataSource: UserIdDataSource,
    private val deviceIdDataSource: DeviceIdDataSource,
) : PayloadDataSource {
    override val userId: String? get() = userIdDataSource.getUserId()?.value
    override val deviceId: String? get() = deviceIdDataSource.getDeviceId()
}
