/*
 * Creates SingleViewModel from nine scope-resolved dependencies plus a NavGraphProvider taken from
 * the caller's parameters; the caller must pass a FragmentActivity at index 0 and the
 * NavGraphProvider at index 1.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.fragment.app.FragmentActivity
import com.dalronor.smartworkspace.app.activities.main.NavGraphProvider
import com.dalronor.smartworkspace.app.activities.main.SingleViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object SingleViewModelDefinition : Function2<Scope, ParametersHolder, SingleViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SingleViewModel {
        // The activity parameter is only type-checked, not passed on
        parameters.elementAt(0, FragmentActivity::class) as FragmentActivity
        // The provider must stay at index 1, so the parameter order of activity first, then
        // provider, cannot change without updating every caller.
        val navGraphProvider = parameters.elementAt(1, NavGraphProvider::class) as NavGraphProvider
        return SingleViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            navGraphProvider
        )
    }
}
