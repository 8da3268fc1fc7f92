package com.lanretro.util;

import android.util.Log;

/** Wraps {@link android.util.Log}, logging only when the tag is loggable at the level. */
public final class SymLog {

    /** Shortcut to call isLoggable for level error. */
    public static void error(String tag, String msg) {
        // isLoggable checks the tag's current level, so a tag set to SUPPRESS silences even
        // errors.
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    /** Shortcut to call isLoggable for level error, logging the cause too. */
    public static void errorWithCause(String tag, String msg, Throwable t) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, t);
        }
    }

    /** Shortcut to call isLoggable for level warn. */
    public static void warn(String tag, String msg) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    /** Shortcut to call isLoggable for level info. */
    public static void info(String tag, String msg) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    /** Shortcut to call isLoggable for level debug. */
    public static void debug(String tag, String msg) {
        // Android's default loggable level for a tag is INFO, so debug and verbose output appears
        // only after the tag's level is lowered through a system property.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    /** Shortcut to call isLoggable for level verbose. */
    public static void verbose(String tag, String msg) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }
}
