/*
 * Opens a BlueId secured object through BlueIdSDKWrapper and publishes progress on a StateFlow.
 * open calls internalOpening, which sends the Open command. When the response is NeedsTimeSync,
 * internalOpening runs syncTime (enableTime, an SDK synchronise, then the SyncTime command), calls
 * disableTime, synchronises again and sends Open a second time. Each command goes through
 * executeBlueIdCommand, which resolves the secured object, the command and the channel and turns
 * failures into BlueIdCommandResponse values. open maps the final response onto Result and sets
 * the status back to Waiting.
 */
package com.dalronor.blueid

import com.dalronor.blueid.BlueIdCommandResponse.Error
import com.dalronor.blueid.BlueIdCommandResponse.Success
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBatteryStatus
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.exception.BlueIdOpeningException
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds

class BlueIdOpening(
    private val blueIdSDKWrapper: BlueIdSDKWrapper
) {
    /**
     * Starts at Waiting. Each open moves it to Busy.Opening, and during a time sync through
     * Busy.SettingTime and Busy.OpeningAgain, before it is set to Waiting again.
     */
    private val _status = MutableStateFlow<BlueIdStatus>(BlueIdStatus.Waiting)
    val status: StateFlow<BlueIdStatus> = _status

    /**
     * Resolves the secured object, then the command by id, then the channel for that command. A
     * missing object gives NoAccessToSecureObjectId, and a missing command or channel gives an
     * Internal response. Any thrown Exception is logged and wrapped the same way, so callers get a
     * response value rather than an exception.
     */
    private suspend fun executeBlueIdCommand(secureObjectId: String, blueIdCommand: BlueIdCommand): BlueIdCommandResponse {
        Timber.d("execute BlueIdCommand = $blueIdCommand")
        return try {
            val secureObject = blueIdSDKWrapper.findSecureObject(secureObjectId) ?: return Error.NoAccessToSecureObjectId(secureObjectId)
            Timber.d("secureObject = $secureObject")
            val command = secureObject.getCommandById(blueIdCommand.command) ?: return BlueIdCommandResponse.Internal.from(IllegalStateException("secureObject.getCommandById returned null"))
            val channel = secureObject.getChannelForCommand("btlespp", command) ?: return BlueIdCommandResponse.Internal.from(IllegalStateException("secureObject.getChannelForCommand returned null"))

            blueIdSDKWrapper.executeCommand(secureObject, channel, command)
        } catch (e: Exception) {
            Timber.e(e)
            BlueIdCommandResponse.Internal.from(e)
        }
    }

    private suspend fun internalOpening(
        secureObjectId: String,
        enableTime: suspend () -> com.dalronor.response.Result<Unit>,
        disableTime: suspend () -> com.dalronor.response.Result<Unit>,
        onLowBattery: (String, BlueIdBatteryStatus) -> Unit
    ) : BlueIdCommandResponse = withContext(Dispatchers.background) {
        var blueIdCommandResponse = executeBlueIdCommand(secureObjectId, BlueIdCommand.Open)
        Timber.d("blueIdCommandResponse: $blueIdCommandResponse")
        // Low battery is checked only on a Success from this first Open attempt.
        if (blueIdCommandResponse is Success && blueIdCommandResponse.lowBattery) {
            onLowBattery(secureObjectId, BlueIdBatteryStatus.Low)
        }

        // Only NeedsTimeSync leads to a retry. For example, if Open returns NeedsTimeSync and
        // SyncTime then returns Success, the code calls disableTime, resynchronises with a
        // one-second wait and sends a second Open. Its response is returned as is.
        if (blueIdCommandResponse is Error.NeedsTimeSync) {
            val timeSyncResult = syncTime(secureObjectId, enableTime)
            Timber.d("timeSyncResult = $timeSyncResult")
            if (timeSyncResult is Success) {
                disableTime()
                updateStatus(BlueIdStatus.Busy.OpeningAgain)
                synchroniseBlueIdSDK()
                blueIdCommandResponse = executeBlueIdCommand(secureObjectId, BlueIdCommand.Open)
            } else {
                // A failed sync replaces the open response, so the caller sees why the time sync
                // failed.
                blueIdCommandResponse = timeSyncResult
            }
        }
        blueIdCommandResponse
    }

    private suspend fun syncTime(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>
    ) :BlueIdCommandResponse {
                    updateStatus(BlueIdStatus.Busy.SettingTime)
                    // An enableTime error ends the sync here with Error.General. It carries the
                    // throwable message, or a fixed text when that message is null, and the SDK is
                    // not synchronised.
                    when (val enableTimeServicesResult = enableTime()) {
                        is com.dalronor.response.Result.Error -> return  Error.General(
                            enableTimeServicesResult.throwable.message ?: "BlueId, call to enableTime failed"
                        )
                        else -> null
                    }

                    when (val synchroniseResult = synchroniseBlueIdSDK()) {
                        is com.dalronor.response.Result.Error -> return  Error.General(synchroniseResult.throwable)
                        else -> null
                    }

                    // This response, whether success or failure, is the sync result that
                    // internalOpening checks for Success.
                    val bleCommandResponse2 = executeBlueIdCommand(secureObjectId, BlueIdCommand.SyncTime)
                    return bleCommandResponse2

    }

    /**
     * Waits only after a successful synchronise, so the next command is sent after the delay. A
     * failed synchronise returns at once.
     */
    private suspend fun synchroniseBlueIdSDK(): Result<Unit> {
        val synchronize = blueIdSDKWrapper.synchronize()
        if (synchronize is Result.Success) {
            Timber.d("wait for ${WAIT_AFTER_TIME_SYNC_BEFORE_OPEN_AGAIN.inWholeMilliseconds} ms before opening again...")
            delay(WAIT_AFTER_TIME_SYNC_BEFORE_OPEN_AGAIN)
        }
        return synchronize
    }

    private fun updateStatus(status: BlueIdStatus) {
        Timber.d("update progress, Blue-id execution: ${status.description}")
        _status.value = status
    }

    suspend fun open(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onLowBattery: (String, BlueIdBatteryStatus) -> Unit
    ): Result<Unit> = withContext(Dispatchers.background) {
        updateStatus(BlueIdStatus.Busy.Opening)
        try {
            val blueIdCommandResponse = internalOpening(secureObjectId, enableTime, disableTime,  onLowBattery)
            when (blueIdCommandResponse) {
                is Success -> Result.Success(Unit)
                Error.NeedsTimeSync ->
                    Result.Error(
                        BlueIdOpeningException(
                            "open should not return NeedsTimeSync"
                        )
                    )
                is Error.General -> Result.Error(
                    BlueIdOpeningException(
                        cause = blueIdCommandResponse.throwable
                    )
                )
                is Error.NoAccessToSecureObjectId -> Result.Error(
                    NoAccessToSecureObjectIdException(
                        blueIdCommandResponse.secureObjectId
                    )
                )
            }
        } catch (exception: CancellationException) {
            // Only CancellationException is caught here. It becomes Result.Error, so the status
            // reset below still runs.
            Result.Error(exception)
        }.also {
            updateStatus(BlueIdStatus.Waiting)
        }
    }

    companion object {
        /**
         * One second, which is logged as 1000 ms before each wait.
         */
        private val WAIT_AFTER_TIME_SYNC_BEFORE_OPEN_AGAIN = 1.seconds
    }
}
