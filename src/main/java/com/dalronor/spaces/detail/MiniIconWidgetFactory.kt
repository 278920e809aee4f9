package com.dalronor.spaces.detail

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIconFactory

/** The strip of small icons that shows the states of all devices of a space at a glance. */
class MiniIconWidgetFactory(private val resources: Resources, private val iconFactory: IotDeviceIconFactory) {
    fun create(iotDevices: List<IotDevice>): SpaceDetailWidget.MiniIcons = SpaceDetailWidget.MiniIcons(
        iotDevices.map { device ->
            val icon = iconFactory.create(device)
            MiniIcon(icon.drawableRes, device.name + ": " + resources.getString(icon.stringRes))
        }
    )
}
