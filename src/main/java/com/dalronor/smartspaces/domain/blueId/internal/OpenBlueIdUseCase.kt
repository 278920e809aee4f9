/*
 * Declares one suspend call that takes a secureObjectId and a callback receiving a device id and
 * battery status.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

interface OpenBlueIdUseCase {
    suspend fun execute(
        secureObjectId: String,
        onBlueIdDeviceDetails: (deviceId: String, batteryStatus: BlueIdBatteryStatus) -> Unit
    ): Result<Unit>
}
