/*
 * Chooses the logger class once, at class load, and builds a new instance of it for each class
 * that asks for a logger.
 */
package net.solmedex;

import java.lang.reflect.Method;

import net.solmedex.sdk.util.logging.AbstractLogger;
import net.solmedex.sdk.util.logging.AndroidLogger;
import net.solmedex.sdk.util.logging.ConsoleLogger;

public class LoggerFactory {

    private static Class<? extends AbstractLogger> LOGGER_CLASS;

    static {
        try {
            Class<?> logClass = Class.forName("android.util.Log");

            // probe android.util.Log to detect whether we run on Android
            Method m = logClass.getMethod("isLoggable", String.class, int.class);
            // The call means android.util.Log must be both present and callable. Any exception
            // from the lookup or the call falls back to ConsoleLogger.
            m.invoke(null, "test", 1);
            LOGGER_CLASS = AndroidLogger.class;
        } catch (Exception ignored) {
            LOGGER_CLASS = ConsoleLogger.class;
        }
    }

    public static Logger getLogger(Class clazz) {
        try {
            // The chosen class must declare a constructor that takes a Class; if it doesn't, this
            // throws a RuntimeException.
            return (Logger) LOGGER_CLASS.getDeclaredConstructor(Class.class).newInstance(clazz);
        } catch (Exception e) {
            throw new RuntimeException("failed to initialize logger", e);
        }
    }
}
