package net.dalsalix.mc.model;

/**
 * Why a lock or relay exchange failed; its name travels as the error code of a TkErrorDescriptor.
 */
public enum ValidityError {
    Ok,
    Generic,
    NetworkRelatedError,
    LockCommunicationError,
    TransportProtocolError,
    ServerSideError
}
