/*
 * Produces a GetRootUnitsUseCaseImpl from the UnitRepository held in the Koin scope, using the
 * Scope-and-parameters signature of a Koin definition.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCaseImpl
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetRootUnitsUseCaseSingle : Function2<Scope, ParametersHolder, GetRootUnitsUseCase> {
    /**
     * Runs each time Koin resolves this binding, and any passed parameters are discarded.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetRootUnitsUseCase =
        GetRootUnitsUseCaseImpl(scope.get<UnitRepository>())
}
