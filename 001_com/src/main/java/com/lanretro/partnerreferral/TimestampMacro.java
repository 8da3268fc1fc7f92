package com.lanretro.partnerreferral;

import android.content.Context;

/**
 * <code>TimestampMacro</code> provides the current timestamp:
 * String: current timestamp in seconds (Unix time)
 */
final class TimestampMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%timestamp%";
    }

    @Override
    public final String getValue(Context context) {
        // Integer division truncates, e.g. 12999 ms becomes 12 seconds.
        long timestamp = System.currentTimeMillis()/1000; // convert from milliseconds
        return String.valueOf(timestamp);
    }
}
