/*
 * Builds the AlarmDataSource for Koin by passing the build configuration given at construction,
 * plus two values resolved from the scope, to AlarmDataSourceProvider and returning its
 * alarmDataSource.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSourceProvider
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal class AlarmDataSourceDefinition(
    private val buildConfiguration: BuildConfiguration
) : Function2<Scope, ParametersHolder, AlarmDataSource> {
    /**
     * A new provider is created on each invoke, and the injection parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AlarmDataSource =
        AlarmDataSourceProvider(
            buildConfiguration,
            scope.get(),
            scope.get()
        ).alarmDataSource
}
