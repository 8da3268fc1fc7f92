package com.lanretro.partnerreferral;

import android.content.Context;

/**
 * <code>PackageNameMacro</code> provides the package name of the application:
 * String: The string that uniquely identifies the application.
 */
final class PackageNameMacro extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%package%";
    }

    @Override
    public final String getValue(Context context) {
        // This is the application id, the same on every device running the app.
        return context.getPackageName();
    }
}
