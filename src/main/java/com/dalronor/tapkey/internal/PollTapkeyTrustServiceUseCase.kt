/*
 * Contract for one suspending poll of the Tapkey trust service, returning a Result.
 */
package com.dalronor.tapkey.internal

import com.dalronor.response.Result

interface PollTapkeyTrustServiceUseCase {
    suspend fun execute(): Result<Unit>
}
