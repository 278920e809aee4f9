/*
 * Declares an SDK contract that exposes QR codes as a flow.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.smartspaces.domain.authorization.QrCode
import kotlinx.coroutines.flow.Flow

public interface AuthenticationController {
    public val qrCodes: Flow<QrCode>
}
