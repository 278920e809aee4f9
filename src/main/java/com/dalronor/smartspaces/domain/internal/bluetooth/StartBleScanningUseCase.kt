/*
 * Starts the scanner with the configuration injected at construction, so every start uses the same
 * filters and settings.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

interface StartBleScanningUseCase {
    fun execute()
}

internal class StartBleScanningUseCaseImpl(
    private val bleScannerDataSource: BleScannerDataSource,
    private val bleScannerConfiguration: BleScannerConfiguration
) : StartBleScanningUseCase {
    override fun execute() = bleScannerDataSource.startScanning(bleScannerConfiguration)
}
