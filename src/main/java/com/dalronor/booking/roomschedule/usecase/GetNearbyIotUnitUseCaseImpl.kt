/*
 * Looks up a door unit by id among units available now, sorted by distance, returning it only if
 * it is nearby.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class GetNearbyIotUnitUseCaseImpl(private val unitController: UnitController) : GetNearbyIotUnitUseCase {

    /**
     * Takes only the first emission of the units flow, suspending until one arrives.
     */
    override suspend fun execute(unitId: String) = unitController
        .getUnits(
            availability = Availability.AvailableNow,
            Sorting.Distance,
            type = IotUnit.Type.DOOR
        )
        .map { units -> units.firstOrNull { unit -> unit.unitId == unitId } }
        .map { iotUnit ->
            if (iotUnit?.isNearby() == true) {
                iotUnit
            } else {
                // Both an unknown id and a unit that is not nearby give null.
                null
            }
        }
        .first()
}
