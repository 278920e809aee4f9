/*
 * Holds the values needed to initialize BlueID, plus a server time threshold.
 */
package com.dalronor.smartspaces.domain.blueId.internal

data class BlueIdSettings(
    val trustCenterHostName: String,
    val apiKey: String,
    val serverTimeThreshold: Long
)
