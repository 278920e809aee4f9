/*
 * Builds NonEmptyIconsData.Factory from four dependencies resolved by type, plus the alarm data
 * source's liveData, so the factory is handed that observable rather than the data source itself.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.main.NonEmptyIconsData
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object NonEmptyIconsDataFactoryDefinition : Function2<Scope, ParametersHolder, NonEmptyIconsData.Factory> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NonEmptyIconsData.Factory =
        NonEmptyIconsData.Factory(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get<AlarmDataSource>().liveData
        )
}
