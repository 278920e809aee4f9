/*
 * Supplies Koin with ExternalTokenLoginUseCase, built as ExternalTokenLoginUseCaseImpl over
 * UserRepository and RegisterMobileDeviceUseCase.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_32 : Function2<Scope, ParametersHolder, ExternalTokenLoginUseCase> {
    /**
     * Both dependencies come from the caller's scope under default bindings;
     * RegisterMobileDeviceUseCase is the type that DomainKoinModuleModule1_35 constructs with its
     * clientId.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): ExternalTokenLoginUseCase =
        ExternalTokenLoginUseCaseImpl(
            factory.get(UserRepository::class, null, null),
            factory.get(RegisterMobileDeviceUseCase::class, null, null)
        )
}
