package com.dalronor.smartspaces.domain.device.internal

/**
 * The registered mobile device; its id becomes the stored device id.
 */
data class DeviceConfiguration(val id: String)
