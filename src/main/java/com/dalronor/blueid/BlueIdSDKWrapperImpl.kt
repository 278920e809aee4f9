/*
 * Wraps the BlueID mobile device SDK behind suspend functions that move each SDK call, except the
 * synchronization-date read, onto the background dispatcher. The readers of device state, deviceId
 * and getSecureObjects, first check isInitialized and return a Result.Error rather than touching
 * the SDK when it is not ready. Failures from initialize and synchronize come back as Result.Error
 * values, and executeCommand turns SDK exceptions into a command response, so none of them throws
 * an Exception to callers. Callers are expected to call initialize before the other methods.
 */
package com.dalronor.blueid

import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import net.solmedex.sdk.api.BlueIDMobileDevice
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.SecuredObject
import timber.log.Timber
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource

class BlueIdSDKWrapperImpl(val blueIdSdk: BlueIDMobileDevice) : BlueIdSDKWrapper {
    override suspend fun destroy(): Unit {
        withContext(Dispatchers.background) {
            Timber.d("destroy")
            blueIdSdk.destroy()
        }
    }

    /**
     * Three outcomes: not initialized gives an error, initialized with a null deviceId gives a
     * different error, and otherwise the id is wrapped in Success.
     */
    override suspend fun deviceId(): Result<String> {
        return withContext(Dispatchers.background) {
            if (isInitialized()) {
                blueIdSdk.deviceId?.let {
                    Result.Success(it)
                } ?: run {
                    Result.Error("BlueId deviceId is null, although BlueId SDK is already initialized")
                }
            } else {
                Result.Error("Can not get BlueId deviceId, because BlueId Sdk is not initialized")
            }
        }
    }

    override suspend fun executeCommand(
        securedObject: SecuredObject,
        channel: Channel,
        command: Command
    ): BlueIdCommandResponse {
        return withContext(Dispatchers.background) {
            Timber.d("executeCommand: $command")
            // Both the SDK response and any caught Exception go through
            // BlueIdCommandResponse.Internal.from, so callers always receive a response object.
            try {
                val response = blueIdSdk.executeCommand(securedObject, channel, command)
                BlueIdCommandResponse.Internal.from(response)
            } catch (exception: Exception) {
                BlueIdCommandResponse.Internal.from(exception)
            }
        }
    }

    override suspend fun findSecureObject(secureObjectId: String): SecuredObject? {
        return withContext(Dispatchers.background) {
            blueIdSdk.getSecuredObjectById(secureObjectId)
        }
    }

    override suspend fun getSecureObjects(): Result<List<SecuredObject>> {
        return withContext(Dispatchers.background) {
            Timber.d("getSecureObjects")
            // return@withContext ends only the block, and its value becomes the function's result.
            if (!isInitialized()) {
                Timber.d("not initialized")
                return@withContext Result.Error("BlueId Sdk is not initialized")
            }
            // The securedObjects property is read once for this log and again for the return
            // value.
            Timber.d("secureObjects: ${blueIdSdk.securedObjects}")
            Result.Success(blueIdSdk.securedObjects)
        }
    }

    override suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String> {
        return withContext(Dispatchers.background) {
            Timber.d("initialize")
            try {
                // The builder takes the API key and trust center host, and now() runs the
                // initialization; its String result becomes the Success value.
                val initializationResult =
                    blueIdSdk.initialize()
                        .withApiKey(apiKey)
                        .onTrustCenter(trustCenterHostName)
                        .now()

                Result.Success(initializationResult)
            } catch (exception: Exception) {
                Timber.d("initialize error: $exception")
                Result.Error(exception)
            }
        }
    }

    override suspend fun isInitialized(): Boolean =
        withContext(Dispatchers.background) {
            Timber.d("isInitialized: ${blueIdSdk.isInitialized}")
            blueIdSdk.isInitialized
        }

    /**
     * This is not suspending and does not switch dispatchers, so the property is read on the
     * caller's thread.
     */
    override fun lastSynchronizationDate(): Date? {
        return blueIdSdk.lastSynchronizationDate
    }

    @OptIn(ExperimentalTime::class)
    override suspend fun synchronize(): Result<Unit> {
        return withContext(Dispatchers.background) {
            try {
                // The monotonic mark is not affected by wall-clock changes, so a call that takes
                // 1.5 s logs 1500ms.
                val timer = TimeSource.Monotonic.markNow()
                blueIdSdk.synchronize()
                val duration = timer.elapsedNow()
                Timber.d("blueid, synchronize (${duration.inWholeMilliseconds}ms)")
                Result.Success(Unit)
            } catch (exception: Exception) {
                Timber.d("blueid, synchronize failed: $exception")
                Result.Error(exception)
            }
        }
    }
}
