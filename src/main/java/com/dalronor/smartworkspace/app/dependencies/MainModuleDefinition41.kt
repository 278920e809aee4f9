/*
 * Koin definition that builds an AlarmViewModel from one caller-supplied parameter plus four
 * dependencies resolved from the scope.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition41 : (Scope, ParametersHolder) -> AlarmViewModel {

    /**
     * Callers must pass at least one parameter when requesting this ViewModel, and the first must
     * be a String.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): AlarmViewModel {
        // The first definition parameter is the id of the item to scroll to
        val scrollToItemId = params.component1<String>()
        // The scroll id comes first, then GraphQl, AlarmDataSource, AlarmScheduler and
        // BuildConfiguration, each of which must already be registered in the scope.
        return AlarmViewModel(
            scrollToItemId,
            scope.get<GraphQl>(),
            scope.get<AlarmDataSource>(),
            scope.get<AlarmScheduler>(),
            scope.get<BuildConfiguration>()
        )
    }
}
