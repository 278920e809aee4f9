/*
 * Routes log messages to Android's Log: each write maps the level to Log.e, w, i or d under
 * BlueIDLog's tag, and prefixes the class tag and thread name when debug logging is enabled.
 */
package net.solmedex.sdk.util.logging;

import android.util.Log;

import net.solmedex.sdk.api.log.BlueIDLog;

public class AndroidLogger extends AbstractLogger {

  /**
   * Constructor.
   *
   * @param cls owner class, used for tag
   */
  public AndroidLogger(Class cls) {
    // The simple name becomes the tag, e.g. a class Foo gives "Foo".
    this.tag = cls.getSimpleName();
  }

  private String formatMsg(String logMsg) {
    if (isEnabled())
      logMsg = this.tag + "[" + Thread.currentThread().getName() + "]: " + logMsg;
    return logMsg;
  }

  @Override public void write(LogLevel level, String logMsg) {
    logMsg = formatMsg(logMsg);
    // This local shadows the field, so the field appears only in the message prefix.
    String tag = BlueIDLog.getLogTag();
    switch (level) {
      case ERROR: Log.e(tag, logMsg); break;
      case WARN:  Log.w(tag, logMsg); break;
      case INFO:  Log.i(tag, logMsg); break;
      case DEBUG: Log.d(tag, logMsg); break;
    }
  }

  @Override public void write(LogLevel level, String logMsg, Throwable throwable) {
    logMsg = formatMsg(logMsg);
    String tag = BlueIDLog.getLogTag();
    switch (level) {
     case ERROR: Log.e(tag, logMsg, throwable); break;
     case WARN:  Log.w(tag, logMsg, throwable); break;
     case INFO:  Log.i(tag, logMsg, throwable); break;
     case DEBUG: Log.d(tag, logMsg, throwable); break;
     }
  }

}
