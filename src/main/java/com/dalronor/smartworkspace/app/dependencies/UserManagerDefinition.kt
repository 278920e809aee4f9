/*
 * Returns the user manager of the SmartSpacesSdk found in the Koin scope. It creates nothing and
 * ignores definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserManagerDefinition : Function2<Scope, ParametersHolder, UserManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): UserManager =
        scope.get<SmartSpacesSdk>().userManager
}
