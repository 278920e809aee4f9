/*
 * A Koin definition function: each call builds a new RefreshAuthTokenUseCase around the scope's
 * UserRepository and ignores the parameters.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for the token refresh that RefreshAuthTokenWorker runs.
 */
internal object RefreshAuthTokenUseCaseFactory : Function2<Scope, ParametersHolder, RefreshAuthTokenUseCase> {
    /**
     * Koin throws here if the scope has no UserRepository.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): RefreshAuthTokenUseCase =
        RefreshAuthTokenUseCase(scope.get<UserRepository>())
}
