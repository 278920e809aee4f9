/*
 * Gets the notification system service from the Application in the scope and casts it to
 * NotificationManager. Because the binding is a single, this lookup happens only once per
 * container.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationManagerDefinition : Function2<Scope, ParametersHolder, NotificationManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationManager =
        scope.get<Application>()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
