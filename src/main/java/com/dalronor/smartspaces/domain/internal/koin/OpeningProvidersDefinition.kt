/*
 * Collects the opening providers into a list whose single entry is the TapKeyOpeningProvider taken
 * from the scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.OpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan

/**
 * The out projections let providers for different BleScan subtypes and NearbyExploration subtypes
 * sit in one list.
 */
internal object OpeningProvidersDefinition :
    (Scope, ParametersHolder) -> List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>> {
    /**
     * Supporting another provider means adding another scope lookup to listOf; each entry is
     * resolved when this factory runs.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>> = listOf(
        scope.get(TapKeyOpeningProvider::class, null, null)
    )
}
