/*
 * Pairs a nullable integer id with extra data that goes straight to the Extensible constructor.
 */
package app.model;

public class IdExtensible extends Extensible {

    private final Integer id;

    public IdExtensible(final Integer id, final byte[] extraData) {
        super(extraData);
        this.id = id;
    }

    public Integer id() {
        return id;
    }
}
