/*
 * Looks up the current user, parses endsAfter and queries the repository for bookable units
 * limited to active booking states; a parse failure becomes an error result.
 */
package com.dalronor.smartspaces.domain.unit.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.internal.BookingState
import com.dalronor.smartspaces.domain.time.SInstant
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.domain.user.internal.UserRepository

class GetBookableUnitsUseCaseImpl(
    private val unitRepository: UnitRepository,
    private val userRepository: UserRepository
) : GetBookableUnitsUseCase {
    override suspend fun execute(
        parentUnitId: String,
        pageConfig: PageConfig,
        endsAfter: String
    ): Result<Paged<DalronorUnit.BookableUnit>> = userRepository.getUser().dataOrNull.let {
        val activeStates = BookingState.Active.all()
        // If endsAfter cannot be parsed, the repository is never called, and the Result.Error
        // names the rejected text.
        SInstant.of(endsAfter)?.let { endsAfterInstant ->
            unitRepository
                .getBookableUnits(
                    endsAfter = endsAfterInstant,
                    userId = it?.id,
                    bookingStateList = activeStates,
                    parentUnitId = parentUnitId,
                    pageConfig = pageConfig
                )
        } ?: Result.Error("Could not parse $endsAfter")
    }
}
