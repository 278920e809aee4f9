/*
 * One scanner emission: the results seen, or a failure with its numeric code.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import no.nordicsemi.android.support.v18.scanner.ScanResult

sealed class BleScanResult {
    data class Success(val scanResults: List<ScanResult>) : BleScanResult()
    data class Error(val code: Int) : BleScanResult()
}
