package com.dalronor.smartspaces.sdk.internal.authentication

import com.dalronor.smartspaces.domain.authorization.QrCode
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCase
import com.dalronor.smartspaces.sdk.AuthenticationController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import timber.log.Timber

/**
 * SDK-side entry point for observing authentication QR codes, backed by
 * [GetQrCodesUseCase].
 *
 * Errors are logged and re-thrown so the caller sees them.
 */
class AuthenticationControllerImpl(
    private val getQrCodesUseCase: GetQrCodesUseCase
) : AuthenticationController {

    override val qrCodes: Flow<QrCode> get() {
        return try {
            // catch only handles errors raised while the flow is collected.
            getQrCodesUseCase.execute().catch {
                Timber.e(it)
                throw it
            }
        } catch (it: Exception) {
            Timber.e(it)
            throw it
        }
    }
}
