/*
 * Carries a GATT failure message together with a private integer error code.
 */
package com.dalronor.smartspaces.exception

public class GattException internal constructor(
    message: String,
    private val errorCode: Int,
) : SmartSpacesSdkException(message) {
    public companion object
}
