/*
 * Creates the ExternalOAuthLoginViewModel from three dependencies that Koin resolves by their
 * constructor parameter types; nothing in the parameters holder is read.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object ExternalOAuthLoginViewModelDefinition :
    Function2<Scope, ParametersHolder, ExternalOAuthLoginViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalOAuthLoginViewModel =
        ExternalOAuthLoginViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
