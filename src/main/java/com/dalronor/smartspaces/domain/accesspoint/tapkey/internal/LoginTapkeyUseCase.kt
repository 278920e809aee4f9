/*
 * Declares a suspending login step whose success carries a nullable string.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

interface LoginTapkeyUseCase {
    suspend fun execute(): Result<String?>
}
