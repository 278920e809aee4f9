/*
 * Declares a synchronous login check that returns a plain Boolean, not a Result.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

interface IsTapkeyUserLoggedInUseCase {
    fun execute(): Boolean
}
