package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import org.koin.core.scope.Scope
import vd.a_2

object NotificationWrapperDefinition : Function2<Scope, a_2, NotificationWrapper> {
    /**
     * Takes the Application rather than an activity context, so the wrapper does not hold on to
     * any screen.
     */
    override fun invoke(scope: Scope, parameters: a_2): NotificationWrapper =
        NotificationWrapper(
            scope.get<Application>(),
            scope.get()
        )
}
