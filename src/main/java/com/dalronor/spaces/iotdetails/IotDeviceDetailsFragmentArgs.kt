/*
 * Rebuilds the device details arguments from a bundle. Only a missing deviceId throws. A missing
 * name becomes empty, and a missing or non-identifier value becomes IotDeviceIdentifier.UNKNOWN.
 */
package com.dalronor.spaces.iotdetails

import android.os.Bundle
import androidx.navigation.NavArgs
import com.dalronor.spaces.IotDeviceIdentifier

/** The device details' arguments, under the keys SpaceDetailFragmentDirections writes. */
data class IotDeviceDetailsFragmentArgs(val deviceId: String, val name: String, val identifier: IotDeviceIdentifier) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = IotDeviceDetailsFragmentArgs(
            requireNotNull(bundle.getString("deviceId")) { "Argument \"deviceId\" is missing" },
            bundle.getString("name").orEmpty(),
            (bundle.getSerializable("identifier") as? IotDeviceIdentifier) ?: IotDeviceIdentifier.UNKNOWN
        )
    }
}
