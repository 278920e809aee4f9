/*
 * Stops the scanner through the data source; the counterpart of StartBleScanningUseCase.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

interface StopBleScanningUseCase {
    fun execute()
}

internal class StopBleScanningUseCaseImpl(private val bleScannerDataSource: BleScannerDataSource) : StopBleScanningUseCase {
    override fun execute() = bleScannerDataSource.stopScanning()
}
