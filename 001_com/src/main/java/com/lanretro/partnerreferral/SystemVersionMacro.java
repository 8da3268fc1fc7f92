package com.lanretro.partnerreferral;

import android.content.Context;
import android.os.Build;

/**
 * <code>SystemVersionMacro</code> provides the internal system version of the device:
 * String: The version string for the device.
 */
final class SystemVersionMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%system_version%";
    }

    @Override
    public final String getValue(Context context) {
        // This is the user-visible release string, e.g. 4.4.2, not the API level.
        return Build.VERSION.RELEASE;
    }
}
