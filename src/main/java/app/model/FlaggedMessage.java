/*
 * A message that hands null data and an unset flag to Message and carries only two booleans
 * marking the first and last part of a sequence. Its nested Entries holds the lock's answer as a
 * list of Entry values, each being data bytes with a nullable reference and a nullable size.
 */
package app.model;

import java.util.List;

/**
 * Marks the first and the last part of a sequence; the lock answers with {@link Entries}.
 */
public class FlaggedMessage extends Message {

    private final boolean first;
    private final boolean last;

    public FlaggedMessage(final boolean first, final boolean last) {
        // With no direct data and no flag, only first and last tell these messages apart.
        super(null, false);
        this.first = first;
        this.last = last;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public static class Entries {

        private final List<Entry> entries;

        public Entries(final List<Entry> entries) {
            // The list is kept as passed, so the caller's later changes show through entries().
            this.entries = entries;
        }

        public List<Entry> entries() {
            return entries;
        }

        /**
         * The data with an optional reference and an optional size.
         */
        public static class Entry {

            private final byte[] data;
            /**
             * These are boxed, so null marks an entry that has no reference or no size.
             */
            private final Long reference;
            private final Integer size;

            public Entry(final byte[] data, final Long reference, final Integer size) {
                this.data = data;
                this.reference = reference;
                this.size = size;
            }

            public byte[] data() {
                return data;
            }

            public Long reference() {
                return reference;
            }

            public Integer size() {
                return size;
            }
        }
    }
}
