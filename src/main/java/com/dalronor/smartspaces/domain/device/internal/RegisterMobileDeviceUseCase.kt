/*
 * Contract for registering the device; both optional arguments default to null and success carries
 * no data.
 */
package com.dalronor.smartspaces.domain.device.internal

import com.dalronor.response.Result

interface RegisterMobileDeviceUseCase {
    suspend fun execute(blueIdDeviceId: String? = null, pushNotificationToken: String? = null): Result<Unit>
}
