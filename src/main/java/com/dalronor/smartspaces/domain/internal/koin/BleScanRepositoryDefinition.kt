/*
 * Builds the BleScanRepository from two scope lookups: the BleScannerDataSource and the
 * BleScanParser.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepositoryImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource

internal object BleScanRepositoryDefinition : (Scope, ParametersHolder) -> BleScanRepository {
    /**
     * Arguments resolve left to right, so a missing data source fails before the parser is looked
     * up; resolving the parser can in turn pull in BleCalibration and Context through their own
     * definitions.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder) =
        BleScanRepositoryImpl(
            scope.get(BleScannerDataSource::class, null, null),
            scope.get(BleScanParser::class, null, null)
        )
}
