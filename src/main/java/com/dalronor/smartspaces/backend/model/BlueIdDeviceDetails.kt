package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/** Body of PUT actuator_blueid_locks/{id}: what the lock reported. */
data class BlueIdDeviceDetails(
    @SerializedName("id") val id: String,
    @SerializedName("battery-status") val batteryStatus: String? = null,
    @SerializedName("firmware-version") val firmwareVersion: String? = null
)
