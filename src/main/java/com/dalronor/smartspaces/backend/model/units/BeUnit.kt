/*
 * Models one unit as Gson reads it from the flat object that JsonApiConverterFactory builds, so
 * the SerializedName keys are the hyphenated attribute keys as sent, next to id and type.
 */
package com.dalronor.smartspaces.backend.model.units

import com.google.gson.annotations.SerializedName

/** The JSON:API "units" resource, with its actuators and beacons. */
data class BeUnit(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
    @SerializedName("unit-type") val unitType: String? = null,
    @SerializedName("parent-id") val parentId: String? = null,
    @SerializedName("external-identifier") val externalIdentifier: String? = null,
    @SerializedName("bookable") val bookable: Boolean = false,
    @SerializedName("actuators") val actuators: List<Actuator> = emptyList(),
    @SerializedName("beacons") val beacons: List<Beacon> = emptyList()
) {
    /**
     * One actuator of the unit; connectableId is kept as the string the server sends.
     */
    data class Actuator(
        @SerializedName("id") val id: String,
        @SerializedName("actuator-type") val actuatorType: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("connectable-id") val connectableId: String? = null
    )

    /**
     * One beacon of the unit, identified by uuid with its major and minor numbers, each of which
     * may be null.
     */
    data class Beacon(
        @SerializedName("id") val id: String,
        @SerializedName("uuid") val uuid: String? = null,
        @SerializedName("major") val major: Int? = null,
        @SerializedName("minor") val minor: Int? = null
    )
}
