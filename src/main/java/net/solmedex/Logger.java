/*
 * Logging interface with trace, debug, info and error levels, each with an optional Throwable,
 * plus isEnabled.
 */
package net.solmedex;

public interface Logger {


    void trace(String message);


    void trace(String message, Throwable t);


    boolean isEnabled();


    void debug(String message);


    void debug(String message, Throwable t);


    void info(String message);


    void info(String message, Throwable t);


    void error(String message);


    void error(String message, Throwable t);
}
