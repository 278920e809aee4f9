package net.solmedex.sdk.util.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.solmedex.Logger;
import net.solmedex.SdkProperty;
import net.solmedex.sdk.api.SdkInfo;
import net.solmedex.sdk.api.log.BlueIDLog;

/**
 * All logging needs of the SDK can be delegated here to the correct platform implementation.
 */
public abstract class AbstractLogger implements Logger {

  /**
   * If this is true, every debug message is written to the info log level.
   * <p>
   * Set through the {@link SdkProperty#LOG_DEBUG_TO_INFO} property.
   */
  private final static boolean debugToInfo = SdkProperty.LOG_DEBUG_TO_INFO.getBoolean();

  /**
   * Level passed to write() and to the sink; the numbers rank ERROR highest and DEBUG lowest.
   */
  protected enum LogLevel {
    ERROR(4),
    WARN(3),
    INFO(2),
    DEBUG(1);

    int level;

    private LogLevel(int level) {
      this.level = level;
    }
  }

  /* Optional stream for external processing of log messages. */
  private  static LogWriter sink = null;

  /**
   * One sink is shared by every logger instance; passing null stops forwarding.
   */
  static void setSink(LogWriter logSink) {
    sink = logSink;
  }

  private void writeToSink(LogLevel level, String logMsg) {
    // Read the static field once, so a setSink(null) from another thread between the null check
    // and the call cannot cause a NullPointerException.
    LogWriter currentSink = sink;
    if (currentSink != null) currentSink.write(level, tag, logMsg);
  }

  /**
   * The sink receives only text, so the stack trace is rendered into the message; the platform
   * writers get the Throwable itself. Bytes go through the platform default charset both ways.
   */
  private String withStackTrace(String logMsg, Throwable ex) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ex.printStackTrace(new PrintStream(bos));
    return logMsg + ", stacktrace:\n" + new String(bos.toByteArray());
  }

  /**
   * Default tag is: "BaseLogger".
   */
  String tag = "BaseLogger";

  /** For internal log writers */
  public abstract void write(LogLevel level, String logMsg);
  public abstract void write(LogLevel level, String logMsg, Throwable throwable);

  /**
   * Returns, whether the logger is enabled for debug level messages, either because the debug
   * level is allowed or because log levels are ignored.
   */
  @Override public boolean isEnabled() {
    return BlueIDLog.isLevelAllowed(3) || SdkInfo.DEBUG_LOG_IGNORE_LEVELS;
  }

  /**
   * Writes the message at error level, if the error level is enabled.
   */
  @Override public void trace(String logMsg) {
    if (isErrorEnabled()) {
      // In every method the sink sees a message before the platform writer does.
      writeToSink(LogLevel.ERROR, logMsg);
      write(LogLevel.ERROR, logMsg);
    }
  }

  /**
   * Writes the message and the stack trace at info level, if the info level is enabled.
   */
  @Override public void trace(String logMsg, Throwable throwable) {
    if (isInfoEnabled()) {
      writeToSink(LogLevel.INFO, withStackTrace(logMsg, throwable));
      write(LogLevel.INFO, logMsg, throwable);
    }
  }

  /**
   * @return <code>true</code> if the error log level is enabled.
   */
  public boolean isErrorEnabled() {
    return BlueIDLog.isLevelAllowed(6);
  }

  /**
   * Writes the message at debug level, if {@link #isEnabled()} returns <code>true</code>.
   * <p/>
   * If the debugToInfo property is set to <code>true</code>, the message is written at info
   * level instead.
   */
  @Override public void debug(String logMsg) {
    // debugToInfo is checked first, so for these messages the info-level check replaces
    // isEnabled().
    if (debugToInfo) {
      info(logMsg);
    } else if (isEnabled()) {
      writeToSink(LogLevel.DEBUG, logMsg);
      write(LogLevel.DEBUG, logMsg);
    }
  }

  /**
   * Writes the message and the stack trace at warn level, if the warn level is enabled.
   */
  @Override public void debug(String logMsg, Throwable throwable) {
    if (isWarnEnabled()) {
      writeToSink(LogLevel.WARN, withStackTrace(logMsg, throwable));
      write(LogLevel.WARN, logMsg, throwable);
    }
  }

  /**
   * @return <code>true</code> if the warn log level is enabled.
   */
  public boolean isWarnEnabled() {
    return BlueIDLog.isLevelAllowed(5);
  }

  /**
   * Writes the message at info level, if the info level is enabled.
   */
  @Override public void info(String logMsg) {
    if (isInfoEnabled()) {
      writeToSink(LogLevel.INFO, logMsg);
      write(LogLevel.INFO, logMsg);
    }
  }

  /**
   * Writes the message and the stack trace at debug level, if {@link #isEnabled()} returns
   * <code>true</code>.
   * <p/>
   * If the debugToInfo property is set to <code>true</code>, this is delegated to
   * {@link #trace(String, Throwable)} instead.
   */
  @Override public void info(String logMsg, Throwable throwable) {
    // When debugToInfo is set, isEnabled() is not consulted; trace(String, Throwable) applies its
    // own level check.
    if (debugToInfo) {
      trace(logMsg, throwable);
    } else if (isEnabled()) {
      writeToSink(LogLevel.DEBUG, withStackTrace(logMsg, throwable));
      write(LogLevel.DEBUG, logMsg, throwable);
    }
  }

  /**
   * @return <code>true</code> if the info log level is enabled.
   */
  public boolean isInfoEnabled() {
    return BlueIDLog.isLevelAllowed(4);
  }

  /**
   * Writes the message at warn level, if the warn level is enabled.
   */
  @Override public void error(String logMsg) {
    if (isWarnEnabled()) {
      writeToSink(LogLevel.WARN, logMsg);
      write(LogLevel.WARN, logMsg);
    }
  }

  /**
   * Writes the message and the stack trace at error level, if the error level is enabled.
   */
  @Override public void error(String logMsg, Throwable throwable) {
    if (isErrorEnabled()) {
      writeToSink(LogLevel.ERROR, withStackTrace(logMsg, throwable));
      write(LogLevel.ERROR, logMsg, throwable);
    }
  }

}
