/*
 * A LiveData fixed at construction to report fingerprint as not possible.
 */
package com.dalronor.smartworkspace.app.fingerprint

import androidx.lifecycle.LiveData

class LiveFingerprintDummy : LiveData<LiveFingerprint.Result>() {
    init {
        value = LiveFingerprint.Result.FINGERPRINT_NOT_POSSIBLE
    }
}
