/*
 * Builds the timeout check use case, whose only dependency is BleScannerDataSource, the type the
 * start and stop definitions also receive.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCaseImpl

internal object IsScanResultTimedOutUseCaseDefinition :
    (Scope, ParametersHolder) -> IsScanResultTimedOutUseCase {
    /**
     * Whether these use cases share one data source depends on how BleScannerDataSource is
     * registered, as this is a plain unqualified lookup.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        IsScanResultTimedOutUseCaseImpl(scope.get(BleScannerDataSource::class, null, null))
}
