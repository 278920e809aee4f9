/*
 * Supplies Koin with RemoveBookingUseCase, built as RemoveBookingUseCaseImpl around the
 * BookingRepository registered in the scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_3 : Function2<Scope, ParametersHolder, RemoveBookingUseCase> {
    /**
     * Only one dependency is needed; a missing BookingRepository binding makes Koin's get throw.
     */
    override fun invoke(single: Scope, it: ParametersHolder): RemoveBookingUseCase =
        RemoveBookingUseCaseImpl(single.get(BookingRepository::class, null, null))
}
