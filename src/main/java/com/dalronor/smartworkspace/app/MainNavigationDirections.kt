/*
 * Builds argument-free NavDirections for global actions, each carrying only an action id; the
 * private constructor leaves the companion functions as the only way in.
 */
package com.dalronor.smartworkspace.app

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.kimba.smartspaces.R

/**
 * The global actions of nav_graph (main_navigation).
 */
class MainNavigationDirections private constructor() {
    companion object {
        fun toLockerFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_lockerFragment)
        fun toSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_settingsFragment)
    }
}
