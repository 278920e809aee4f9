/*
 * Reads a property from a map by the key's name and casts the value unchecked to the caller's
 * type; a missing name yields null.
 */
package app.mapping;

import properties.PropertyKey;

import binding.ValueSource;

import java.util.Map;

public final class MapValueResolver implements ValueSource<Map<String, Object>> {

    @Override
    public <T> T read(Map<String, Object> map, PropertyKey key) {
        return (T) map.get(key.getName());
    }

}
