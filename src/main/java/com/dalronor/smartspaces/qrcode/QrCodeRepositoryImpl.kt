package com.dalronor.smartspaces.qrcode

import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.domain.authorization.QrCode
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The QR code that authenticates the user: the session's current access token, read again and
 * drawn anew at each interval, so that a refreshed token shows.
 */
internal class QrCodeRepositoryImpl(
    private val observableAuthToken: ObservableAuthToken,
    private val qrCodeFactory: QrCodeFactory,
) : QrCodeRepository {
    override fun getQrCodes(refreshIntervalInMillis: Long): Flow<QrCode> = flow {
        while (true) {
            observableAuthToken.waitForAuthToken()?.accessToken?.let { emit(qrCodeFactory.createQrCode(it)) }
            delay(refreshIntervalInMillis)
        }
    }
}
