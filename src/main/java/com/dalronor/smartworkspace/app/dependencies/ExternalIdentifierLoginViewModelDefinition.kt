package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginViewModel
import org.koin.core.scope.Scope
import vd.a_2

object ExternalIdentifierLoginViewModelDefinition :
    Function2<Scope, a_2, ExternalIdentifierLoginViewModel> {
    /**
     * Built the same way as the OAuth login view model: three scope-resolved dependencies, with
     * the parameters object ignored.
     */
    override fun invoke(scope: Scope, parameters: a_2): ExternalIdentifierLoginViewModel =
        ExternalIdentifierLoginViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
