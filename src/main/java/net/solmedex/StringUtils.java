/*
 * Static helpers for UTF-8 encoding and a blank test treating null as blank.
 */
package net.solmedex;

import java.nio.charset.StandardCharsets;

public final class StringUtils {

  public static byte[] toUtf8Bytes(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  public static boolean isBlank(String str) {
    return str == null || str.trim().equals("");
  }
}
