package com.lanretro.monitor.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.util.Date;

public final class TimeFormatUtils {
    /**
     * Formats a process start time, given in clock ticks since boot, as the date and time it started.
     */
    public static String formatStartTime(Context context, long startTicks) {
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        Date started = new Date(bootTime + NumberFormatUtils.ticksToCentiseconds(startTicks) * 10L);
        return DateFormat.getDateFormat(context).format(started) + " " + DateFormat.getTimeFormat(context).format(started);
    }
}
