/*
 * Opens a secure object through the BlueID SDK for the current user's device, and allows only one
 * opening at a time per instance. execute first fetches the device id. It then passes the SDK two
 * callbacks that enable or disable admin mode on the backend for that object and device id. At
 * each step, a CancellationException comes back as Result.Error instead of being thrown.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class OpenBlueIdUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val blueIdBackendDataSource: BlueIdBackendDataSource,
    private val getUserDeviceIdUseCase: GetUserDeviceIdUseCase
) : OpenBlueIdUseCase {
    
    /**
     * Set while an opening runs. execute clears it when the opening ends, on every path.
     */
    private val opening = AtomicBoolean(false)
    
    @Suppress("Detekt:TooGenericExceptionCaught")
    private suspend fun disableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit> =
        withContext(Dispatchers.background) {
            // Runs on the background dispatcher and returns the backend result unchanged; only a
            // cancellation becomes an error.
            try {
                blueIdBackendDataSource.disableBlueIdAdminModeSync(secureObjectId, deviceId)
            } catch (cancellation: CancellationException) {
                com.dalronor.response.Result.Error(cancellation)
            }
        }
    
    @Suppress("Detekt:TooGenericExceptionCaught")
    private suspend fun enableTime(secureObjectId: String, deviceId: String): Result<Unit> =
        withContext(Dispatchers.background) {
            try {
                // Server time threshold check
                val isServerTimeDifferenceWithinThreshold = blueIdBackendDataSource.isServerTimeDifferenceWithinThreshold()
                // A null value and false are handled the same way: both return an error, and admin
                // mode is not enabled.
                val isTimeSuccessful = isServerTimeDifferenceWithinThreshold.dataOrNull
                if (isTimeSuccessful == null || !isTimeSuccessful) {
                    com.dalronor.response.Result.Error("Server time difference threshold reached - Device time is behind server time")
                } else {
                    Timber.d("enableBlueIdAdminModeSync")
                    blueIdBackendDataSource.enableBlueIdAdminModeSync(secureObjectId, deviceId)
                }
            } catch (cancellation: CancellationException) {
                com.dalronor.response.Result.Error(cancellation)
            }
        }
    
    @Suppress("Detekt:TooGenericExceptionCaught")
    private suspend fun getUserDeviceId(): Result<String> =
        try {
            // This call does not switch dispatchers itself; execute already calls it from inside
            // its background context.
            getUserDeviceIdUseCase.execute()
        } catch (cancellation: CancellationException) {
            com.dalronor.response.Result.Error(cancellation)
        }
    
    override suspend fun execute(
        secureObjectId: String,
        onBlueIdDeviceDetails: (deviceId: String, batteryStatus: BlueIdBatteryStatus) -> Unit
    ): Result<Unit> =
        withContext(Dispatchers.background) {
            // Only the caller that flips the flag from false to true goes on; a second call while
            // one is running fails this test and gets the error below at once.
            if (opening.compareAndSet(false, true)) {
                try {
                    val deviceId = when (val getUserDeviceIdResult = getUserDeviceId()) {
                        is com.dalronor.response.Result.Success -> {
                            getUserDeviceIdResult.data
                        }
                        is com.dalronor.response.Result.Error -> {
                            // Returning from inside the try still runs the finally block, so a
                            // failed device id lookup still releases the flag.
                            return@withContext getUserDeviceIdResult
                        }
                    }
                
                    val result = try {
                        // Both callbacks capture deviceId, so the SDK's enable and disable calls
                        // use the id fetched above.
                        blueIDSdkDataSource.open(
                            secureObjectId = secureObjectId,
                            enableTime = {
                                enableTime(secureObjectId, deviceId)
                            },
                            disableTime = {
                                disableBlueIdAdminModeSync(secureObjectId, deviceId)
                            },
                            onBlueIdDeviceDetails = onBlueIdDeviceDetails
                        )
                    } catch (cancellation: CancellationException) {
                        com.dalronor.response.Result.Error(cancellation)
                    }
                
                    result
                } finally {
                    opening.set(false)
                }
            } else {
                // This branch does not clear the flag, because the flag belongs to the call that
                // set it.
                com.dalronor.response.Result.Error("An opening request is being processed. You can not request another opening!")
            }
        }
}
