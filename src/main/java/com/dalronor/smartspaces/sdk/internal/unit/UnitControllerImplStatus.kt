/*
 * Derives the unit controller's status from three sources: the session's status, the scanner's
 * status and BlueId's status. Each time any of them emits, a fixed order of checks picks one
 * status, and distinctUntilChanged passes on only changes. onEach then starts or stops scanning
 * once per change. The side effect lives in the flow, so scanning is switched only while someone
 * collects it, and each collector switches it on its own.
 */
package com.dalronor.smartspaces.sdk.internal.unit

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.sdk.UnitController.Status
import com.dalronor.smartspaces.sdk.UserManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

/**
 * The unit controller's status from the session's, the scanner's and the lock SDK's; scanning runs
 * while the session is Ready and the scanner can run.
 */
internal class UnitControllerImplStatus(
    private val userStatusObservable: ObservableData<UserManager.Status>,
    private val getBlueIdStatusUseCase: GetBlueIdStatusUseCase,
    private val getBleScanStatusUseCase: GetBleScanStatusUseCase,
    private val stopBleScanningUseCase: StopBleScanningUseCase,
    private val startBleScanningUseCase: StartBleScanningUseCase,
) {
    fun status(cancellation: Cancellation): Flow<Status> =
        combine(
            userStatusObservable.asFlow(cancellation),
            getBleScanStatusUseCase.execute(),
            getBlueIdStatusUseCase.execute()
        ) { user, ble, blueId ->
            when {
                // The checks run in order, so Initializing wins over every other source.
                user is UserManager.Status.Initializing -> Status.Initializing
                // Any session status other than Ready, such as a logout in progress, reads as
                // NotLoggedIn.
                user != UserManager.Status.Ready -> Status.NotLoggedIn
                // A disabled scanner beats a busy lock. For example, Ready, Disabled and Busy
                // together give Disabled with the scanner's three flags.
                ble is BleServicesStatus.Disabled -> Status.Disabled(ble.isBluetoothOff, ble.isLocationPermissionMissing, ble.isLocationServiceOff)
                // Busy needs a Ready session and a scanner that is not disabled.
                blueId is BlueIdStatus.Busy -> Status.Busy
                else -> Status.Ready
            }
        }.distinctUntilChanged().onEach { status ->
            when (status) {
                // Scanning continues while the lock is busy, so the list keeps its scans.
                Status.Ready, Status.Busy -> startBleScanningUseCase.execute()
                else -> stopBleScanningUseCase.execute()
            }
        }
}
