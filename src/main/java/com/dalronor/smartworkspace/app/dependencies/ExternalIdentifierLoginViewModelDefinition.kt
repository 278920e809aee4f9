/*
 * Creates the ExternalIdentifierLoginViewModel with three constructor dependencies resolved by
 * type from the Koin scope; each must be registered, or resolution fails when this runs, and
 * caller parameters are unused.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object ExternalIdentifierLoginViewModelDefinition :
    Function2<Scope, ParametersHolder, ExternalIdentifierLoginViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalIdentifierLoginViewModel =
        ExternalIdentifierLoginViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
