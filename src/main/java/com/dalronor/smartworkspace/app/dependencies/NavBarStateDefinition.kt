/*
 * Provides NavBarState as a NavBarStateImpl with no dependencies; each invoke returns a new
 * instance.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.NavBarState
import com.dalronor.smartworkspace.app.NavBarStateImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object NavBarStateDefinition : Function2<Scope, ParametersHolder, NavBarState> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NavBarState =
        NavBarStateImpl()
}
