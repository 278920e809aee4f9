package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCaseImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository

internal object GetAllAccessPointsUseCaseDefinition :
    (yd.a_2, vd.a_2) -> GetAllAccessPointsUseCase {
    /**
     * The third argument is looked up by the raw List class, and element types are erased, so this
     * key cannot tell list types apart.
     */
    override operator fun invoke(
        scope: yd.a_2,
        parameters: vd.a_2
    ) = GetAllAccessPointsUseCaseImpl(
        scope.h(AccessPointRepository::class, null, null),
        scope.h(BleScanRepository::class, null, null),
        scope.h(List::class, null, null)
    )
}
