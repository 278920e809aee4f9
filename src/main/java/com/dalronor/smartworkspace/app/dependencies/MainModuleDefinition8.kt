/*
 * Koin definition that builds a LocationEnabledLiveData from two scope dependencies, a Context and
 * a LocationManager.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.content.Context
import android.location.LocationManager
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition8 : (Scope, ParametersHolder) -> LocationEnabledLiveData {

    override fun invoke(scope: Scope, params: ParametersHolder): LocationEnabledLiveData {
        // Both must already be registered in the scope; they are passed Context first, then
        // LocationManager.
        return LocationEnabledLiveData(
            scope.get<Context>(),
            scope.get<LocationManager>()
        )
    }
}
