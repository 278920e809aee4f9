/*
 * Supplies Koin with OAuthLoginUseCase, built as OAuthLoginUseCaseImpl from UserRepository and
 * RegisterMobileDeviceUseCase.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_31 : Function2<Scope, ParametersHolder, OAuthLoginUseCase> {
    /**
     * The pair of UserRepository and RegisterMobileDeviceUseCase, in this order, is also what the
     * external-token and username-password login builders pass.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): OAuthLoginUseCase =
        OAuthLoginUseCaseImpl(
            factory.get(UserRepository::class, null, null),
            factory.get(RegisterMobileDeviceUseCase::class, null, null)
        )
}
