/*
 * Supplies Koin with GetBookableUnitsUseCase, built as GetBookableUnitsUseCaseImpl from
 * UnitRepository and UserRepository.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCaseImpl
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_4 : Function2<Scope, ParametersHolder, GetBookableUnitsUseCase> {
    /**
     * Both repositories are resolved from the caller's scope in constructor order, with no
     * qualifier or parameters; if either is unregistered, Koin's get throws and no use case is
     * created.
     */
    override fun invoke(single: Scope, it: ParametersHolder): GetBookableUnitsUseCase =
        GetBookableUnitsUseCaseImpl(
            single.get(UnitRepository::class, null, null),
            single.get(UserRepository::class, null, null)
        )
}
