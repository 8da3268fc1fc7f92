package com.lanretro.partnerreferral;

import android.content.Context;

import java.util.TimeZone;

/**
 * <code>TimezoneMacro</code> provides the time zone of the device:
 * String: the display name of the default time zone
 */
final class TimezoneMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%timezone%";
    }

    @Override
    public final String getValue(Context context) {
        // Uses the default locale and the long standard-time name, ignoring DST.
        return TimeZone.getDefault().getDisplayName();
    }
}
