/*
 * Maps an IotDevice to the IotDeviceIcon variant that shows it. create asks IotDeviceIdentifier.of
 * for the device's category and hands the device to one private builder per category, with Misc as
 * the fallback. Each builder reads at most one state property from the device's properties and
 * turns it into that icon's State. Every icon also gets a warning flag from warningValue. The
 * factory keeps no state between calls, so calls may come in any order.
 */
package com.dalronor.spaces

import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.Property

/**
 * There are no fields, so one instance can serve any number of devices.
 */
class IotDeviceIconFactory {

    private fun createAirCondition(iotDevice: IotDevice): IotDeviceIcon.AirCondition {
        val powerProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.POWER)
        // A POWER lookup that returns null counts as off, the same as a false value; only a found
        // property whose value is true gives ON.
        val airConditionState = if (powerProperty != null && powerProperty.value) {
            IotDeviceIcon.AirCondition.State.ON
        } else {
            IotDeviceIcon.AirCondition.State.OFF
        }

        return IotDeviceIcon.AirCondition(
            state = airConditionState,
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createDoor(iotDevice: IotDevice): IotDeviceIcon.Door {
        val openProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.OPEN)
        // A null OPEN lookup shows the door as closed, so a device that reports no OPEN property
        // never appears open.
        val doorState = if (openProperty != null && openProperty.value) {
            IotDeviceIcon.Door.State.OPEN
        } else {
            IotDeviceIcon.Door.State.CLOSED
        }

        return IotDeviceIcon.Door(
            state = doorState,
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createHeater(iotDevice: IotDevice): IotDeviceIcon.Heater {
        val powerProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.POWER)
        val heaterState = if (powerProperty != null && powerProperty.value) {
            IotDeviceIcon.Heater.State.ON
        } else {
            IotDeviceIcon.Heater.State.OFF
        }

        return IotDeviceIcon.Heater(
            state = heaterState,
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createJalousie(iotDevice: IotDevice): IotDeviceIcon.Jalousie {
        val positionProperty = iotDevice.properties.findNumericPropertyOfKind(PropertyKind.POSITION)
        // With no POSITION property the icon falls back to HALF rather than choosing open or
        // closed.
        val jalousieState = if (positionProperty == null) {
            IotDeviceIcon.Jalousie.State.HALF
        } else {
            // Position is compared for exact equality against the property's own bounds. For
            // example, with minValue 0 and maxValue 100, a value of 100 gives OPEN, 0 gives CLOSED
            // and 40 gives HALF.
            val isOpen = positionProperty.maxValue == positionProperty.value
            val isClosed = positionProperty.minValue == positionProperty.value

            // isOpen is tested first, so a property whose minValue equals maxValue reports OPEN,
            // never CLOSED.
            when {
                isOpen -> IotDeviceIcon.Jalousie.State.OPEN
                isClosed -> IotDeviceIcon.Jalousie.State.CLOSED
                else -> IotDeviceIcon.Jalousie.State.HALF
            }
        }

        return IotDeviceIcon.Jalousie(
            state = jalousieState,
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createLamp(iotDevice: IotDevice): IotDeviceIcon.Lamp {
        val powerProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.POWER)
        val lampState = if (powerProperty != null && powerProperty.value) {
            IotDeviceIcon.Lamp.State.ON
        } else {
            IotDeviceIcon.Lamp.State.OFF
        }

        return IotDeviceIcon.Lamp(
            state = lampState,
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createPlug(iotDevice: IotDevice): IotDeviceIcon.Plug {
        val powerProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.POWER)
        val plugState = if (powerProperty != null && powerProperty.value) {
            IotDeviceIcon.Plug.State.ON
        } else {
            IotDeviceIcon.Plug.State.OFF
        }

        return IotDeviceIcon.Plug(
            state = plugState,
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createSmokeDetector(iotDevice: IotDevice): IotDeviceIcon.SmokeDetector {
        val alarmProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.ALARM)
        // A null or false ALARM property shows OFF; the detector has no third state.
        val smokeDetectorState = if (alarmProperty != null && alarmProperty.value) {
            IotDeviceIcon.SmokeDetector.State.ALARM
        } else {
            IotDeviceIcon.SmokeDetector.State.OFF
        }

        return IotDeviceIcon.SmokeDetector(
            state = smokeDetectorState,
            isWarning = iotDevice.warningValue()
        )
    }

    /**
     * A Temperature icon has no State to fill, only the warning flag.
     */
    private fun createTemperature(iotDevice: IotDevice): IotDeviceIcon.Temperature {
        return IotDeviceIcon.Temperature(
            isWarning = iotDevice.warningValue()
        )
    }

    private fun createWindow(iotDevice: IotDevice): IotDeviceIcon.Window {
        val openProperty = iotDevice.properties.findBinaryPropertyOfKind(PropertyKind.OPEN)
        val windowState = if (openProperty != null && openProperty.value) {
            IotDeviceIcon.Window.State.OPEN
        } else {
            IotDeviceIcon.Window.State.CLOSED
        }

        return IotDeviceIcon.Window(
            state = windowState,
            isWarning = iotDevice.warningValue()
        )
    }

    /**
     * Used by every builder and by the Misc fallback. The result is true only when a WARNING
     * property is found and its value is true, so a device without one never shows a warning.
     */
    private fun IotDevice.warningValue(): Boolean {
        val warningProperty = properties.findBinaryPropertyOfKind(PropertyKind.WARNING)
        return warningProperty != null && warningProperty.value
    }

    fun create(iotDevice: IotDevice): IotDeviceIcon {
        // The identifier alone picks the builder. The builders do not check the device type again;
        // they only look up properties.
        val iotDeviceIdentifier = IotDeviceIdentifier.of(iotDevice)
        // Each listed identifier has its own builder. Any other identifier reaches the else branch
        // and gets a Misc icon, which still carries the warning flag.
        return when (iotDeviceIdentifier) {
            IotDeviceIdentifier.AIR_CONDITION -> createAirCondition(iotDevice)
            IotDeviceIdentifier.DOOR -> createDoor(iotDevice)
            IotDeviceIdentifier.HEATER -> createHeater(iotDevice)
            IotDeviceIdentifier.JALOUSIE -> createJalousie(iotDevice)
            IotDeviceIdentifier.LAMP -> createLamp(iotDevice)
            IotDeviceIdentifier.PLUG -> createPlug(iotDevice)
            IotDeviceIdentifier.SMOKE_DETECTOR -> createSmokeDetector(iotDevice)
            IotDeviceIdentifier.TEMPERATURE -> createTemperature(iotDevice)
            IotDeviceIdentifier.WINDOW -> createWindow(iotDevice)
            else -> IotDeviceIcon.Misc(
                isWarning = iotDevice.warningValue()
            )
        }
    }
}
