/*
 * Declares the source of QR codes as a Flow, taking the interval between refreshes in
 * milliseconds.
 */
package com.dalronor.smartspaces.domain.authorization.internal

import com.dalronor.smartspaces.domain.authorization.QrCode
import kotlinx.coroutines.flow.Flow

interface QrCodeRepository {
    fun getQrCodes(refreshIntervalInMillis : Long): Flow<QrCode>
}
