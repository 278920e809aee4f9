/*
 * Builds a single scanner from a MessageCodec set to the service id from string resources and
 * version 1.
 */
package ble;

import android.content.Context;

import scan.MessageCodec;
import scan.Scanner;

import net.dalsalix.mc.common.R;

public class ScannerFactory {

    public static Scanner createScanner(Context context) {
        return new MessageCodec()
                .setServiceId(context.getString(R.string.ble_service_id))
                .setVersion(1)
                .build();
    }
}
