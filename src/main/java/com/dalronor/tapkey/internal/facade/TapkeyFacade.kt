/*
 * Declares the Tapkey operations the use cases call: reading users, logging in and out, and
 * running a lock command. A command runs by passing executeCommandAsync a function that receives a
 * LockDevice and returns a Task2, and each long call takes a CancellationToken.
 */
package com.dalronor.tapkey.internal.facade

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.zallevo.mobile.model.CommandResult

import no.nordicsemi.android.support.v18.scanner.ScanResult

import device.LockDevice

import tasks.CancellationToken
import tasks.Task2

/**
 * Facade over the Tapkey SDK.
 */
internal interface TapkeyFacade {

    /**
     * The lock id the scan result advertises, in lowercase hex; null when it advertises none.
     */
    fun getLockId(scanResult: ScanResult): String?
    fun getUsers(): List<TapkeyUser>
    /**
     * OpenTapkeyUseCaseImpl calls this from inside the command function it passes to
     * executeCommandAsync, using the lock that function receives.
     */
    fun triggerLockAsync(
        tlcpConnection: LockDevice,
        cancellationToken: CancellationToken
    ): Task2<CommandResult>
    suspend fun pollTapkeyTrustService(): Result<Unit>
    /**
     * LoginTapkeyUseCaseImpl logs the success value as the user id.
     */
    suspend fun logInAsync(
        accessToken: TapkeyAccessToken,
        cancellationToken: CancellationToken
    ): Result<String>
    fun updateAccessToken(
        tapkeyUser: TapkeyUser,
        accessToken: TapkeyAccessToken
    ): Result<Unit>
    suspend fun logOutAsync(
        tapkeyUser: TapkeyUser,
        cancellationToken: CancellationToken
    ): Result<Unit>
    suspend fun executeCommandAsync(
        bluetoothAddress: String,
        commandFunc: (LockDevice) -> Task2<CommandResult>,
        cancellationToken: CancellationToken
    ): Result<Unit>
}
