package com.lanretro.partnerreferral;

import android.content.Context;

import java.util.TimeZone;

/**
 * <code>GmtOffsetMacro</code> provides the GMT offset of the device:
 * String: number of seconds between the current timezone and GMT, not including DST
 */
final class GmtOffsetMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%gmtoffset%";
    }

    @Override
    public final String getValue(Context context) {
        // getRawOffset is in milliseconds and ignores DST, e.g. -18000000 ms gives -18000 seconds.
        int offset = TimeZone.getDefault().getRawOffset();
        return String.valueOf(offset/1000);
    }
}
