package app.model;

import java.util.List;

/**
 * A message without a body; the lock answers with a {@link Body}: an identifier and its keys.
 */
public class IdentifiedList extends Message {

    public IdentifiedList(final byte[] data, final boolean flagged) {
        super(data, flagged);
    }

    public static class Body {

        private final int id;
        private final List<KeyInfo> entries;

        public Body(final int id, final List<KeyInfo> entries) {
            this.id = id;
            this.entries = entries;
        }

        public int id() {
            return id;
        }

        public List<KeyInfo> entries() {
            return entries;
        }
    }
}
