/*
 * Declares a suspending logout step that reports only success or failure.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

interface LogoutTapkeyUseCase {
    suspend fun execute(): Result<Unit>
}
