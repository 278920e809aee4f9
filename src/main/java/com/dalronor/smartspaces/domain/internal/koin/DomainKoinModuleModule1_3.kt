package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCaseImpl
import org.koin.core.scope.Scope
import vd.a_2

/**
 * Resolves BookingRepository with no qualifier or parameters, so the default binding for that type
 * is used.
 */
internal object DomainKoinModuleModule1_3 : Function2<Scope, a_2, RemoveBookingUseCase> {
    override fun invoke(single: Scope, it: a_2): RemoveBookingUseCase =
        RemoveBookingUseCaseImpl(single.get(BookingRepository::class, null, null))
}
