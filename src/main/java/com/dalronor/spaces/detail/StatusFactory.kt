/*
 * Turns a device into its state in words. The icon factory picks the state's string resource and
 * warning flag, and a warning wraps the state text in the iot_state_with_warning format.
 */
package com.dalronor.spaces.detail

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.R

/** The state of a device in words, with its warning. */
class StatusFactory(private val resources: Resources, private val iconFactory: IotDeviceIconFactory) {
    fun create(iotDevice: IotDevice): String {
        val icon = iconFactory.create(iotDevice)
        val state = resources.getString(icon.stringRes)
        return if (icon.isWarning) resources.getString(R.string.iot_state_with_warning, state) else state
    }
}
