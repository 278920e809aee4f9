package com.dalronor.doors.opening

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalronor.smartspaces.sdk.model.Openable

/**
 * The arguments of the v1 open screen, as DoorsNavigationGraphDirections.toOpenDoorFragment puts
 * them: an Openable (Serializable) under "openable" and a unit id under "unitId", either may be null.
 */
data class OpenDoorFragmentArgs(
    val openable: Openable?,
    val unitId: String?
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OpenDoorFragmentArgs {
            bundle.classLoader = OpenDoorFragmentArgs::class.java.classLoader
            @Suppress("DEPRECATION")
            return OpenDoorFragmentArgs(bundle.getSerializable("openable") as Openable?, bundle.getString("unitId"))
        }
    }
}
