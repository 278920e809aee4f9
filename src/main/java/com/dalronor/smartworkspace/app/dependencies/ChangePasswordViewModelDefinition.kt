/*
 * Creates a ChangePasswordViewModel from two dependencies resolved by type from the Koin scope;
 * the injection parameters are ignored, so the caller passes nothing.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.screens.password.ChangePasswordViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object ChangePasswordViewModelDefinition : Function2<Scope, ParametersHolder, ChangePasswordViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChangePasswordViewModel =
        ChangePasswordViewModel(
            scope.get(),
            scope.get()
        )
}
