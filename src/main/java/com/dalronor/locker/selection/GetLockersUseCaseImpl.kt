/*
 * Implements the locker query by delegating to the SDK unit controller with fixed filter
 * arguments.
 */
package com.dalronor.locker.selection

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration.Companion.seconds

class GetLockersUseCaseImpl(
    private val unitController: UnitController
) : GetLockersUseCase {

    /**
     * Asks for units that are available now, unsorted and of locker-box type, with 3 seconds
     * converted to 3000 milliseconds as the last argument.
     */
    override fun execute(): Flow<List<IotUnit>> = unitController.getUnits(
        Availability.AvailableNow,
        Sorting.None,
        IotUnit.Type.LOCKER_BOX,
        3.seconds.inWholeMilliseconds,
    )
}
