/*
 * CommandCodec tells this apart from ExtendedMessageOne only by code 0x0e.
 */
package app.model;

public class ExtendedMessageTwo extends ExtendedMessage {

    public ExtendedMessageTwo(final int first, final int second, final byte[] extra) {
        super(first, second, extra);
    }
}
