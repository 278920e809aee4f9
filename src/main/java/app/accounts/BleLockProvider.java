/*
 * Exposes the Bluetooth locks held in a 10-second expiring cache as an observable map. Each new
 * subscriber first gets the current snapshot and then receives the cache's later changes through
 * the same observer. The device manager and event sink are stored alongside the cache.
 */
package app.accounts;

import com.zallevo.mobile.model.BleLock;

import app.log.ExpiringCache;

import java.util.Map;

import ble.BleDeviceManager;

import locks.LockEventSink;
import locks.LockProvider;

import functional.Cancelable2;
import functional.Observable;
import functional.Observer;
import functional.ThrowingConsumer;

public class BleLockProvider implements LockProvider {

    private final ExpiringCache<String, BleLock> lockCache;
    private final BleDeviceManager lockStore;
    private final LockEventSink eventSink;
    private final Observable<Map<String, BleLock>> lockMapProvider;

    public BleLockProvider(BleDeviceManager lockStore, LockEventSink eventSink) {
        this.lockCache = new ExpiringCache<>(10000L);
        this.lockStore = lockStore;
        this.eventSink = eventSink;
        this.lockMapProvider = new Observable<Map<String, BleLock>>() {
            @Override
            public Cancelable2 subscribe(ThrowingConsumer<Map<String, BleLock>, ? extends RuntimeException> subscriber) {
                return runOnLocks(subscriber::invoke);
            }
        };
    }

    /**
     * The snapshot is sent synchronously before subscribing, and the returned handle cancels only
     * the subscription to later changes.
     */
    private Cancelable2 runOnLocks(Observer<Map<String, BleLock>> locks) {
        locks.invoke(lockCache.snapshot());
        return lockCache.observe().subscribe(locks);
    }
}
