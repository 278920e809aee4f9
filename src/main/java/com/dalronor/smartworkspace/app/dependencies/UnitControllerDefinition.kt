package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UnitController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Reads the unit controller from the resolved SmartSpacesSdk; this object caches nothing.
 */
internal object UnitControllerDefinition : Function2<Scope, DefinitionParameters, UnitController> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): UnitController =
        scope.get<SmartSpacesSdk>().unitController
}
