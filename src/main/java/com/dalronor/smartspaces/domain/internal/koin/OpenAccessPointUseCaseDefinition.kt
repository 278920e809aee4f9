/*
 * Provides OpenAccessPointUseCaseImpl with a List resolved from the scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCaseImpl

internal object OpenAccessPointUseCaseDefinition :
    (Scope, ParametersHolder) -> OpenAccessPointUseCase {
    /**
     * The lookup uses the raw List class, so type arguments are not checked; among these files,
     * only OpeningProvidersDefinition produces a List.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) = OpenAccessPointUseCaseImpl(
        scope.get(List::class, null, null)
    )
}
