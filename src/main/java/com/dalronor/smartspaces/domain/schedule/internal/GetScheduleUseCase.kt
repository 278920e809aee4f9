/*
 * Loads one page of time periods for a unit between two bounds, which are given as strings, with
 * paging set by a PageConfig.
 */
package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.schedule.TimePeriod

interface GetScheduleUseCase {

    suspend fun execute(
        unitId: String,
        endsAfter: String,
        startsBefore: String,
        pageConfig: PageConfig
    ): Result<Paged<TimePeriod>>
}
