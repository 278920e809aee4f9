/*
 * Writes log lines to the Android log, using the level-specific Log call whenever a throwable has
 * to be attached.
 */
package app.log;

import android.util.Log;

import functional.LogPrinter;

public class AndroidLogPrinter implements LogPrinter {

    @Override
    public void println(int level, String tag, String message, Throwable thrown) {
        if (thrown == null) {
            Log.println(level, tag, message);
            return;
        }

        // Log.println takes no throwable, so each level is mapped to its own call; any level not
        // matched here, such as ERROR or ASSERT, goes to Log.e.
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, message, thrown);
                break;
            case Log.DEBUG:
                Log.d(tag, message, thrown);
                break;
            case Log.INFO:
                Log.i(tag, message, thrown);
                break;
            case Log.WARN:
                Log.w(tag, message, thrown);
                break;
            default:
                Log.e(tag, message, thrown);
                break;
        }
    }
}
