/*
 * Exposes lists of BLE scans as a Flow, and keeps a two-second default sample period in its
 * companion.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow

interface BleScanRepository {

    fun bleScans(): Flow<List<BleScan>>

    companion object {

        @Suppress("MayBeConst", "unused")
        val DEFAULT_SAMPLE_PERIOD = 2.seconds
    }
}
