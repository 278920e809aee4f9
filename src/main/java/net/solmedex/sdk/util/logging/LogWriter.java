/*
 * Receives messages AbstractLogger forwards to its sink, with the level and the logger's tag.
 */
package net.solmedex.sdk.util.logging;

public interface LogWriter {

  void write(AbstractLogger.LogLevel level, String tag, String logMsg);

}
