package com.dalronor.tapkey.internal.facade

import api.Codec
import api.UserApi
import ble.BleAdvertisingParser
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.zallevo.mobile.model.CommandResult
import device.LockDevice
import facade.CommandExecutionFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import locks.LockCommunicator
import no.nordicsemi.android.support.v18.scanner.ScanResult
import tasks.CancellationToken
import tasks.Task2

/**
 * The facade over the services of the lock SDK's TapkeyServiceFactory. The SDK's tasks run on the
 * main thread's scheduler, so every call that starts one is made there.
 */
internal class TapkeyFacadeImpl(
    private val bleLockCommunicator: LockCommunicator,
    private val userManager: UserApi,
    private val commandExecutionFacade: CommandExecutionFacade,
    private val bleAdvertisingParser: BleAdvertisingParser,
    private val notificationManager: Codec,
) : TapkeyFacade {

    override fun getLockId(scanResult: ScanResult): String? =
        scanResult.scanRecord?.bytes
            ?.let(bleAdvertisingParser::getLockId)
            ?.let { InternalAccessPoint.NearbyExploration.Tapkey.toHex(it).value }

    override fun getUsers(): List<TapkeyUser> = userManager.users.map(::TapkeyUser)

    override fun triggerLockAsync(
        tlcpConnection: LockDevice,
        cancellationToken: CancellationToken
    ): Task2<CommandResult> = commandExecutionFacade.triggerLockAsync(tlcpConnection, cancellationToken)

    override suspend fun pollTapkeyTrustService(): Result<Unit> = withContext(Dispatchers.Main) {
        notificationManager.refresh(CancellationTokenFactory.create(coroutineContext.job)).awaitResult().mapToUnit()
    }

    override suspend fun logInAsync(
        accessToken: TapkeyAccessToken,
        cancellationToken: CancellationToken
    ): Result<String> = withContext(Dispatchers.Main) {
        userManager.fetchToken(accessToken.value, cancellationToken).awaitResult()
    }

    override fun updateAccessToken(tapkeyUser: TapkeyUser, accessToken: TapkeyAccessToken): Result<Unit> = try {
        userManager.saveToken(tapkeyUser.id, accessToken.value)
        Result.Success(Unit)
    } catch (e: IllegalArgumentException) {
        Result.Error(e)
    }

    override suspend fun logOutAsync(
        tapkeyUser: TapkeyUser,
        cancellationToken: CancellationToken
    ): Result<Unit> = withContext(Dispatchers.Main) {
        userManager.removeToken(tapkeyUser.id, cancellationToken).awaitResult().mapToUnit()
    }

    override suspend fun executeCommandAsync(
        bluetoothAddress: String,
        commandFunc: (LockDevice) -> Task2<CommandResult>,
        cancellationToken: CancellationToken
    ): Result<Unit> = withContext(Dispatchers.Main) {
        when (val result = bleLockCommunicator.execute(bluetoothAddress, null, { commandFunc(it) }, cancellationToken).awaitResult()) {
            is Result.Success -> when (val code = result.data.commandResultCode) {
                CommandResult.CommandResultCode.Ok -> Result.Success(Unit)
                else -> Result.Error("lock command failed: $code")
            }
            is Result.Error -> result
        }
    }
}
