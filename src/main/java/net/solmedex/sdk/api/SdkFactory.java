package net.solmedex.sdk.api;

import android.content.Context;

/**
 * Builds the access API on the device of a store path (loaded by name from BlueIDAccess).
 */
public class SdkFactory {
    public static BlueIDAccess initAccess(Context context, String path) {
        return new BlueIDAccessImpl(SdkForAndroid.getInstance(context, path));
    }
}
