/*
 * Removes one booking by its id and reports the outcome as a Result.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result

interface RemoveBookingUseCase {
    suspend fun execute(id: String): Result<Unit>
}
