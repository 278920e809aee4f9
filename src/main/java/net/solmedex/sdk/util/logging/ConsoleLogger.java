/*
 * Prints log lines to standard output; debug output is dropped unless SdkInfo.DEBUG_LOG_CONSOLE is
 * set.
 */
package net.solmedex.sdk.util.logging;

import net.solmedex.sdk.api.SdkInfo;

public class ConsoleLogger extends AbstractLogger {

  /**
   * Constructor.
   *
   * @param cls  owner class, used for tag
   */
  public ConsoleLogger(Class cls) {
    this.tag = cls.getSimpleName();
  }

  @Override public boolean isEnabled() {
    return SdkInfo.DEBUG_LOG_CONSOLE;
  }

  @Override public void write(LogLevel level, String logMsg) {
    if (LogLevel.DEBUG.equals(level) && (!isEnabled())) return;
    // Takes the first letter of the level name, e.g. WARN from logger Foo prints "W/Foo: msg".
    String c = level.toString().substring(0,1);
    String out = c + "/" + this.tag + ": " + logMsg;
    System.out.println(out);
  }

  @Override public void write(LogLevel level, String logMsg, Throwable throwable) {
    // Checked here as well so the stack trace is skipped along with the line.
    if (LogLevel.DEBUG.equals(level) && (!isEnabled())) return;
    write(level, logMsg);
    throwable.printStackTrace();
  }

}
