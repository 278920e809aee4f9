package com.dalronor.spaces

import com.dalronor.smartspaces.sdk.model.IotDevice

/**
 * The kind of an IoT device, read from its type identifier (LAMP, HEATER ...). Types the app has no
 * screen of its own for are UNKNOWN.
 */
enum class IotDeviceIdentifier {
    AIR_CONDITION,
    DOOR,
    HEATER,
    JALOUSIE,
    LAMP,
    PLUG,
    SMOKE_DETECTOR,
    TEMPERATURE,
    WINDOW,
    UNKNOWN;

    companion object {
        fun of(iotDevice: IotDevice): IotDeviceIdentifier =
            values().firstOrNull { it.name.equals(iotDevice.identifier, ignoreCase = true) } ?: UNKNOWN
    }
}
