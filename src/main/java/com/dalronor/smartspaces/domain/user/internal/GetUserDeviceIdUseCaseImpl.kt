/*
 * Reads the device id from DeviceIdDataSource on the background dispatcher and turns a missing id
 * into an error Result instead of a null.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetUserDeviceIdUseCaseImpl(
    private val deviceIdDataSource: DeviceIdDataSource,
) : GetUserDeviceIdUseCase {

    override suspend fun execute(): Result<String> = withContext(Dispatchers.background) {
        val deviceId = deviceIdDataSource.getDeviceId()
        // A null id becomes Result.Error with a fixed message. Any other value is passed back as
        // Success unchanged.
        return@withContext if (deviceId == null) {
            Result.Error("deviceId is null")
        } else {
            Result.Success(deviceId)
        }
    }

}
