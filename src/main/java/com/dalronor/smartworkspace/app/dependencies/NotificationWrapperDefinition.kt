/*
 * Creates the NotificationWrapper from the Application and one more scope dependency; the
 * Application is requested explicitly by type, while the second argument's type is inferred from
 * the constructor.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object NotificationWrapperDefinition : Function2<Scope, ParametersHolder, NotificationWrapper> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationWrapper =
        NotificationWrapper(
            scope.get<Application>(),
            scope.get()
        )
}
