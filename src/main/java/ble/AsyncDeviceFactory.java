/*
 * Publicly hands out the package-private logging wrapper: wrap returns a new AsyncDevice around
 * the given client.
 */
package ble;

import android.annotation.TargetApi;
import android.os.Build;

public class AsyncDeviceFactory {
    static final String TAG = "BleUtils";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static GattClient wrap(GattClient device) {
        return new AsyncDevice(device);
    }

}
