package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSourceProvider
import org.koin.core.scope.Scope
import vd.a_2

internal class AlarmDataSourceDefinition(
    private val buildConfiguration: BuildConfiguration
) : Function2<Scope, a_2, AlarmDataSource> {
    /**
     * A new AlarmDataSourceProvider is built per call and only its alarmDataSource is returned.
     * The other two arguments are resolved from the scope by type.
     */
    override fun invoke(scope: Scope, parameters: a_2): AlarmDataSource =
        AlarmDataSourceProvider(
            buildConfiguration,
            scope.get(),
            scope.get()
        ).alarmDataSource
}
