package com.dalronor.smartworkspace.app.dependencies

import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import org.koin.core.scope.Scope
import vd.a_2

object AlarmObserverDefinition : Function2<Scope, a_2, AlarmObserver> {
    /**
     * Observes the liveData of the AlarmDataSource the scope resolves. It is bound to the whole
     * app process rather than to one screen.
     */
    override fun invoke(scope: Scope, parameters: a_2): AlarmObserver =
        AlarmObserver(
            scope.get<AlarmDataSource>().liveData,
            ProcessLifecycleOwner.get(),
            scope.get(),
            scope.get()
        )
}
