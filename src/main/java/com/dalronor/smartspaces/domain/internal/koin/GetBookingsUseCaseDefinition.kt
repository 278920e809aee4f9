package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCaseImpl

/**
 * Builds GetBookingsUseCaseImpl from the BookingRepository the scope provides and exposes it only
 * as the interface.
 */
internal object GetBookingsUseCaseDefinition : (yd.a_2, vd.a_2) -> GetBookingsUseCase {
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) = GetBookingsUseCaseImpl(
        scope.h(BookingRepository::class, null, null)
    )
}
