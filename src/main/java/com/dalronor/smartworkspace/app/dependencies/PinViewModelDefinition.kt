/*
 * Creates a PinViewModel from four scope dependencies and a Modes value that the caller must pass
 * as the first injection parameter.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object PinViewModelDefinition : Function2<Scope, ParametersHolder, PinViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PinViewModel {
        // Resolution fails if the caller supplies no Modes at index 0.
        val modes = parameters.elementAt(0, PinViewModel.Modes::class) as PinViewModel.Modes
        return PinViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            modes
        )
    }
}
