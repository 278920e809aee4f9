/*
 * Creates the UsernameViewModel from three dependencies resolved by type in the Koin scope and
 * ignores any injection parameters the caller passes.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object UsernameViewModelDefinition : Function2<Scope, ParametersHolder, UsernameViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UsernameViewModel =
        UsernameViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
