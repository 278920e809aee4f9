package app.storage;

import java.util.List;
import java.util.Set;

/**
 * A very simple persistent key value store, with some context level separation.
 * Objects are serialized into the corresponding json representation for persistence.
 *
 * @param <T> The type of object to store.
 */
public interface KeyValueStore<T> {
    /**
     * Gets all values stored in the given context.
     *
     * @param context The storage context to use.
     */
    List<T> listAll(String context);

    /**
     * Called after the stored data has been migrated.
     *
     * @param newKeysRequired The data version the data was migrated from.
     */
    void trim(int newKeysRequired);

    /**
     * Gets a set of keys used in the given storage context.
     *
     * @param context The storage context to use.
     */
    Set<String> getKeys(String context);

    /**
     * Stores an object and associates it with the given key, in the given context.
     * If an object with the same key is already known, it will be replaced.
     *
     * @param context The context to use.
     * @param key     The key to store the object under.
     * @param value   The value to store.
     */
    void put(String context, String key, T value);

    /**
     * Gets a previously stored item from the key value store.
     *
     * @param context The context to use.
     * @param key     The key to look up.
     * @return The previously stored value, or null when no item with the given key
     * was found.
     */
    T get(String context, String key);

    /**
     * Removes all items with the given context from the key value store.
     *
     * @param context The context to use.
     */
    void clearAll(String context);

    /**
     * Removes an individual item with the given context and key from the key value store.
     *
     * @param context The context to use.
     * @param key     The key to remove.
     */
    void remove(String context, String key);
}
