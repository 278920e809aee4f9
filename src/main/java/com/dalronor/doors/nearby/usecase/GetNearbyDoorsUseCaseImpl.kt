/*
 * Reduces the controller's list of doors that are available now, sorted by distance, to the first
 * unit that reports itself nearby, or null when there is none. The chain is built once in the
 * constructor, and each call returns that same Flow object.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.seconds

class GetNearbyDoorsUseCaseImpl(unitController: UnitController) : GetNearbyDoorsUseCase {
    /**
     * The literal 0b10 is two seconds, passed to the controller as 2000 milliseconds. Doors with
     * the same id count as equal, so a change to other fields of the same door emits nothing.
     */
    private val nearbyDoor = unitController
        .getUnits(
            Availability.AvailableNow,
            Sorting.Distance,
            IotUnit.Type.DOOR,
            0b10.seconds.inWholeMilliseconds
        )
        .map { iotUnits -> iotUnits.firstOrNull { it.isNearby() } }
        // emit only when the nearest door changes
        .distinctUntilChanged { old, new -> old?.id == new?.id }

    override fun getNearbyDoor() = nearbyDoor
}
