/*
 * A BlueIdOpeningException whose message names the secureObjectId the user cannot access.
 */
package com.dalronor.smartspaces.exception

public class NoAccessToSecureObjectIdException internal constructor(
    secureObjectId: String,
) : BlueIdOpeningException("No access to secureObjectId: $secureObjectId")
