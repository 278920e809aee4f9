/*
 * Holds key-value pairs and drops each one once its timestamp is older than the time-to-live,
 * publishing a copy of the whole map to observers when the contents change. put and touch stamp
 * entries with the current time. While the cache is non-empty, a timer on the current scheduler
 * runs evictExpired every ttlMillis. The timer starts when put fills an empty cache and stops when
 * remove empties it; each tick compares the token it captured with timerToken. expire sets an
 * entry's timestamp to null, and the timer never removes such an entry.
 */
package app.log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import tasks.Scheduler;

import functional.Observable;

import async.Schedulers;

public class ExpiringCache<K, V> {

    private final Map<K, V> values;
    private final Map<K, Long> timestamps;
    private final ObservableValue<Map<K, V>> changes;

    private final long ttlMillis;

    /**
     * Identity of the running timer; null means no timer is running, and a tick whose captured
     * token differs stops rescheduling.
     */
    private Object timerToken;

    public ExpiringCache(long ttlMillis) {
        this.ttlMillis = ttlMillis;
        this.values = new HashMap<>();
        this.timestamps = new HashMap<>();
        this.changes = new ObservableValue<>();
    }

    private void evictExpired() {
        long deadline = System.currentTimeMillis();
        // Iterates over a copy because remove changes timestamps inside the loop. Example: with
        // ttl 1000 and a stamp of 5000, the entry goes on the first tick where the current time
        // exceeds 6000.
        for (Map.Entry<K, Long> item : new HashSet<>(this.timestamps.entrySet())) {
            // Entries without a timestamp are never evicted by the timer.
            if (item.getValue() != null && item.getValue() + this.ttlMillis < deadline) {
                remove(item.getKey());
            }
        }
    }

    private void startTimer() {
        if (this.timerToken != null) {
            return;
        }

        Scheduler scheduler = Schedulers.current();
        // A new object on every start, so a tick left over from a stopped timer can never match a
        // timer started later.
        this.timerToken = new Object();

        Object token = this.timerToken;
        Runnable timerTick = new Runnable() {
            @Override
            public void run() {
                if (token != timerToken) {
                    // The timer of this token has expired, we shouldn't
                    // reschedule to evict cache items anymore.
                    return;
                }

                evictExpired();
                // Reschedules the same runnable, so eviction repeats every ttlMillis until the
                // token changes.
                scheduler.executeAfter(this, ttlMillis);
            }
        };

        if (!scheduler.executeAfter(timerTick, this.ttlMillis)) {
            throw new RejectedExecutionException();
        }
    }

    private void stopTimer() {
        if (this.timerToken == null) {
            return;
        }

        // Only clears the token; a tick that is already pending still runs once, sees the mismatch
        // and ends.
        this.timerToken = null;
    }

    public Map<K, V> snapshot() {
        return new HashMap<>(this.values);
    }

    public void expire(K key) {
        if (!values.containsKey(key)) {
            return;
        }

        // The key stays present, but its null timestamp exempts it from timer eviction, and put
        // leaves it null afterwards.
        this.timestamps.put(key, null);
    }

    public V get(K key) {
        return this.values.get(key);
    }

    public Observable<Map<K, V>> observe() {
        return this.changes.observe();
    }

    public void put(K key, V value) {
        boolean wasEmpty = this.values.isEmpty();
        boolean hadKey = this.values.containsKey(key);
        V oldValue = this.values.get(key);

        this.values.put(key, value);
        // New keys and keys that still carry a time get a fresh stamp; an expired key keeps its
        // null timestamp.
        if (!hadKey || this.timestamps.get(key) != null) {
            this.timestamps.put(key, System.currentTimeMillis());
        }

        // A null old value always counts as a change; putting an equal value again publishes
        // nothing.
        if (oldValue == null || !oldValue.equals(value)) {
            this.changes.publish(snapshot());
        }

        // Only the empty-to-non-empty step starts the timer, and startTimer also returns early if
        // a token already exists.
        if (wasEmpty) {
            startTimer();
        }
    }

    public void remove(K key) {
        if (this.values.containsKey(key)) {
            this.values.remove(key);
            this.timestamps.remove(key);
            this.changes.publish(snapshot());
        }

        // Checked even when the key was absent, so a remove on an empty cache also clears any
        // timer token.
        if (this.values.isEmpty()) {
            stopTimer();
        }
    }

    /**
     * Refreshes the expiration timeout for the specified entry.
     *
     * @param key The key.
     */
    public void touch(K key) {
        if (!this.timestamps.containsKey(key)) {
            // Couldn't touch what already expired.
            return;
        }

        this.timestamps.put(key, System.currentTimeMillis());
    }
}
