/*
 * Models battery states with a private text label and a numeric code, where Low carries code 2.
 */
package com.dalronor.smartspaces.domain.blueId.internal

sealed class BlueIdBatteryStatus(private val status: String, val code: Int) {
    object Low : BlueIdBatteryStatus("low", 2)

    companion object
}
