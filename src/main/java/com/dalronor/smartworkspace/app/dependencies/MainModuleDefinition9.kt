/*
 * Koin definition that creates the SmartSpacesSdk through SmartSpaceSdkFactory.create, using the
 * registered Application and BuildConfiguration.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartworkspace.app.utils.SmartSpaceSdkFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition9 : (Scope, ParametersHolder) -> SmartSpacesSdk {

    override fun invoke(scope: Scope, params: ParametersHolder): SmartSpacesSdk {
        // The factory does the construction; this definition only resolves the two inputs, so both
        // must be defined in the scope first.
        return SmartSpaceSdkFactory.create(
            scope.get<Application>(),
            scope.get<BuildConfiguration>()
        )
    }
}
