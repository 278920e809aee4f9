package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import org.koin.core.scope.Scope
import vd.a_2

object PinViewModelDefinition : Function2<Scope, a_2, PinViewModel> {
    override fun invoke(scope: Scope, parameters: a_2): PinViewModel {
        // The caller must pass a PinViewModel.Modes at index 0. Any other type fails the cast with
        // ClassCastException.
        val modes = parameters.a(0, PinViewModel.Modes::class) as PinViewModel.Modes
        return PinViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            modes
        )
    }
}
