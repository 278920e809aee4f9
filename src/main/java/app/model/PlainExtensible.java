/*
 * Adds no state; its extra data goes straight to the Extensible constructor.
 */
package app.model;

public class PlainExtensible extends Extensible {

    public PlainExtensible(final byte[] extraData) {
        super(extraData);
    }
}
