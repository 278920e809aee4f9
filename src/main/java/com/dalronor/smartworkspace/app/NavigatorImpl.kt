/*
 * Navigates to the locker and settings screens by passing generated MainNavigationDirections
 * actions to the NavController each caller supplies; it keeps no state.
 */
package com.dalronor.smartworkspace.app

import androidx.navigation.NavController

import com.dalronor.core.Navigator

class NavigatorImpl : Navigator {

    override fun toLockerFragment(navController: NavController) {
        navController.navigate(MainNavigationDirections.toLockerFragment())
    }

    override fun toSettingsFragment(navController: NavController) {
        navController.navigate(MainNavigationDirections.toSettingsFragment())
    }
}
