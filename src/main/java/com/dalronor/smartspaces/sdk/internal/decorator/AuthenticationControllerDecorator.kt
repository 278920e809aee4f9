package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.AuthenticationController
import od.a_2

/**
 * Forwards getQrCodes to the controller held when it is called. After swap, later calls reach the
 * new controller.
 */
internal class AuthenticationControllerDecorator(first: AuthenticationController) :
    AbstractDecorator<AuthenticationController>(first), AuthenticationController {

    override fun getQrCodes() = instance().getQrCodes()

    override fun swap(koin: a_2) {
        swap(
            koin.d().k().h<AuthenticationController>(
                AuthenticationController::class, null, null
            )
        )
    }
}
