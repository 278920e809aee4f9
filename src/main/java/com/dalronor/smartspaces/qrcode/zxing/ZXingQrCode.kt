package com.dalronor.smartspaces.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Color
import com.dalronor.smartspaces.domain.authorization.QrCode
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * A QR code drawn with ZXing: the square code fits the smaller side of [width] x [height].
 */
class ZXingQrCode(
    override val text: String,
    override val width: Int,
    override val height: Int,
) : QrCode {

    /** Drawn on first use: black modules on white. */
    val bitmap: Bitmap by lazy {
        val size = minOf(width, height)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { i -> if (matrix.get(i % size, i / size)) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
