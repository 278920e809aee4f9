package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import ya.b_2

class GetNearbyDoorsUseCaseImpl(unitController: UnitController) : GetNearbyDoorsUseCase {
    /**
     * Sorted by distance, so the first unit passing isNearby is the closest nearby door; null when
     * none qualifies.
     */
    private val nearbyDoor = unitController
        .getUnits(
            Availability.AvailableNow,
            Sorting.Distance,
            IotUnit.Type.DOOR,
            b_2.e(b_2.b.c(0b10))
        )
        .map { iotUnits -> iotUnits.firstOrNull { it.isNearby() } }
        // emit only when the nearest door changes
        .distinctUntilChanged { old, new -> old?.id == new?.id }

    /**
     * Returns the same flow instance on every call.
     */
    override fun getNearbyDoor() = nearbyDoor
}
