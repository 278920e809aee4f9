/*
 * Static logging entry point: each level method fixes an Android log level and funnels into print,
 * which hands the call to one shared, replaceable LogPrinter. The printer starts as an
 * AndroidLogPrinter; setPrinter swaps it, and setting null makes every call a no-op.
 */
package app.log;

import android.util.Log;

import functional.LogPrinter;

public class LogFacade {

    private static LogPrinter printer = new AndroidLogPrinter();

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void debugWithThrowable(String tag, String message, Throwable thrown) {
        print(Log.DEBUG, tag, message, thrown);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable thrown) {
        print(Log.ERROR, tag, message, thrown);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void infoWithThrowable(String tag, String message, Throwable thrown) {
        print(Log.INFO, tag, message, thrown);
    }

    private static void log(int level, String tag, String message) {
        // The plain variants pass a null throwable, which AndroidLogPrinter sends through
        // Log.println.
        print(level, tag, message, null);
    }

    private static void print(int level, String tag, String message, Throwable thrown) {
        // The field is read once into a local, so the null check and the call use the same printer
        // even if setPrinter runs in between.
        LogPrinter printer = LogFacade.printer;
        if (printer == null) {
            return;
        }

        printer.println(level, tag, message, thrown);
    }

    public static void setPrinter(LogPrinter printer) {
        LogFacade.printer = printer;
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable thrown) {
        print(Log.WARN, tag, message, thrown);
    }
}
