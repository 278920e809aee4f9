/*
 * Pairs a data array with an int, both final, set in the constructor and returned unchanged by
 * data() and extra().
 */
package app.model;

public class VersionedBlock {

    private final byte[] data;
    private final int extra;

    public VersionedBlock(final byte[] data, final int extra) {
        this.data = data;
        this.extra = extra;
    }

    public byte[] data() {
        return data;
    }

    public int extra() {
        return extra;
    }
}
