/*
 * Rebuilds the space detail arguments from a navigation bundle. A missing id fails at once with an
 * IllegalArgumentException, while a missing name stays null.
 */
package com.dalronor.spaces.detail

import android.os.Bundle
import androidx.navigation.NavArgs

/** The space detail's arguments, under the keys SpacesOverviewFragmentDirections writes. */
data class SpaceDetailFragmentArgs(val id: String, val name: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SpaceDetailFragmentArgs(
            requireNotNull(bundle.getString("id")) { "Argument \"id\" is missing" },
            bundle.getString("name")
        )
    }
}
