/*
 * Keeps string keys with an absolute expiry time in milliseconds, and reports a key as active only
 * until that time passes. Expired entries are removed lazily, when isActive looks them up.
 */
package net.solmedex.sdk.ontouch;

import java.util.HashMap;
import java.util.Map;

class ExpiringKeyMap {
    private Map<String, Long> map = new HashMap<String, Long>();

    private void putWithExpiry(String key, long validLength) {

        // Eviction runs only when a new key would join a map that already holds 10 keys;
        // refreshing an existing key never evicts.
        if (!map.containsKey(key) && map.size() == 10) {

            // Starting at the new key's own expiry means only entries that expire sooner can be
            // picked as the one to drop.
            long oldest = System.currentTimeMillis() + validLength;
            String oldestKey = null;

            for (String k : map.keySet()) {
                Long exp = map.get(k);
                if (exp != null && exp < oldest) {
                    oldest = exp;
                    oldestKey = k;
                }
            }

            map.remove(oldestKey);
        }

        map.put(key, System.currentTimeMillis() + validLength);
    }

    boolean isActive(String key) {
        Long expiry = map.get(key);
        // For example, an expiry of 5000 checked at 4999 is active; checked at 5000 it is removed
        // and reported inactive.
        if (expiry != null) {
            if (expiry > System.currentTimeMillis()) {
                return true;
            } else {
                // remove expired entry from list
                map.remove(key);
            }
        }
        return false;
    }

    /**
     * block a key for the next x milliseconds
     */
    void blockFor(String key, long millis) {
        putWithExpiry(key, millis);
    }

    /**
     * add a key to the map, will be gone after x milliseconds
     */
    void holdFor(String key, long millis) {
        putWithExpiry(key, millis);
    }
}
