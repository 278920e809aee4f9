package com.dalronor.smartspaces.qrcode

import com.dalronor.smartspaces.domain.authorization.QrCode

/** Makes the QR code that shows a text. */
internal interface QrCodeFactory {
    fun createQrCode(text: String): QrCode
}
