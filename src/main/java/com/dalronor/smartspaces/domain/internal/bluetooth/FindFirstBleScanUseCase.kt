package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

interface FindFirstBleScanUseCase {
    /**
     * Suspends until a scan matches.
     */
    suspend fun execute(predicate: (BleScan) -> Boolean): BleScan
}

internal class FindFirstBleScanUseCaseImpl(private val bleScanRepository: BleScanRepository) : FindFirstBleScanUseCase {
    override suspend fun execute(predicate: (BleScan) -> Boolean): BleScan =
        bleScanRepository.bleScans().mapNotNull { it.firstOrNull(predicate) }.first()
}
