/*
 * Declares SDK initialization as a suspend call returning a Result with a String payload.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

interface InitializeBlueIdUseCase {

    suspend fun execute(): Result<String>
}
