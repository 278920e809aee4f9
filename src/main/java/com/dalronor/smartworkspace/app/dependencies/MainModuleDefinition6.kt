/*
 * Koin definition that exposes Resources taken from the registered Application, so consumers get
 * app-level resources rather than an Activity's.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.content.res.Resources
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition6 : (Scope, ParametersHolder) -> Resources {

    override fun invoke(scope: Scope, params: ParametersHolder): Resources {
        return scope.get<Application>().resources
    }
}
