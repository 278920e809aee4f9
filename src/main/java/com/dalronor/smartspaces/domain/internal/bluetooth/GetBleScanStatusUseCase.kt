/*
 * Passes the scanner's readiness flow through unchanged: Ready, or Disabled naming what is
 * missing.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.Flow

interface GetBleScanStatusUseCase {
    fun execute(): Flow<BleServicesStatus>
}

internal class GetBleScanStatusUseCaseImpl(private val bleScannerDataSource: BleScannerDataSource) : GetBleScanStatusUseCase {
    override fun execute() = bleScannerDataSource.status()
}
