/*
 * Keeps the navigation bar's visibility as an in-memory flag, hidden until setNavBarVisibility
 * changes it.
 */
package com.dalronor.smartworkspace.app

import com.dalronor.core.NavBarState

class NavBarStateImpl : NavBarState {

    private var showNavBar: Boolean = false

    override val isShowingNavBar: Boolean
        get() = showNavBar

    override fun setNavBarVisibility(shouldShow: Boolean) {
        showNavBar = shouldShow
    }
}
