/*
 * Creates a GetBookableParametersUseCaseImpl around the ScheduleRepository resolved from the Koin
 * scope, written as a named Function2 object instead of an inline definition lambda.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCaseImpl
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetBookableParametersUseCaseSingle : Function2<Scope, ParametersHolder, GetBookableParametersUseCase> {
    /**
     * Only the scope is read. Koin must already be able to resolve ScheduleRepository when this
     * runs, or resolution fails at that moment.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetBookableParametersUseCase =
        GetBookableParametersUseCaseImpl(scope.get<ScheduleRepository>())
}
