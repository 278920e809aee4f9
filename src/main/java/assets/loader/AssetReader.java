/*
 * Reads a named file from the app's assets: execute opens it, builds a StreamReader over the
 * stream, closes the stream in a finally block and then hands the reader to Tasks.read.
 */
package assets.loader;

import android.content.Context;

import time.zone.serial.AsyncTask;
import time.zone.serial.StreamReader;
import time.zone.serial.Tasks;

import java.io.IOException;
import java.io.InputStream;

final class AssetReader extends AsyncTask {
    private final Context context;
    private final String assetName;

    AssetReader(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    protected void execute() {
        InputStream in = null;
        StreamReader reader;
        try {
            in = this.context.getAssets().open(this.assetName);
            reader = new StreamReader(in);
        } catch (IOException e) {
            // A missing or unreadable asset fails with IllegalStateException naming it; errors
            // while closing the stream are ignored.
            throw new IllegalStateException(this.assetName + " missing from assets", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        Tasks.read(reader);
    }
}
