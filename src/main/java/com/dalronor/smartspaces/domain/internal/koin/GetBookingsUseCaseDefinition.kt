/*
 * Provides GetBookingsUseCaseImpl with the BookingRepository looked up from the scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCaseImpl

internal object GetBookingsUseCaseDefinition : (Scope, ParametersHolder) -> GetBookingsUseCase {
    /**
     * The repository is resolved by class with a null qualifier, so only an unqualified
     * BookingRepository definition can satisfy it; qualified ones are not considered.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) = GetBookingsUseCaseImpl(
        scope.get(BookingRepository::class, null, null)
    )
}
