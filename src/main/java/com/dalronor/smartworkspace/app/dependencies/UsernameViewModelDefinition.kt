package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import org.koin.core.scope.Scope
import vd.a_2

object UsernameViewModelDefinition : Function2<Scope, a_2, UsernameViewModel> {
    /**
     * All three constructor arguments come from the scope, and caller parameters are never read.
     */
    override fun invoke(scope: Scope, parameters: a_2): UsernameViewModel =
        UsernameViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
