/*
 * Constructs LogoutIfAuthTokenIsExpiredUseCase directly around the UserRepository from the Koin
 * scope, since this use case has no separate implementation type here.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LogoutIfAuthTokenIsExpiredUseCaseFactory : Function2<Scope, ParametersHolder, LogoutIfAuthTokenIsExpiredUseCase> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LogoutIfAuthTokenIsExpiredUseCase =
        LogoutIfAuthTokenIsExpiredUseCase(scope.get<UserRepository>())
}
