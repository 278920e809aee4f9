/*
 * Declares a BLE scanner whose results are exposed as a flow.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import kotlinx.coroutines.flow.Flow

interface AdvancedBleScanner {
    val scanResults: Flow<BleScanResult>
}
