/*
 * Carries a Timestamp body under type code 0x05, written after a zero flag byte.
 */
package app.model;

public class DateMessage extends Message {

    private final Timestamp date;

    public DateMessage(final Timestamp date) {
        super(null, false);
        this.date = date;
    }

    public Timestamp date() {
        return date;
    }
}
