/*
 * Builds the typed navigation arguments for the open-door screen from a Bundle, and accepts only a
 * present, non-null accessPointId.
 */
package com.dalronor.doors.opening.v2

import android.os.Bundle
import androidx.navigation.NavArgs

data class OpenDoorFragmentArgs(
        val accessPointId: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OpenDoorFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = OpenDoorFragmentArgs::class.java.classLoader
            val __accessPointId: String?
            if (bundle.containsKey("accessPointId")) {
                __accessPointId = bundle.getString("accessPointId")
                // A key that is present but holds null counts as invalid, the same as a missing
                // key.
                if (__accessPointId == null) {
                    throw IllegalArgumentException("Argument \"accessPointId\" is marked as non-null but was passed a null value.")
                }
            } else {
                // There is no fallback value: a bundle without the key fails here.
                throw IllegalArgumentException("Required argument \"accessPointId\" is missing and does not have an android:defaultValue")
            }
            return OpenDoorFragmentArgs(__accessPointId)
        }
    }
}
