package com.dalronor.smartspaces.domain.authorization

/**
 * A QR code for authentication: the text it encodes and its size in pixels.
 */
interface QrCode {
    val text: String
    val width: Int
    val height: Int
}
