/*
 * Implements the poll by delegating to TapkeyFacade and returning its Result unchanged; errors
 * originate in the facade.
 */
package com.dalronor.tapkey.internal

import com.dalronor.response.Result
import com.dalronor.tapkey.internal.facade.TapkeyFacade

internal class PollTapkeyTrustServiceUseCaseImpl(private val tapkeyFacade: TapkeyFacade) : PollTapkeyTrustServiceUseCase {
    override suspend fun execute(): Result<Unit> {
        return tapkeyFacade.pollTapkeyTrustService()
    }
}
