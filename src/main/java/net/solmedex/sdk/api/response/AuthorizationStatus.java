package net.solmedex.sdk.api.response;

/**
 * Why a ticket was refused.
 */
public enum AuthorizationStatus {
    TICKET_NOT_VALID_YET,
    TICKET_NOT_VALID_ANYMORE
}
