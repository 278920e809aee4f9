package com.dalronor.smartspaces.backend.model.settings

import com.google.gson.annotations.SerializedName

/** settings.modules.blueid; the threshold is in milliseconds. */
data class BlueIdSettings(
    @SerializedName("trust-center-host-name") val trustCenterHostName: String,
    @SerializedName("api-key") val apiKey: String,
    @SerializedName("server-time-threshold") val serverTimeThreshold: Long
)
