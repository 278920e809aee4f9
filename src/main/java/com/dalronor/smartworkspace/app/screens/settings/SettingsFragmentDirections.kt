/*
 * Builds navigation actions from settings to the password-change and debug screens, each an
 * action-only direction that carries no arguments.
 */
package com.dalronor.smartworkspace.app.screens.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import at.kimba.smartspaces.R

class SettingsFragmentDirections {
    companion object {
        fun toChangePasswordFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_changePasswordFragment)
        fun toDebugFragment(): NavDirections = ActionOnlyNavDirections(R.id.to_DebugFragment)
    }
}
