package app.storage;

import android.net.Uri;
import android.util.LruCache;

import app.log.Box;

import java.util.List;
import java.util.Set;

/**
 * A wrapper around a given key value store, which caches all requested values in a size-limited
 * LRU cache.
 *
 * @param <T> The type of value held by the key value store.
 */
public class CachingStore<T> implements KeyValueStore<T> {
    private final KeyValueStore<T> delegate;
    private final LruCache<String, Box<T>> cache;

    /**
     * Initializes a new instance of the {@link CachingStore} class.
     */
    public CachingStore(KeyValueStore<T> delegate, int cacheSize) {
        this.delegate = delegate;
        this.cache = new LruCache<>(cacheSize);
    }

    private String cacheKey(String context, String key) {
        return Uri.encode(context) + ";" + key;
    }

    /**
     * @see
     * {@link KeyValueStore#listAll(String)}
     */
    @Override
    public List<T> listAll(String context) {
        return delegate.listAll(context);
    }

    /**
     * @see
     * {@link KeyValueStore#trim(int)}
     */
    @Override
    public void trim(int newKeysRequired) {
        cache.evictAll();
        delegate.trim(newKeysRequired);
    }

    /**
     * @see
     * {@link KeyValueStore#getKeys(String)}
     */
    @Override
    public Set<String> getKeys(String context) {
        return delegate.getKeys(context);
    }

    /**
     * @see
     * {@link KeyValueStore#put(String, String, Object)}
     */
    @Override
    public void put(String context, String key, T value) {
        String cacheKey = cacheKey(context, key);

        delegate.put(context, key, value);
        cache.put(cacheKey, new Box<>(value));
    }

    /**
     * @see
     * {@link KeyValueStore#get(String, String)}
     */
    @Override
    public T get(String context, String key) {
        String cacheKey = cacheKey(context, key);

        Box<T> cachedBox = cache.get(cacheKey);
        if (cachedBox != null) {
            return cachedBox.value;
        }

        T value = delegate.get(context, key);
        cache.put(cacheKey, new Box<>(value));
        return value;
    }

    /**
     * @see
     * {@link KeyValueStore#clearAll(String)}
     */
    @Override
    public void clearAll(String context) {
        cache.evictAll();
        delegate.clearAll(context);
    }

    /**
     * @see
     * {@link KeyValueStore#remove(String, String)}
     */
    @Override
    public void remove(String context, String key) {
        String cacheKey = cacheKey(context, key);

        cache.remove(cacheKey);
        delegate.remove(context, key);
    }
}
