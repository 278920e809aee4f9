/*
 * Returns the SmartSpacesSdk's unit controller from the Koin scope. It creates nothing and ignores
 * definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UnitController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UnitControllerDefinition : Function2<Scope, ParametersHolder, UnitController> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): UnitController =
        scope.get<SmartSpacesSdk>().unitController
}
