package com.dalronor.smartspaces.domain.internal.bluetooth

interface IsScanResultTimedOutUseCase {
    /**
     * True when no scan result came within the last timeoutMillis (or none ever came).
     */
    fun execute(timeoutMillis: Long): Boolean
}

internal class IsScanResultTimedOutUseCaseImpl(private val bleScannerDataSource: BleScannerDataSource) : IsScanResultTimedOutUseCase {
    override fun execute(timeoutMillis: Long): Boolean {
        val last = bleScannerDataSource.lastScanResultTimeMillis() ?: return true
        return System.currentTimeMillis() - last > timeoutMillis
    }
}
