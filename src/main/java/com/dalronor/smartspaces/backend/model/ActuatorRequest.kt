package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON:API "actuator_acting_requests" resource: an opening request, or a status update of one
 * (same request-id). The reply carries the message for the actuator.
 */
data class ActuatorRequest(
    @SerializedName("unit-id") val unitId: String,
    @SerializedName("connectable-id") val connectableId: String? = null,
    @SerializedName("actuator-id") val actuatorId: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("request-id") val requestId: String? = null,
    @SerializedName("comm-channels") val commChannels: List<String>? = null,
    @SerializedName("user-device-id") val userDeviceId: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("actuation-id") val actuationId: String? = null,
    @SerializedName("beacon-id") val beaconId: String? = null,
    @SerializedName("profile-id") val profileId: String? = null,
    @SerializedName("channel-id") val channelId: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("status-payload") val statusPayload: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("id") val id: String? = null
)
