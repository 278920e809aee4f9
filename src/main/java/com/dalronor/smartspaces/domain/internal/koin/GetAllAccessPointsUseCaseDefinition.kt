/*
 * Assembles GetAllAccessPointsUseCaseImpl from the access point repository, the BLE scan
 * repository and a List, all resolved from the scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCaseImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository

internal object GetAllAccessPointsUseCaseDefinition :
    (Scope, ParametersHolder) -> GetAllAccessPointsUseCase {
    /**
     * The List is looked up by its raw class with no qualifier, so its type arguments are not
     * checked and it receives whichever unqualified List definition the scope holds;
     * OpeningProvidersDefinition is the only factory in these files that returns a List.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ) = GetAllAccessPointsUseCaseImpl(
        scope.get(AccessPointRepository::class, null, null),
        scope.get(BleScanRepository::class, null, null),
        scope.get(List::class, null, null)
    )
}
