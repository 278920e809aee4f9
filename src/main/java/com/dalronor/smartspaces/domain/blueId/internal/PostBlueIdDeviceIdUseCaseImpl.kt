/*
 * Registers a BlueID device id by passing it to the mobile device registration use case on the
 * background dispatcher, and returns that use case's result unchanged.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PostBlueIdDeviceIdUseCaseImpl(private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase) :
    PostBlueIdDeviceIdUseCase {
    
    override suspend fun execute(blueIdDeviceId: String): Result<Unit> =
        withContext(Dispatchers.background) {
            registerMobileDeviceUseCase.execute(blueIdDeviceId)
        }
}
