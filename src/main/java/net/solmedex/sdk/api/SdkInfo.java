/*
 * Holds the version string and debug switches, which are public mutable statics readable and
 * settable from anywhere in the process.
 */
package net.solmedex.sdk.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Version and debug switches of the SDK.
 */
public final class SdkInfo {
    public static final String VERSION = "5.0.0 android";

    public static boolean DEBUG_LOG_BLE = false;
    public static boolean DEBUG_LOG_CONSOLE = false;
    public static boolean DEBUG_LOG_IGNORE_LEVELS = false;

    private SdkInfo() {
    }

    public static String getUrlEncodedVersion() {
        try {
            // URLEncoder turns the space into a plus sign, so the version is sent as
            // "5.0.0+android".
            return URLEncoder.encode(VERSION, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
