/*
 * Wraps the BlueID SDK in suspend calls that return Result. It covers initialization with an API
 * key and trust center host, synchronization, status as a StateFlow, device and secure object
 * lookups, and opening a secure object.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import kotlinx.coroutines.flow.StateFlow
import org.threeten.bp.Instant

interface BlueIDSdkDataSource {
    suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String>

    suspend fun isInitialized(): Boolean

    /**
     * By default this forwards to isInitialized, so an implementer only has to override that one
     * method.
     */
    suspend fun isInitialize(): Boolean = isInitialized()

    suspend fun destroy()

    suspend fun synchronize(): Result<Unit>

    fun status(): StateFlow<BlueIdStatus>

    fun lastSynchronizationDate(): Instant

    suspend fun deviceId(): Result<String>

    suspend fun getSecureObjectIds(): Result<Set<String>>

    /**
     * enableTime and disableTime are suspend callbacks returning Result, and onBlueIdDeviceDetails
     * receives the device long name and battery state.
     */
    suspend fun open(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onBlueIdDeviceDetails: (deviceLongName: String, batteryState: BlueIdBatteryStatus) -> Unit,
    ): Result<Unit>
}
