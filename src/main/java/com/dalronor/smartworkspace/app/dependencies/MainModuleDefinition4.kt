/*
 * Koin definition that returns the BuildConfiguration instance given to its constructor on every
 * call, ignoring the scope and any parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MainModuleDefinition4(
    private val buildConfiguration: BuildConfiguration
) : (Scope, ParametersHolder) -> BuildConfiguration {

    override fun invoke(scope: Scope, params: ParametersHolder): BuildConfiguration {
        return buildConfiguration
    }
}
