/*
 * Turns the SDK unit stream into a sorted list of nearby locker groups and passes the Bluetooth
 * error state through, both as LiveData.
 */
package com.dalronor.locker.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.dalronor.core.BluetoothError
import com.dalronor.locker.LockerGroupSelection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LockerGroupSelectionViewModel(
    bluetoothError: BluetoothError,
    getLockersUseCase: GetLockersUseCase,
) : ViewModel() {

    /**
     * For each emitted list, nearby units are kept and mapped to groups, equal groups are dropped,
     * and the rest are sorted by display name; for example, groups B, A, B become A, B.
     */
    private val lockers: Flow<List<LockerGroupSelection>> = getLockersUseCase.execute()
        .map { list ->
            list.filter {
                it.isNearby
            }.map {
                LockerGroupSelection.from(it)
            }.distinct().sortedBy {
                it.displayName
            }
        }

    /**
     * asLiveData collects the flow only while the LiveData has active observers.
     */
    val lockerGroupSelectionsLiveData: LiveData<List<LockerGroupSelection>> = lockers.asLiveData()
    val bluetoothError: LiveData<Boolean> = bluetoothError.liveData
}
