/*
 * Brings the BlueId SDK to a usable state on the background dispatcher and returns its device id.
 * The user is loaded first and backend settings second, and an error from either is returned
 * unchanged. The SDK is initialized with the settings' apiKey and trustCenterHostName only when it
 * is not already initialized. On success, the device id is posted to the backend without waiting
 * for the result.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class InitializeBlueIdUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val blueIdBackendDataSource: BlueIdBackendDataSource,
    private val userRepository: UserRepository,
    private val postBlueIdDeviceIdUseCase: PostBlueIdDeviceIdUseCase
) : InitializeBlueIdUseCase {

    override suspend fun execute(): Result<String> = withContext(Dispatchers.background) {

        // Only the error case matters here: a failing user lookup stops execution before the
        // backend is called.
        with(userRepository.getUser()) {
            if (this is Result.Error) return@withContext this
        }

        val result = blueIdBackendDataSource.getBlueIdSettings()

        val settings = when (result) {
            is Result.Success -> result.data
            is Result.Error -> return@withContext result
        }

        // Both branches yield a Result holding the device id, so an already initialized SDK skips
        // initialization but still reports its id.
        with(
            if (blueIDSdkDataSource.isInitialize()) {
                blueIDSdkDataSource.deviceId()
            } else {
                blueIDSdkDataSource.initialize(
                    settings.apiKey,
                    settings.trustCenterHostName
                )
            }
        ) {
            return@withContext when (this) {
                is Result.Success -> {
                    val deviceId = data

                    Timber.d("initialization of BlueId SDK successful")

                    // This runs in a new scope, so execute returns without waiting for it; a
                    // failed post is only logged and never changes the returned Result.
                    CoroutineScope(Dispatchers.background).launch {
                        Timber.d("launch: postBlueIdDeviceId($deviceId)")

                        postBlueIdDeviceIdUseCase.execute(deviceId).apply {
                            when (this) {
                                is Result.Success -> Timber.d("posted BlueId deviceId ($deviceId) successfully to backend")
                                is Result.Error -> Timber.d("posting BlueId deviceId to backend failed: ${throwable.message}")
                            }
                        }
                    }

                    Result.Success(deviceId)
                }
                is Result.Error -> this
            }
        }
    }
}
