/*
 * Supplies Koin with UsernamePasswordLoginUseCase, built as UsernamePasswordLoginUseCaseImpl over
 * UserRepository and RegisterMobileDeviceUseCase.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCaseImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_33 : Function2<Scope, ParametersHolder, UsernamePasswordLoginUseCase> {
    /**
     * Same dependency pair and order as the OAuth and external-token builders; if either has no
     * unqualified binding, Koin's get throws before the Impl is constructed.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): UsernamePasswordLoginUseCase =
        UsernamePasswordLoginUseCaseImpl(
            factory.get(UserRepository::class, null, null),
            factory.get(RegisterMobileDeviceUseCase::class, null, null)
        )
}
