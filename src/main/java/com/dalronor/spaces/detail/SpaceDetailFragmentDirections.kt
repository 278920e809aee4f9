/*
 * Builds the navigation from a space to one device's details. The companion factory returns a
 * private NavDirections that holds the device id, name and identifier. That object writes them
 * into a bundle under the keys IotDeviceDetailsFragmentArgs reads back.
 */
package com.dalronor.spaces.detail

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

class SpaceDetailFragmentDirections {
  private data class ToIotDeviceDetailsFragment(val deviceId: String, val name: String, val identifier: IotDeviceIdentifier) : NavDirections {
    override val actionId: Int = R.id.toIotDeviceDetailsFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("deviceId", this.deviceId)
      result.putString("name", this.name)
      result.putSerializable("identifier", this.identifier)
      return result
    }
  }

  companion object {
    fun toIotDeviceDetailsFragment(deviceId: String, name: String, identifier: IotDeviceIdentifier): NavDirections =
      ToIotDeviceDetailsFragment(deviceId, name, identifier)
  }
}
