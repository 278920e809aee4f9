/*
 * Declares a non-suspending teardown entry point that returns nothing.
 */
package com.dalronor.smartspaces.domain.blueId.internal

interface DestroyBlueIdUseCase {

    fun executeAsync()
}
