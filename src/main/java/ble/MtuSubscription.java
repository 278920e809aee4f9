/*
 * Subscribes callers to an AsyncDevice's MTU changes, first opening the owner's logging
 * subscription if absent; the handle covers only the caller.
 */
package ble;

import functional.Cancelable2;
import functional.Observable;
import functional.ThrowingConsumer;

class MtuSubscription implements Observable<Integer> {
    final AsyncDevice owner;

    MtuSubscription(AsyncDevice owner) {
        this.owner = owner;
    }

    @Override
    public Cancelable2 subscribe(ThrowingConsumer<Integer, ? extends RuntimeException> subscriber) {
        if (owner.mtuSubscription == null) {
            owner.mtuSubscription = owner.device.getMtuChanges().subscribe(owner.onMtuSizeChanged);
        }
        return owner.device.getMtuChanges().subscribe(subscriber);
    }
}
