/*
 * Closed set of operating systems sent at registration; only Android exists.
 */
package com.dalronor.smartspaces.domain.device.internal

sealed class OperatingSystem {
    object Android : OperatingSystem()
}
