/*
 * Enumerates four outcomes, each carrying a fixed integer id from 0 to 3 returned by getId.
 */
package net.solmedex;

public enum TicketExtensionOutcome {
    NO_EXTENSION_LEFT(0),
    TICKET_REVOCATION_CONFIRMATION(1),
    OPERATOR_RESPONSE(2),
    SIGNED_TRUST_CENTER_RESPONSE(3);

    private final int id;

    TicketExtensionOutcome(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
