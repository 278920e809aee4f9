package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration

internal object BleScannerConfigurationDefinition :
    (yd.a_2, vd.a_2) -> BleScannerConfiguration {
    /**
     * Always the default configuration. Nothing is taken from the scope or the parameters.
     */
    override operator fun invoke(scope: yd.a_2, parameters: vd.a_2) =
        BleScannerConfiguration.default()
}
