/*
 * Supplies BleScannerConfiguration.default() as the scanner configuration; nothing is read from
 * the scope, so these settings change only by editing that default.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration

internal object BleScannerConfigurationDefinition :
    (Scope, ParametersHolder) -> BleScannerConfiguration {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        BleScannerConfiguration.default()
}
