/*
 * Builds the scan status use case over BleScannerDataSource, the same type that the start, stop,
 * timeout and repository definitions also resolve.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCaseImpl

internal object GetBleScanStatusUseCaseDefinition :
    (Scope, ParametersHolder) -> GetBleScanStatusUseCase {
    /**
     * Koin raises its missing-definition error here if no unqualified BleScannerDataSource can be
     * found in the scope.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        GetBleScanStatusUseCaseImpl(scope.get(BleScannerDataSource::class, null, null))
}
