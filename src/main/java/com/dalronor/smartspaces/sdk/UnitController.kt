package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import kotlinx.coroutines.flow.Flow

/**
 * The units (doors, lockers) the user may open, with their distance from the BLE scans, and their
 * opening.
 */
interface UnitController {
    val statusLiveData: LiveData<Status>

    /**
     * The units of [type] (all types when null), updated at most every [updateIntervalMillis].
     */
    fun getUnits(
        availability: Availability,
        sorting: Sorting,
        type: IotUnit.Type? = null,
        updateIntervalMillis: Long = DEFAULT_UPDATE_INTERVAL_MILLIS
    ): Flow<List<IotUnit>>

    fun getUnitsLiveData(
        availability: Availability,
        sorting: Sorting,
        type: IotUnit.Type? = null,
        updateIntervalMillis: Long = DEFAULT_UPDATE_INTERVAL_MILLIS
    ): LiveData<Response<List<IotUnit>, Void>>

    fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal): LiveData<Response<IotUnit, OpeningProgress>>

    fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal): LiveData<Response<IotUnit, OpeningProgress>>

    sealed class Status {
        object Initializing : Status()
        object NotLoggedIn : Status()
        /** A lock is being opened or its time set. */
        object Busy : Status()
        /** Scanning can't run: Bluetooth, the location permission or the location service is off. */
        data class Disabled(
            val isBluetoothOff: Boolean,
            val isLocationPermissionMissing: Boolean,
            val isLocationServiceOff: Boolean
        ) : Status()
        object Ready : Status()
    }

    companion object {
        const val DEFAULT_UPDATE_INTERVAL_MILLIS = 1_000L
    }
}
