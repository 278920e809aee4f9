package app.model;

import java.util.Date;

/**
 * Seconds since the epoch, as the lock protocol carries them (48 bits).
 */
public class Timestamp {

    private final long value;

    public Timestamp(final long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public Date getDate() {
        return new Date(value * 1000L);
    }
}
