/*
 * Clears local user state on the background dispatcher: first calls destroy on
 * EncryptionRepository, then clears DeviceIdDataSource.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogoutUserUseCaseImpl(
    private val encryptionRepository: EncryptionRepository,
    private val deviceIdDataSource: DeviceIdDataSource,
) : LogoutUserUseCase {

    override suspend fun execute() = withContext(Dispatchers.background) {
        encryptionRepository.destroy()

        deviceIdDataSource.clear()
        // Returning Unit explicitly makes execute's type Unit, matching the interface.
        return@withContext Unit
    }

}
