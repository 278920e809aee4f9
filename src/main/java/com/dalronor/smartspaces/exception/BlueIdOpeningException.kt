package com.dalronor.smartspaces.exception

/**
 * Is thrown when a Blue iD could not be opened, for example when the user has no access to it
 * ([NoAccessToSecureObjectIdException]).
 *
 * For more details, see cause of particular instance of this parent exception.
 */
public open class BlueIdOpeningException internal constructor(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
