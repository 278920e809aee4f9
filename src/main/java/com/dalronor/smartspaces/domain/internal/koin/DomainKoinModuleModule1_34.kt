/*
 * Supplies Koin with ChangePasswordUseCase, built as ChangePasswordUseCaseImpl over the scope's
 * UserRepository.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCaseImpl
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object DomainKoinModuleModule1_34 : Function2<Scope, ParametersHolder, ChangePasswordUseCase> {
    /**
     * Unlike the login builders, it takes no RegisterMobileDeviceUseCase, only the UserRepository
     * resolved under its default binding.
     */
    override fun invoke(factory: Scope, it: ParametersHolder): ChangePasswordUseCase =
        ChangePasswordUseCaseImpl(factory.get(UserRepository::class, null, null))
}
