package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.screens.settings.SettingsViewModel
import org.koin.core.scope.Scope
import vd.a_2

object SettingsViewModelDefinition : Function2<Scope, a_2, SettingsViewModel> {
    /**
     * All six dependencies come from the scope, and the parameters object is never read.
     */
    override fun invoke(scope: Scope, parameters: a_2): SettingsViewModel =
        SettingsViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
