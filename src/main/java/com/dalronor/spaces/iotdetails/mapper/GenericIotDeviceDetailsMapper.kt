/*
 * Builds a header, then one status switch for a POWER property or, when there is none, for an OPEN
 * property. Info lines follow for the remaining properties. The switch's property is taken out of
 * the remaining list, so it is not repeated as an info line.
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIcon
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.PropertyKind
import com.dalronor.spaces.R
import com.dalronor.spaces.findBinaryPropertyOfKind
import com.dalronor.spaces.iotdetails.Widget

/**
 * Any other device (heater, plug, door ...): a switch for its POWER or OPEN property, info lines for
 * the rest, and a line saying so when it has nothing to show.
 */
class GenericIotDeviceDetailsMapper(
    private val iconFactory: IotDeviceIconFactory,
    private val resources: Resources,
    private val genericMapper: GenericMapper
) : IotDeviceDetailsMapper {

    override fun getDefaultDrawableId(): Int = IotDeviceIcon.Misc(false).drawableRes

    override fun map(iotDevice: IotDevice): List<Widget> {
        val icon = iconFactory.create(iotDevice)
        val remaining = iotDevice.properties.toMutableList()
        val widgets = mutableListOf<Widget>(Widget.Header(-1, iotDevice.name, false, icon.isWarning, icon.drawableRes))
        (remaining.findBinaryPropertyOfKind(PropertyKind.POWER) ?: remaining.findBinaryPropertyOfKind(PropertyKind.OPEN))?.let { property ->
            genericMapper.binaryPropertyToSwitch(R.string.label_iotdevice_status, icon.stringRes, property)?.let {
                remaining.remove(property)
                widgets.add(it)
            }
        }
        widgets.addAll(genericMapper.map(remaining))
        // A size of one means only the header was added. A device with nothing else to show gets a
        // single info line, with an empty second line.
        if (widgets.size == 1) widgets.add(Widget.Info(resources.getString(R.string.label_iotdevice_no_properties), ""))
        return widgets
    }
}
