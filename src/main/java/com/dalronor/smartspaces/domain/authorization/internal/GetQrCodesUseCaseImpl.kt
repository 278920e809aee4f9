/*
 * Supplies QR codes by handing a fixed refresh interval to the repository and returning its flow
 * unchanged.
 */
package com.dalronor.smartspaces.domain.authorization.internal

import com.dalronor.smartspaces.domain.authorization.QrCode
import kotlinx.coroutines.flow.Flow

class GetQrCodesUseCaseImpl(
    private val qrCodeRepository: QrCodeRepository,
) : GetQrCodesUseCase {

    /**
     * The 30_000L is passed as refreshIntervalInMillis, so 30,000 ms, which is 30 seconds.
     */
    override fun execute(): Flow<QrCode> = qrCodeRepository.getQrCodes(30_000L)

}
