/*
 * Looks up the shared SmartSpacesSdk in the Koin scope and returns its access point controller. It
 * builds nothing itself and ignores any definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccessPointControllerDefinition : Function2<Scope, ParametersHolder, AccessPointController> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): AccessPointController =
        scope.get<SmartSpacesSdk>().accessPointController
}
