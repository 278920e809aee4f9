/*
 * Provides DecryptWithAesUseCaseImpl through its no-argument constructor, so it needs nothing from
 * the scope and each invocation yields a fresh instance.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithAesUseCaseImpl

internal object DecryptWithAesUseCaseDefinition :
    (Scope, ParametersHolder) -> DecryptWithAesUseCase {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) = DecryptWithAesUseCaseImpl()
}
