/*
 * Declares access to the SDK status as a StateFlow, which always holds a current value.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import kotlinx.coroutines.flow.StateFlow

interface GetBlueIdStatusUseCase {

    fun execute(): StateFlow<BlueIdStatus>
}
