/*
 * Supplies "%app_name%" with the label that the PackageManager loads from this app's own
 * ApplicationInfo.
 */
package com.lanretro.partnerreferral;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanretro.util.SymLog;

final class AppNameToken extends TokenProvider {
    @Override
    public final String getPlaceholder() {
        return "%app_name%";
    }

    @Override
    public final String getValue(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String str = "";
        try {
            str = packageManager.getApplicationInfo(context.getPackageName(), 0).loadLabel(packageManager).toString();
            return str;
        } catch (PackageManager.NameNotFoundException e) {
            SymLog.errorWithCause("Token", "get Package Lable failed: ", e);
        }
        return str;
    }

}
