package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCaseImpl

internal object OpenAccessPointUseCaseDefinition :
    (yd.a_2, vd.a_2) -> OpenAccessPointUseCase {
    /**
     * Uses the same raw List key as GetAllAccessPointsUseCaseDefinition, so both use cases receive
     * what that key yields.
     */
    override operator fun invoke(
        scope: yd.a_2,
        parameters: vd.a_2
    ) = OpenAccessPointUseCaseImpl(
        scope.h(List::class, null, null)
    )
}
