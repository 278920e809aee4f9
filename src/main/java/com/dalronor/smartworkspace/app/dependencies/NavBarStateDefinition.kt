package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.NavBarState
import com.dalronor.smartworkspace.app.NavBarStateImpl
import org.koin.core.scope.Scope
import vd.a_2

object NavBarStateDefinition : Function2<Scope, a_2, NavBarState> {
    /**
     * Each call creates a new NavBarStateImpl, and nothing is needed from the scope.
     */
    override fun invoke(scope: Scope, parameters: a_2): NavBarState =
        NavBarStateImpl()
}
