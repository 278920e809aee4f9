/*
 * Provides StopBleScanningUseCaseImpl over BleScannerDataSource, the same dependency type the
 * start use case receives, so whether stop and start act on one scanner depends on how that type
 * is registered in the scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCaseImpl

internal object StopBleScanningUseCaseDefinition :
    (Scope, ParametersHolder) -> StopBleScanningUseCase {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        StopBleScanningUseCaseImpl(scope.get(BleScannerDataSource::class, null, null))
}
