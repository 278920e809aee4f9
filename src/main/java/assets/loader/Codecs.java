package assets.loader;

import android.content.Context;

/**
 * Loads the time-zone rules that ship with the app (assets/TZDB.dat) into
 * {@link time.zone.serial.Tasks}, once per process.
 */
public final class Codecs {
    static final String ZONE_RULES_ASSET = "TZDB.dat";
    private static boolean initialized;

    private Codecs() {
    }

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            new AssetReader(context.getApplicationContext(), ZONE_RULES_ASSET).execute();
            initialized = true;
        }
    }
}
