/*
 * Looks up the shared SmartSpacesSdk in the scope and returns its tap controller. Any definition
 * parameters are ignored.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.TapController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TapControllerDefinition : Function2<Scope, ParametersHolder, TapController> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TapController =
        scope.get<SmartSpacesSdk>().tapController
}
