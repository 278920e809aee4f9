/*
 * Subscribes callers to an AsyncDevice's characteristic changes after making sure the owner's
 * single logging subscription is open, so changes are logged even without connect. The returned
 * handle cancels only the caller's subscription; the logging one stays until the owner closes it.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;

import functional.Cancelable2;
import functional.Observable;
import functional.ThrowingConsumer;

class CharacteristicSubscription implements Observable<BluetoothGattCharacteristic> {
    final AsyncDevice owner;

    CharacteristicSubscription(AsyncDevice owner) {
        this.owner = owner;
    }

    @Override
    public Cancelable2 subscribe(ThrowingConsumer<BluetoothGattCharacteristic, ? extends RuntimeException> subscriber) {
        if (owner.characteristicSubscription == null) {
            owner.characteristicSubscription = owner.device.getCharacteristicChanges().subscribe(owner.onCharacteristicChanged);
        }
        return owner.device.getCharacteristicChanges().subscribe(subscriber);
    }
}
