/*
 * Fetches bookable parameters for one unit id and returns them inside a Result.
 */
package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams

interface GetBookableParametersUseCase {
    suspend fun execute(unitId: String): Result<BookableParams>
}
