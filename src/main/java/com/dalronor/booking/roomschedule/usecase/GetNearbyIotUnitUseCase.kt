package com.dalronor.booking.roomschedule.usecase

import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * Retrieves the [IotUnit] with the given [unitId] or null, if not found.
 */
interface GetNearbyIotUnitUseCase {

    /**
     * Retrieve all [IotUnit] which are available now and return the one with the given [unitId],
     * if it is nearby.
     *
     * @param [unitId] the id of the unit to retrieve
     *
     * @return the retrieved [IotUnit] or null
     */
    suspend fun execute(unitId: String): IotUnit?
}
