package com.lanretro.monitor;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.RunningProcessList;

import java.util.HashMap;

/**
 * Storage adapter for the SDK levels without a class of their own.
 */
public class LegacyStorageAdapter extends AppStorageAdapter {
    public LegacyStorageAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public int getLevel() {
        return BatteryStatsProxy.statsUnplugged;
    }

    /**
     * Marks the apps of the given running processes as running in the installed apps table, the others as not.
     */
    @Override
    public void loadItems(Context cxt, HashMap<String, RunningProcessList> runningProcesses) {
        ContentValues values = new ContentValues();
        values.put("is_running", 0);
        cxt.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values, "is_running=1", null);
        values.put("is_running", 1);
        for (String pkgName : runningProcesses.keySet()) {
            cxt.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values, "pkg_name=?",
                    new String[] { pkgName });
        }
    }

    @Override
    public CharSequence getExtraKey() {
        return "com.android.settings.ApplicationPkgName";
    }

    /**
     * Reloads the label of every app in the installed apps table, e.g. after the language changed.
     */
    @Override
    public void refresh(Context cxt) {
        PackageManager pm = cxt.getPackageManager();
        Cursor cursor = cxt.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                new String[] { "pkg_name" }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(0);
                try {
                    ContentValues values = new ContentValues();
                    values.put("app_label", pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString());
                    cxt.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, values, "pkg_name=?",
                            new String[] { pkgName });
                } catch (PackageManager.NameNotFoundException e) {
                    // removed meanwhile: the package receiver deletes it
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Stops the given package.
     */
    @Override
    public void selectItem(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(packageName);
    }
}
