/*
 * Hands the id to the repository unchecked and returns its Result as is.
 */
package com.dalronor.smartspaces.domain.booking.internal

import com.dalronor.response.Result

class RemoveBookingUseCaseImpl(private val bookingRepository: BookingRepository) : RemoveBookingUseCase {
    override suspend fun execute(id: String): Result<Unit> = bookingRepository.removeBooking(id)
}
