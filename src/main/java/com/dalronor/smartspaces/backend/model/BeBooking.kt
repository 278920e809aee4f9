package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/** The JSON:API "unit_bookings" resource, and the body of POST unit_bookings. Times are ISO-8601. */
data class BeBooking(
    @SerializedName("id") val id: String? = null,
    @SerializedName("unit-id") val unitId: String,
    @SerializedName("unit-name") val unitName: String? = null,
    @SerializedName("actuator-id") val actuatorId: String? = null,
    @SerializedName("actuator-type") val actuatorType: String? = null,
    @SerializedName("starts-at") val startsAt: String,
    @SerializedName("ends-at") val endsAt: String? = null,
    @SerializedName("state") val state: String? = null
)

/** Body of POST unit_bookings/book_actuator: any free actuator of the unit or cluster. */
data class BeBookingInCluster(
    @SerializedName("unit-or-cluster-id") val unitOrClusterId: String,
    @SerializedName("starts-at") val startsAt: String
)
