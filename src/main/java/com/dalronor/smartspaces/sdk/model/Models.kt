package com.dalronor.smartspaces.sdk.model

import java.io.Serializable

/** The logged-in user (users/me). */
data class User(val fullName: String?, val email: String?)

/**
 * A booking of a unit (REST unit_bookings); times in epoch millis. [iotUnit] is the unit's openable
 * actuator when the user has one.
 */
data class Booking(
    val id: String,
    val unitId: String,
    val unitName: String?,
    val startsAt: Long,
    val endsAt: Long?,
    val state: String?,
    val iotUnit: IotUnit?
) : Serializable

/** An IoT device of a space with its properties. [identifier] is its type (LAMP, HEATER ...). */
data class IotDevice(
    val id: String,
    val name: String,
    val identifier: String?,
    val unitId: String,
    val unitName: String?,
    val properties: List<Property>
)

/** A property of an IoT device; [identifier] is its kind (POWER, INTENSITY, WARNING ...). */
sealed class Property {
    abstract val identifier: String
    abstract val name: String?

    data class Binary(override val identifier: String, override val name: String?, val value: Boolean) : Property()

    data class Numeric(
        override val identifier: String,
        override val name: String?,
        val value: Double,
        val minValue: Double?,
        val maxValue: Double?
    ) : Property()
}

/** Sets a property ([action], the property's identifier or name) of a device to [value]. */
data class StateChangeRequest(val iotDeviceId: String, val action: String, val value: String)

/** A magnetometer tap: how far the field rose above its average, and the sensor's timestamp. */
data class TapParams(val factor: Float, val timestamp: Long)
