/*
 * Runs blueID admin-mode calls and settings lookups on the background dispatcher and hands results
 * back as Result values. Enabling and the server-time check do their work inside
 * suspendCancellableCoroutine and turn exceptions into Result.Error. Disabling also turns
 * exceptions into Result.Error but rethrows cancellation. Settings come from the observable
 * settings source, and the time check compares the interceptor's recorded difference with the
 * threshold taken from those settings.
 */
package com.dalronor.smartspaces.backend.blueid

import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.MessagesFactory
import com.dalronor.smartspaces.backend.observables.ObservableBlueIdSettings
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdSettings
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume

class BlueIdBackendDataSourceImpl(
    private val messagesFactory: MessagesFactory,
    private val serverTimeInterceptor: ServerTimeInterceptor,
    private val observableBlueIdSettings: ObservableBlueIdSettings
) : BlueIdBackendDataSource {

    override suspend fun enableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit> {
        return withContext(Dispatchers.background) {
            // The block runs at once on the background thread, so the enable call blocks that
            // thread until it returns. The coroutine is resumed from inside the block, and any
            // exception is logged and becomes Result.Error.
            suspendCancellableCoroutine { continuation ->
                val result: Result<Unit> = try {
                    messagesFactory.enableBlueIdAdminMode(secureObjectId, deviceId)
                    Result.Success(Unit)
                } catch (exception: Exception) {
                    Timber.e(exception)
                    Result.Error(exception)
                }
                // the result is dropped if the caller cancelled meanwhile
                if (!continuation.isCancelled) {
                    continuation.resume(result)
                }
            }
        }
    }

    override suspend fun disableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit> {
        return withContext(Dispatchers.background) {
            try {
                // The Result this call returns is passed on unchanged.
                messagesFactory.disableBlueIdAdminModeSuspend(secureObjectId, deviceId)
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                // Exceptions from the call become Result.Error instead of propagating; a
                // cancellation is rethrown so it reaches the caller.
                Result.Error(exception)
            }
        }
    }

    override suspend fun getBlueIdSettings(): Result<BlueIdSettings> {
        return withContext(Dispatchers.background) {
            // Copies the host name, API key and threshold into the domain BlueIdSettings. The
            // lookup itself is not wrapped in a try here.
            observableBlueIdSettings.getBlueIdSettingsSuspend().mapData { blueIdSettings ->
                BlueIdSettings(
                    blueIdSettings.trustCenterHostName,
                    blueIdSettings.apiKey,
                    blueIdSettings.serverTimeThreshold
                )
            }
        }
    }

    override suspend fun isServerTimeDifferenceWithinThreshold(): Result<Boolean> {
        return withContext(Dispatchers.background) {
            when (val settingsResult = observableBlueIdSettings.getBlueIdSettingsSuspend()) {
                is Result.Success -> {
                    suspendCancellableCoroutine<Result<Boolean>> { continuation ->
                        val result: Result<Boolean> = try {
                            // The check is inclusive: a difference of 5 against a threshold of 5
                            // gives true, and 6 gives false. An exception from either read becomes
                            // Result.Error.
                            val isSuccess = serverTimeInterceptor.difference <= settingsResult.data.serverTimeThreshold
                            Result.Success(isSuccess)
                        } catch (exception: Exception) {
                            Result.Error(exception)
                        }
                        if (!continuation.isCancelled) {
                            continuation.resume(result)
                        }
                    }
                }
                is Result.Error -> {
                    // A failed settings lookup is returned as is, so callers see the same Error
                    // type as for a failed comparison.
                    settingsResult
                }
            }
        }
    }

}
