package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.screens.password.ChangePasswordViewModel
import org.koin.core.scope.Scope
import vd.a_2

object ChangePasswordViewModelDefinition : Function2<Scope, a_2, ChangePasswordViewModel> {
    /**
     * Both dependencies are resolved from the scope by the constructor's parameter types.
     */
    override fun invoke(scope: Scope, parameters: a_2): ChangePasswordViewModel =
        ChangePasswordViewModel(
            scope.get(),
            scope.get()
        )
}
