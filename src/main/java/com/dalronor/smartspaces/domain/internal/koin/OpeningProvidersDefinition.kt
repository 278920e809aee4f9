package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.OpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan

/**
 * The out projections let providers with different scan and exploration subtypes share one list,
 * which always holds exactly one TapKey provider.
 */
internal object OpeningProvidersDefinition :
    (yd.a_2, vd.a_2) -> List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>> {
    override operator fun invoke(
        scope: yd.a_2,
        parameters: vd.a_2
    ): List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>> = listOf(
        scope.h(TapKeyOpeningProvider::class, null, null)
    )
}
