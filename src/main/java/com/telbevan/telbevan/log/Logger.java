/*
 * Thin wrapper over android.util.Log that writes at verbose, debug, info, error or warn level only
 * while the debug flag is on, prefixing each message with its tag and four dashes.
 */
package com.telbevan.telbevan.log;

import android.util.Log;

import com.telbevan.telbevan.common.Constants;

public final class Logger {

    /**
     * Read once when the class initialises; all five methods test it before logging.
     */
    private static final boolean enabled = Constants.DEBUG_ENABLED;

    public static void verbose(String tag, String info) {
        if (enabled) {
            Log.v(tag, tag + "----" + info);

        }
    }

    private static void debug(String tag, String info) {
        if (enabled) {
            Log.d(tag, tag + "----" + info);
        }
    }

    public static void info(String tag, String info) {
        if (enabled) {
            Log.i(tag, tag + "----" + info);
        }
    }

    public static void error(String tag, String info) {
        if (enabled) {
            Log.e(tag, tag + "----" + info);
        }
    }

    public static void warn(String tag, String info) {
        if (enabled) {
            Log.w(tag, tag + "----" + info);
        }
    }

}
