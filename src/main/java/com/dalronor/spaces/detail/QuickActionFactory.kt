package com.dalronor.spaces.detail

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import com.dalronor.spaces.PropertyKind
import com.dalronor.spaces.R
import com.dalronor.spaces.findBinaryPropertyOfKind

/** A device that can be switched gets the quick action that switches it the other way. */
class QuickActionFactory(private val resources: Resources) {
    fun create(iotDevice: IotDevice): QuickAction? {
        val power = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.POWER) ?: return null
        return QuickAction(
            resources.getString(if (power.value) R.string.action_iot_switch_off else R.string.action_iot_switch_on),
            StateChangeRequest(iotDevice.id, power.identifier, (!power.value).toString())
        )
    }
}
