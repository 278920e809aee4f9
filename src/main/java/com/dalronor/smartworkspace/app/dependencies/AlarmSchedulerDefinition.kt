/*
 * Assembles the AlarmScheduler. An AlarmNotification is built from two scope values, then passed
 * to AlarmSchedulerProvider together with the Application, AlarmScheduler.Factory and the build
 * configuration given at construction, and the provider's alarmScheduler is returned.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.screens.alarm.AlarmNotification
import com.dalronor.smartworkspace.app.screens.alarm.AlarmSchedulerProvider
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal class AlarmSchedulerDefinition(
    private val buildConfiguration: BuildConfiguration
) : Function2<Scope, ParametersHolder, AlarmScheduler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AlarmScheduler {
        // A fresh notification is built on every invoke rather than resolved from the scope.
        val notification = AlarmNotification(
            scope.get(),
            scope.get()
        )
        return AlarmSchedulerProvider(
            scope.get<Application>(),
            notification,
            AlarmScheduler.Factory,
            buildConfiguration
        ).alarmScheduler
    }
}
