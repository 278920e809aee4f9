package com.dalronor.smartworkspace.app.dependencies

import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import u3.x_2

/**
 * Built from the Context resolved from the scope; parameters are ignored.
 */
internal object MainModuleDefinition5 : (Scope, DefinitionParameters) -> x_2 {

    override fun invoke(scope: Scope, params: DefinitionParameters): x_2 {
        return x_2.j(scope.get<Context>())
    }
}
