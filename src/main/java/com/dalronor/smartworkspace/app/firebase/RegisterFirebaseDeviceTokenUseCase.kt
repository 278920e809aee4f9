/*
 * Exposes one action, execute, which takes no arguments and returns nothing.
 */
package com.dalronor.smartworkspace.app.firebase

interface RegisterFirebaseDeviceTokenUseCase {

    fun execute()
}
