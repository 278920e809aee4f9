/*
 * Reports whether the BlueId SDK data source says it is initialized.
 */
package com.dalronor.smartspaces.domain.blueId.internal

class IsBlueIdInitializedUseCase(
    private val blueIDSdkDataSource: BlueIDSdkDataSource
) {
    suspend fun execute() = blueIDSdkDataSource.isInitialized()
}
