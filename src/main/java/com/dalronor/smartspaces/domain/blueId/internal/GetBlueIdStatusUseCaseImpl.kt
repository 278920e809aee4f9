/*
 * Exposes the SDK status by returning the data source's StateFlow with no transformation.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import kotlinx.coroutines.flow.StateFlow

internal class GetBlueIdStatusUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
) : GetBlueIdStatusUseCase {

    override fun execute(): StateFlow<BlueIdStatus> = blueIDSdkDataSource.status()
}
