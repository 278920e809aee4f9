/*
 * Wraps text in a QR code object sized to the screen, reading the pixel width and height from the
 * injected display metrics on each call.
 */
package com.dalronor.smartspaces.qrcode.zxing

import android.util.DisplayMetrics
import com.dalronor.smartspaces.domain.authorization.QrCode
import com.dalronor.smartspaces.qrcode.QrCodeFactory

internal class ZXingQrCodeFactory(
    private val displayMetrics: DisplayMetrics,
) : QrCodeFactory {
    override fun createQrCode(text: String): QrCode {
        return ZXingQrCode(
            text = text,
            width = displayMetrics.widthPixels,
            height = displayMetrics.heightPixels
        )
    }
}
