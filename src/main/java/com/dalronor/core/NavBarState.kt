/*
 * Lets callers show or hide a navigation bar and read whether it is currently shown.
 */
package com.dalronor.core

interface NavBarState {

    fun setNavBarVisibility(show: Boolean)

    val isShowingNavBar: Boolean
}
