/*
 * Creates an AlarmObserver from the alarm data source's liveData, the process-wide lifecycle owner
 * and two more scope dependencies, so it is not tied to any single activity or fragment.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object AlarmObserverDefinition : Function2<Scope, ParametersHolder, AlarmObserver> {
    /**
     * AlarmDataSource must be resolvable here, because its liveData is read directly.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AlarmObserver =
        AlarmObserver(
            scope.get<AlarmDataSource>().liveData,
            ProcessLifecycleOwner.get(),
            scope.get(),
            scope.get()
        )
}
