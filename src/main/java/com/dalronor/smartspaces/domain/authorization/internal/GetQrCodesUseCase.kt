/*
 * Defines the contract for obtaining a stream of QR code values.
 */
package com.dalronor.smartspaces.domain.authorization.internal

import com.dalronor.smartspaces.domain.authorization.QrCode
import kotlinx.coroutines.flow.Flow

interface GetQrCodesUseCase {

    fun execute(): Flow<QrCode>
}
