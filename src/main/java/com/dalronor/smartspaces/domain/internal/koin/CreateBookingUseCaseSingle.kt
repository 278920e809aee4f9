/*
 * Builds a CreateBookingUseCaseImpl from the BookingRepository in the given Koin scope, packaged
 * as a stateless object shaped like a Koin definition lambda.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCaseImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CreateBookingUseCaseSingle : Function2<Scope, ParametersHolder, CreateBookingUseCase> {
    /**
     * Each call constructs a fresh instance, and the ParametersHolder is ignored. Whether the
     * result is shared depends on how this object is registered.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CreateBookingUseCase =
        CreateBookingUseCaseImpl(scope.get<BookingRepository>())
}
