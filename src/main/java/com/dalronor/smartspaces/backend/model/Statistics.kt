package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/** Body of POST user_devices/{id}/user_device_statistics: how an opening went. */
data class Statistics(
    @SerializedName("unit-id") val unitId: String? = null,
    @SerializedName("actuator-id") val actuatorId: String? = null,
    @SerializedName("event") val event: String? = null,
    @SerializedName("duration-ms") val durationMillis: Long? = null,
    @SerializedName("rssi") val rssi: Int? = null,
    @SerializedName("sent-at") val sentAt: String? = null
)
