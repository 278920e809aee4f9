package binding;

import properties.PropertyKey;

/**
 * Reads the value of a named property out of a source object (MapValueResolver reads maps).
 */
public interface ValueSource<S> {

    <T> T read(S source, PropertyKey key);
}
