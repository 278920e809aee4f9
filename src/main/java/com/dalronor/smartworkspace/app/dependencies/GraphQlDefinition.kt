/*
 * Returns the GraphQl client exposed by the SmartSpacesSdk in the Koin scope. It takes no
 * definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GraphQlDefinition : Function2<Scope, ParametersHolder, GraphQl> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GraphQl =
        scope.get<SmartSpacesSdk>().graphQl
}
