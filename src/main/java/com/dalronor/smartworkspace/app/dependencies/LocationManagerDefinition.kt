/*
 * Fetches the location system service from the Application held in the scope and casts it to
 * LocationManager. The singleton therefore keeps a service obtained from the application, not from
 * an activity.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.content.Context
import android.location.LocationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocationManagerDefinition : Function2<Scope, ParametersHolder, LocationManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationManager =
        scope.get<Application>().getSystemService(
            Context.LOCATION_SERVICE
        ) as LocationManager
}
