/*
 * Returns the authentication controller of the SmartSpacesSdk held in the Koin scope. No new
 * object is created, so every caller shares whatever instance the SDK exposes.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AuthenticationControllerDefinition : Function2<Scope, ParametersHolder, AuthenticationController> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): AuthenticationController {
        return scope.get<SmartSpacesSdk>().authenticationController
    }
}
