/*
 * Supplies "%app_version%" with the versionName from this app's own PackageInfo. The
 * GET_ACTIVITIES flag also fills in activity info, which nothing here reads.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretro.util.SymLog;

final class AppVersionToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%app_version%";
    }

    @Override
    public final String getValue(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String str = "";
        try {
            str = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            return str;
        } catch (PackageManager.NameNotFoundException e) {
            SymLog.errorWithCause("Token", "get current Package Info failed: ", e);
        }
        return str;
    }

}
