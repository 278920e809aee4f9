package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Taken from the Application context and registered as a single, so every caller shares one
 * instance.
 */
internal object NotificationManagerDefinition : Function2<Scope, DefinitionParameters, NotificationManager> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationManager =
        scope.get<Application>()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
