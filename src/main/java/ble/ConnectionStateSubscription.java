/*
 * Subscribes callers to an AsyncDevice's connection-state changes, first opening the owner's
 * logging subscription if absent. The returned handle covers only the caller's own subscription.
 */
package ble;

import functional.Cancelable2;
import functional.Observable;
import functional.ThrowingConsumer;

class ConnectionStateSubscription implements Observable<Integer> {
    final AsyncDevice owner;

    ConnectionStateSubscription(AsyncDevice owner) {
        this.owner = owner;
    }

    @Override
    public Cancelable2 subscribe(ThrowingConsumer<Integer, ? extends RuntimeException> subscriber) {
        if (owner.connectionStateSubscription == null) {
            owner.connectionStateSubscription = owner.device.getConnectionStateChanges().subscribe(owner.onConnectionStateChanged);
        }
        return owner.device.getConnectionStateChanges().subscribe(subscriber);
    }
}
