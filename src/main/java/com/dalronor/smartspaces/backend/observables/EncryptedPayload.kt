/*
 * Holds a device id, request id and timestamp, serialized by Gson under snake_case JSON keys.
 */
package com.dalronor.smartspaces.backend.observables

import com.google.gson.annotations.SerializedName

internal data class EncryptedPayload(

    @SerializedName("mobile_device_id")
    val deviceId: String,

    @SerializedName("unique_request_id")
    val requestId: String,

    @SerializedName("timestamp")
    val timeStamp: String
)
