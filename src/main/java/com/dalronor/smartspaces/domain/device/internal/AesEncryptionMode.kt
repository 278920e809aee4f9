package com.dalronor.smartspaces.domain.device.internal

// For now, we only support one  encryption mode.
sealed class AesEncryptionMode {
    /**
     * The only mode sent when this device registers its RSA public key.
     */
    object AES128GCM : AesEncryptionMode()
}
