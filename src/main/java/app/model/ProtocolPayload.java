/*
 * Wraps a list of attributes; the list is stored and returned as passed, without copying.
 */
package app.model;

import java.util.List;

public class ProtocolPayload {

    private final List<Attribute> attributes;

    public ProtocolPayload(final List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
