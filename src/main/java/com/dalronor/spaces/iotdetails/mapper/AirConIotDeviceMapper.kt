/*
 * Builds the rows for an air conditioner: a header from the device name and icon, a status switch
 * for a POWER property, a seek bar for a TEMPERATURE property, and info lines for whatever is
 * left. Each property that a control takes is removed from the remaining list, so it does not
 * appear again as an info line.
 */
package com.dalronor.spaces.iotdetails.mapper

import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIcon
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.PropertyKind
import com.dalronor.spaces.R
import com.dalronor.spaces.findBinaryPropertyOfKind
import com.dalronor.spaces.findNumericPropertyOfKind
import com.dalronor.spaces.iotdetails.Widget

/** An air condition: its power switch and its target temperature. */
class AirConIotDeviceMapper(
    private val iconFactory: IotDeviceIconFactory,
    private val genericMapper: GenericMapper
) : IotDeviceDetailsMapper {

    override fun getDefaultDrawableId(): Int =
        IotDeviceIcon.AirCondition(IotDeviceIcon.AirCondition.State.OFF, false).drawableRes

    override fun map(iotDevice: IotDevice): List<Widget> {
        val icon = iconFactory.create(iotDevice)
        val remaining = iotDevice.properties.toMutableList()
        val widgets = mutableListOf<Widget>(Widget.Header(-1, iotDevice.name, false, icon.isWarning, icon.drawableRes))
        remaining.findBinaryPropertyOfKind(PropertyKind.POWER)?.let { power ->
            genericMapper.binaryPropertyToSwitch(R.string.label_iotdevice_status, icon.stringRes, power)?.let {
                remaining.remove(power)
                widgets.add(it)
            }
        }
        // The temperature seek bar is skipped when the property lacks a minimum or maximum. The
        // property then stays in the list and shows as an info line.
        remaining.findNumericPropertyOfKind(PropertyKind.TEMPERATURE)?.let { temperature ->
            genericMapper.numericPropertyToSeekBar(R.string.label_iotdevice_temperature, PropertyKind.TEMPERATURE, temperature)?.let {
                remaining.remove(temperature)
                widgets.add(it)
            }
        }
        widgets.addAll(genericMapper.map(remaining))
        return widgets
    }
}
