/*
 * Koin definition that supplies NavigatorImpl wherever Navigator is requested, creating a new
 * instance per invocation and ignoring scope and parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.Navigator
import com.dalronor.smartworkspace.app.NavigatorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainModuleDefinition43 : (Scope, ParametersHolder) -> Navigator {

    override fun invoke(scope: Scope, params: ParametersHolder): Navigator {
        return NavigatorImpl()
    }
}
