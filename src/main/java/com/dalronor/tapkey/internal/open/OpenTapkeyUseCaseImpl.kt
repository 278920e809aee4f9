/*
 * Opens a lock at an access point. It builds a cancellation token tied to the calling coroutine's
 * job, wraps triggerLockAsync in a command function, and passes that function and the nearby
 * device's Bluetooth address to executeCommandAsync, returning its Result.
 */
package com.dalronor.tapkey.internal.open

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.job

import device.LockDevice

import tasks.Task2

import com.zallevo.mobile.model.CommandResult

internal class OpenTapkeyUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade
) : OpenTapkeyUseCase {

    override suspend fun execute(accessPoint: AccessPoint): Result<Unit> {
        // The same token goes to triggerLockAsync and executeCommandAsync, so both read the same
        // job state.
        val cancellationToken = CancellationTokenFactory.create(coroutineContext.job)

        val tlcpConnection: (LockDevice) -> Task2<CommandResult> = { lock ->
            tapkeyFacade.triggerLockAsync(lock, cancellationToken)
        }

        // Without a nearby Bluetooth address, the facade is never called.
        val bluetoothAddress = accessPoint.nearby.bluetoothDevice?.address
            ?: return Result.Error("no nearby bluetooth device available")

        return tapkeyFacade.executeCommandAsync(
            bluetoothAddress = bluetoothAddress,
            commandFunc = tlcpConnection,
            cancellationToken = cancellationToken
        )
    }
}
