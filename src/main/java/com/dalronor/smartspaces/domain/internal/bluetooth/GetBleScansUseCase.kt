/*
 * Exposes the repository's flow of parsed scans, each emission one list of BleScan.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.Flow

interface GetBleScansUseCase {
    fun execute(): Flow<List<BleScan>>
}

internal class GetBleScansUseCaseImpl(private val bleScanRepository: BleScanRepository) : GetBleScansUseCase {
    override fun execute() = bleScanRepository.bleScans()
}
