/*
 * Keeps one AuthenticationController facade whose qrCodes are read from the currently held
 * instance. swap(koin) replaces that instance with Koin's current binding.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.AuthenticationController
import org.koin.core.Koin

internal class AuthenticationControllerDecorator(first: AuthenticationController) :
    AbstractDecorator<AuthenticationController>(first), AuthenticationController {

    override val qrCodes get() = instance().qrCodes

    override fun swap(koin: Koin) {
        swap(
            koin.get<AuthenticationController>()
        )
    }
}
