/*
 * CommandCodec tells this apart from ExtendedMessageTwo only by code 0x0d.
 */
package app.model;

public class ExtendedMessageOne extends ExtendedMessage {

    public ExtendedMessageOne(final int first, final int second, final byte[] extra) {
        super(first, second, extra);
    }
}
