package com.dalronor.smartworkspace.app.dependencies

import android.content.Context
import android.location.LocationManager
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainModuleDefinition8 : (Scope, DefinitionParameters) -> LocationEnabledLiveData {

    /**
     * Context and LocationManager must both be resolvable from the scope and are passed in that
     * order.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): LocationEnabledLiveData {
        return LocationEnabledLiveData(
            scope.get<Context>(),
            scope.get<LocationManager>()
        )
    }
}
