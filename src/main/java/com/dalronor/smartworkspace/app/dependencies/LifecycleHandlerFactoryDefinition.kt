/*
 * Builds a LifecycleHandlerFactory with its no-argument constructor. It needs nothing from the
 * scope or from parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LifecycleHandlerFactoryDefinition : Function2<Scope, ParametersHolder, LifecycleHandlerFactory> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LifecycleHandlerFactory =
        LifecycleHandlerFactory()
}
