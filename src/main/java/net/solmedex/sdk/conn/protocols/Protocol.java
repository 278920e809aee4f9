package net.solmedex.sdk.conn.protocols;

/**
 * Command protocols a secured object may speak.
 */
public enum Protocol {
    MICRO_1_0("micro-1.0"),
    MICRO_IGNORE_RANGE_1_0("micro-ignore-range-1.0");

    private final String name;

    Protocol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
