package com.lanretro.liveupdate.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class LiveUpdateDeviceUtils {

    public static void logDebug(String msg) {
        Log.d("LiveUpdate", msg);
    }

    public static boolean isRoaming(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager != null && telManager.isNetworkRoaming();
    }

    // The type of the active network (ConnectivityManager.TYPE_*), or -1 when there is none.
    public static int getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getActiveNetworkInfo();
        return network == null ? -1 : network.getType();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logDebug("Package not found: " + e.getMessage());
            return null;
        }
    }
}
