/*
 * Creates SettingsViewModel with six constructor arguments, each resolved by type from the Koin
 * scope; it reads no caller parameters, so it can be requested without any.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.screens.settings.SettingsViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object SettingsViewModelDefinition : Function2<Scope, ParametersHolder, SettingsViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SettingsViewModel =
        SettingsViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
