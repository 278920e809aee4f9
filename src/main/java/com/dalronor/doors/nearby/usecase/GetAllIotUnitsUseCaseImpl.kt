/*
 * Answers the all-units query by passing the call straight to the unit controller. It applies no
 * availability filter and no sorting. The requested type goes through unchanged, and the
 * controller's flow is returned as is.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

class GetAllIotUnitsUseCaseImpl(
    private val unitController: UnitController
) : GetAllIotUnitsUseCase {

    override fun execute(iotType: IotUnit.Type): Flow<List<IotUnit>> = unitController.getUnits(
        Availability.All,
        Sorting.None,
        iotType
    )
}
