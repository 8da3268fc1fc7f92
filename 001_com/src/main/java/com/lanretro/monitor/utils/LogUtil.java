package com.lanretro.monitor.utils;

import com.lanretro.util.SymLog;

public final class LogUtil {
    private static final String TAG = "Monitor";

    public static void logError(String msg) {
        SymLog.error(TAG, msg);
    }

    public static void logDebug(String msg) {
        SymLog.debug(TAG, msg);
    }

    public static void logDebugTagged(String tag, String msg) {
        SymLog.debug(tag, msg);
    }
}
