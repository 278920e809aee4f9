/*
 * Passes its extra data to Extensible and adds nothing of its own.
 */
package app.model;

public class OtherExtensible extends Extensible {

    public OtherExtensible(final byte[] extraData) {
        super(extraData);
    }
}
