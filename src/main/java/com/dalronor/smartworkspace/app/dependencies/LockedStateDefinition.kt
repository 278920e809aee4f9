/*
 * Creates LockedState tied to ProcessLifecycleOwner, whose lifecycle follows the whole app process
 * rather than any single activity. Nothing is read from the scope or from parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.smartworkspace.app.utils.LockedState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LockedStateDefinition : Function2<Scope, ParametersHolder, LockedState> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): LockedState {
        return LockedState(
            lifecycleOwner = ProcessLifecycleOwner.get()
        )
    }
}
