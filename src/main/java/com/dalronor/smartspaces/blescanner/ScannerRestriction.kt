package com.dalronor.smartspaces.blescanner

/**
 * Guards the platform's limit on how often a scan may start.
 */
interface ScannerRestriction {
    /**
     * Asks to start a scan now; an allowed start is counted, a refused one says how long to wait.
     */
    fun requestScanStart(): ScannerRestrictionResult
}
