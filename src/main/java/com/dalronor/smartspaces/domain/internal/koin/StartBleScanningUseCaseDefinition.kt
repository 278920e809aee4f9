/*
 * Builds the scan start use case from the BleScannerDataSource and the BleScannerConfiguration in
 * the scope; BleScannerConfigurationDefinition supplies the configuration as
 * BleScannerConfiguration.default().
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCaseImpl

internal object StartBleScanningUseCaseDefinition :
    (Scope, ParametersHolder) -> StartBleScanningUseCase {
    /**
     * The data source is resolved before the configuration, so a missing data source fails without
     * ever invoking the configuration definition.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        StartBleScanningUseCaseImpl(
            scope.get(BleScannerDataSource::class, null, null),
            scope.get(BleScannerConfiguration::class, null, null)
        )
}
