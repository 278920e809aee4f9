package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class MainModuleDefinition4(
    private val buildConfiguration: BuildConfiguration
) : (Scope, DefinitionParameters) -> BuildConfiguration {

    override fun invoke(scope: Scope, params: DefinitionParameters): BuildConfiguration {
        return buildConfiguration
    }
}
