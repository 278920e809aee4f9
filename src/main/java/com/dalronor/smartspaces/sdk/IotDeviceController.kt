package com.dalronor.smartspaces.sdk

import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import kotlinx.coroutines.flow.Flow

/**
 * The IoT devices of the user's spaces: their properties, and setting their state.
 */
interface IotDeviceController {
    suspend fun execute(stateChangeRequest: StateChangeRequest): Result<Unit>

    /**
     * The devices that pass the filters (all when null), read again every [updateIntervalMillis].
     */
    fun getIotDevices(
        sorting: Sorting,
        iotDeviceFilter: IotDeviceFilter? = null,
        propertyFilter: PropertyFilter? = null,
        updateIntervalMillis: Long = UnitController.DEFAULT_UPDATE_INTERVAL_MILLIS
    ): Flow<Result<List<IotDevice>>>
}

/** Keeps the devices whose id or unit is listed; a null list lets every one through. */
data class IotDeviceFilter(val iotDeviceIds: Set<String>? = null, val unitIds: Set<String>? = null)

/** Keeps the properties whose identifier (POWER, INTENSITY ...) is listed. */
data class PropertyFilter(val identifiers: Set<String>)
