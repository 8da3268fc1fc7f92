package com.lanretro.monitor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the performance tests set up: installed apps, their rows in the apps table, running processes. */
final class PerfTestSupport {

    static void reset(Context context) throws Exception {
        AppInfoCache.getInstance(context).clear();
        Field instance = SdkVersion.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
    }

    static void installApp(Context context, String packageName, String label, int uid, int excluded) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, packageName);
        ContentValues row = new ContentValues();
        row.put("pkg_name", packageName);
        row.put("app_label", label);
        row.put("is_excluded", excluded);
        context.getContentResolver().insert(InstalledAppsUtils.INSTALLED_APPS_URI, row);
    }

    static ActivityManager.RunningAppProcessInfo process(String packageName, int pid, int uid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, pid,
                new String[] { packageName });
        info.uid = uid;
        return info;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
