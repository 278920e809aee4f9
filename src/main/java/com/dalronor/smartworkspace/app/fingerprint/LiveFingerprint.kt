package com.dalronor.smartworkspace.app.fingerprint

/**
 * The fingerprint unlocking of the PIN screen; this build has none ([LiveFingerprintDummy]).
 */
object LiveFingerprint {
    enum class Result { FINGERPRINT_NOT_POSSIBLE }
}
