/*
 * Data source for units; bookable-unit queries take an already parsed instant, an optional user
 * id, the booking states to match and paging settings, while root units come back unpaged.
 */
package com.dalronor.smartspaces.domain.unit.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.internal.BookingState
import com.dalronor.smartspaces.domain.time.SInstant
import com.dalronor.smartspaces.domain.unit.DalronorUnit

interface UnitRepository {
    suspend fun getBookableUnits(
        endsAfter: SInstant,
        userId: String?,
        bookingStateList: List<BookingState>,
        parentUnitId: String,
        pageConfig: PageConfig
    ): Result<Paged<DalronorUnit.BookableUnit>>

    suspend fun getRootUnits(): Result<List<DalronorUnit.RootUnit>>
}
