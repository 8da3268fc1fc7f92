package com.lanretro.monitor.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.utils.AppIconCache;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstalledAppsInfoUpdateService extends Service {

    private final int baseId = 10000;
    private final int msgBase = 100;
    private final int msgActionType201 = 101;
    private final int msgPackageAction = 102;
    private final int msgActionType202 = 103;
    private Thread updateThread;
    Handler handler;

    Date lastEventTime = null;

    //key=package name ; value=excluded flag
    Map<String, Integer> excludedByPackage = new HashMap<String, Integer>();

    Map<Integer, Integer> pendingEvents = new HashMap<Integer, Integer>();
    private Integer eventSeq = 0;
    Object lock = new Object();
    boolean statsLoaded = false;

    static void removePendingEvent(InstalledAppsInfoUpdateService service, int eventId) {
        service.pendingEvents.remove(Integer.valueOf(eventId));
    }

    //actions 1 and 3 save the app icon, action 2 deletes it
    static void updateAppIcon(InstalledAppsInfoUpdateService service, int actionType, String pkgName) {
        if (actionType != 1 && actionType != 3) {
            if (actionType == 2) {
                AppIconCache.deleteIcon(service, pkgName);
            }
        } else {
            PackageManager pm = service.getPackageManager();
            PackageInfo packageInfo = InstalledAppsUtils.getPackageInfo(service, pkgName);
            if (packageInfo != null) {
                AppIconCache.cacheDrawable(service, packageInfo.applicationInfo.loadIcon(pm), pkgName);
            }
        }
    }

    //301: add apps missing from DB (or remove uninstalled ones), 302: reset install type
    static void syncInstalledApps(InstalledAppsInfoUpdateService service, Context context, int actionType) {
        List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);
        Cursor cursorAll = context.getContentResolver()
                .query(InstalledAppsUtils.INSTALLED_APPS_URI, new String[]{"pkg_name", "version"},
                        "install_type= 0 OR install_type= 1", null, null);
        if (cursorAll != null) {
            cursorAll.moveToFirst();
            if (actionType == 301) {
                if (installedApps.size() >= cursorAll.getCount()) {
                    if (cursorAll != null && !cursorAll.isClosed() && installedApps != null) {
                        Map<String, String> appsInDb = new HashMap<String, String>();
                        Set<String> autoStartPkgs = MonitorUtils.getBootReceiverPackages(service);
                        Set<Integer> protectedUids = MonitorUtils.getSystemUids();
                        Intent refreshIntent = new Intent("com.lanretro.monitor.app.refreshlistview");
                        for (int i = 0; i < cursorAll.getCount(); i++) {
                            appsInDb.put(cursorAll.getString(cursorAll.getColumnIndex("pkg_name")),
                                    cursorAll.getString(cursorAll.getColumnIndex("version")));
                            cursorAll.moveToNext();
                        }
                        PackageManager pm = context.getPackageManager();
                        //non-system apps first
                        for (ApplicationInfo installedInfo : installedApps) {
                            String pkgName = installedInfo.packageName;
                            PackageInfo packageInfo = InstalledAppsUtils.getPackageInfo(pkgName, pm);
                            if (packageInfo != null && !appsInDb.containsKey(pkgName)) {
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                                if (!AppActions.isSystemApp(appInfo)) {
                                    String appLabel = appInfo.loadLabel(pm).toString();
                                    AppIconCache.cacheAppIcon(context, appInfo, pm);
                                    if (appLabel == null) {
                                        appLabel = appInfo.packageName;
                                    }
                                    Integer excluded = 0;
                                    if (protectedUids.contains(appInfo.uid)) {
                                        excluded = 2;
                                    } else {
                                        excluded = service.excludedByPackage.get(pkgName);
                                        if (excluded == null) {
                                            excluded = 0;
                                        }
                                    }
                                    insertAppRecord(context, pkgName, appLabel, packageInfo.versionName,
                                            getRunningProcessesByPackage(service).containsKey(pkgName) ? 1 : 0,
                                            excluded.intValue(),
                                            autoStartPkgs.contains(pkgName) ? 1 : 0,
                                            AppActions.isSystemApp(appInfo) ? 1 : 0);
                                    if (installedApps.indexOf(installedInfo) % 10 == 0) {
                                        service.sendBroadcast(refreshIntent);
                                    }
                                }
                            }
                        }
                        if (!InstalledAppsUtils.isInstalledAppsTableInited(context)) {
                            InstalledAppsUtils.setInstalledAppsTableInited(context);
                        }
                        service.sendBroadcast(refreshIntent);
                        //then system apps
                        for (int i = 0; i < installedApps.size(); i++) {
                            String pkgName = installedApps.get(i).packageName;
                            PackageInfo packageInfo = InstalledAppsUtils.getPackageInfo(pkgName, pm);
                            if (packageInfo != null && !appsInDb.containsKey(pkgName)) {
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                                if (AppActions.isSystemApp(appInfo)) {
                                    String label = appInfo.loadLabel(pm).toString();
                                    AppIconCache.cacheAppIcon(context, appInfo, pm);
                                    String appLabel = label == null ? appInfo.packageName : label;
                                    Integer excluded = 0;
                                    if (protectedUids.contains(appInfo.uid)) {
                                        excluded = 2;
                                    } else {
                                        excluded = service.excludedByPackage.get(pkgName);
                                        if (excluded == null) {
                                            excluded = 0;
                                        }
                                    }
                                    insertAppRecord(context, pkgName, appLabel, packageInfo.versionName,
                                            getRunningProcessesByPackage(service).containsKey(pkgName) ? 1 : 0,
                                            excluded.intValue(),
                                            autoStartPkgs.contains(pkgName) ? 1 : 0,
                                            AppActions.isSystemApp(appInfo) ? 1 : 0);
                                    if (i % 10 == 0) {
                                        service.sendBroadcast(refreshIntent);
                                    }
                                }
                            }
                        }
                        if (!InstalledAppsUtils.isSysAppsTableInited(context)) {
                            InstalledAppsUtils.setSysAppsTableInited(context);
                        }
                        service.sendBroadcast(refreshIntent);
                    }
                } else if (installedApps.size() < cursorAll.getCount()) {
                    removeUninstalledApps(context, cursorAll, installedApps);
                }
            }
            if (actionType == 302) {
                resetInstallType(context, installedApps);
            }
            cursorAll.close();
            installedApps.clear();
            service.sendBroadcast(new Intent("com.lanretro.monitor.app.refreshlistview"));
        }
    }

    //actions 1 and 3 add the app to DB, action 2 removes it
    static void handlePackageChange(InstalledAppsInfoUpdateService service, int actionType, String pkgName) {
        int systemType = 1;
        if (actionType != 1 && actionType != 3) {
            if (actionType == 2) {
                Cursor cursor = service.getContentResolver()
                        .query(InstalledAppsUtils.INSTALLED_APPS_URI,
                                new String[]{"is_excluded", "local_total_cpu_time", "local_battery_usage",
                                        "local_network_usage", "local_start_count", "local_memory_usage"},
                                "pkg_name=?", new String[]{pkgName}, null);
                if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    service.excludedByPackage.put(pkgName, cursor.getInt(cursor.getColumnIndex("is_excluded")));
                    cursor.close();
                    service.getContentResolver().delete(InstalledAppsUtils.INSTALLED_APPS_URI, "pkg_name=?",
                            new String[]{pkgName});
                } else {
                    service.excludedByPackage.put(pkgName, 0);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Intent removedIntent = new Intent("com.lanretro.monitor.app.removed");
                removedIntent.putExtra("installed_pkg_name", pkgName);
                service.sendBroadcast(removedIntent);
            }
        } else {
            PackageManager pm = service.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageInfo = null;
            }
            if (packageInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                String label = appInfo.loadLabel(pm).toString();
                String appLabel = label == null ? appInfo.packageName : label;
                String versionName = packageInfo.versionName;
                boolean systemApp = AppActions.isSystemApp(appInfo);
                Cursor cursor = service.getContentResolver()
                        .query(InstalledAppsUtils.INSTALLED_APPS_URI, new String[]{"pkg_name"}, "pkg_name=?",
                                new String[]{pkgName}, null);
                boolean existed = false;
                if (cursor != null) {
                    try {
                        existed = cursor.getCount() > 0;
                    } finally {
                        cursor.close();
                    }
                }
                if (!existed) {
                    Set<String> autoStartPkgs = MonitorUtils.getBootReceiverPackages(service);
                    int isRunning = pkgName.equals(service.getPackageName())
                            ? getRunningProcessesByPackage(service).containsKey(pkgName) ? 1 : 0 : 0;
                    Integer excluded = service.excludedByPackage.get(pkgName);
                    insertAppRecord(service, pkgName, appLabel, versionName, isRunning,
                            (excluded == null ? Integer.valueOf(0) : excluded).intValue(),
                            autoStartPkgs.contains(pkgName) ? 1 : 0, !systemApp ? 0 : systemType);
                }
                Intent installedIntent = new Intent("com.lanretro.monitor.app.installed");
                installedIntent.putExtra("installed_pkg_name", pkgName);
                service.sendBroadcast(installedIntent);
                if (!service.statsLoaded) {
                    service.statsLoaded = MonitorUtils.loadAppStats(service);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateThread = new LooperThread(this, "InstalledAppInfoUpdate:" + MonitorUtils.formatCurrentDate("MM-dd HH:mm:ss"));
        updateThread.start();
        synchronized (lock) {
            try {
                if (handler == null) {
                    Log.d("InstalledAppsInfoUpdateService", "handler is not inited");
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            if (handler != null && intent != null) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    Message msg;
                    eventSeq++;
                    pendingEvents.put(eventSeq, eventSeq);
                    lastEventTime = new Date();
                    int eventType = data.getInt("event_type");
                    if (eventType == 200) {
                        int pkgAction = data.getInt("pkg_action");
                        String pkgName = data.getString("pkg_name");
                        msg = handler.obtainMessage();
                        Bundle param = new Bundle();
                        param.putInt("action_type", pkgAction);
                        param.putString("package_name", pkgName);
                        msg.what = msgPackageAction;
                        msg.arg1 = eventSeq;
                        msg.setData(param);
                        msg.sendToTarget();
                    } else if (eventType == 201) {
                        int actionType = data.getInt("action_type");
                        msg = handler.obtainMessage();
                        msg.what = msgActionType201;
                        msg.arg1 = eventSeq;
                        msg.arg2 = actionType;
                        msg.sendToTarget();
                    } else if (eventType == 202) {
                        int actionType = data.getInt("action_type");
                        msg = handler.obtainMessage();
                        msg.what = msgActionType202;
                        msg.arg1 = eventSeq;
                        msg.arg2 = actionType;
                        msg.sendToTarget();
                    }
                }
            }
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingEvents.clear();
        pendingEvents = null;
        excludedByPackage.clear();
        excludedByPackage = null;
        handler = null;
        lastEventTime = null;
        updateThread = null;
        lock = null;
        statsLoaded = false;
        System.gc();
        System.runFinalization();
    }

    static void resetInstallType(Context context, List<ApplicationInfo> appList) {
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                ApplicationInfo appInfo = appList.get(i);
                if (appInfo != null && !AppActions.isSystemApp(appInfo)) {
                    ContentValues values = new ContentValues();
                    values.put("install_type", 0);
                    context.getContentResolver()
                            .update(InstalledAppsUtils.INSTALLED_APPS_URI, values, "pkg_name='" + appInfo.packageName + "'", null);
                }
            }
        }
    }

    static void removeUninstalledApps(Context context, Cursor cursorAll, List<ApplicationInfo> appList) {

        //check uninstalled apps
        if (cursorAll != null && !cursorAll.isClosed()) {
            if (appList != null) {
                Map<String, String> installedMap = new HashMap<String, String>();
                for (int i = 0; i < appList.size(); i++) {
                    ApplicationInfo pkgInfo = appList.get(i);
                    if (pkgInfo != null) {
                        String pkgName = pkgInfo.packageName;
                        PackageInfo packageInfo = InstalledAppsUtils.getPackageInfo(context, pkgName);
                        if (packageInfo != null) {
                            installedMap.put(pkgName, packageInfo.versionName);
                        }
                    }
                }
                for (int i = 0; i < cursorAll.getCount(); i++) {
                    String pkgInDb = cursorAll.getString(cursorAll.getColumnIndex("pkg_name"));
                    boolean existed = installedMap.containsKey(pkgInDb);
                    if (!existed) {
                        //if not exist, remove this app and icon
                        AppIconCache.deleteIcon(context, pkgInDb);
                        context.getContentResolver().delete(InstalledAppsUtils.INSTALLED_APPS_URI, "pkg_name='" + pkgInDb + "'", null);
                    }
                    cursorAll.moveToNext();
                }
            }
        }
    }

    //insert record to DB
    static void insertAppRecord(Context context, String pName, String appLabel, String version, int isRunning, int isExcluded, int autoRunning, int installType) {
        ContentValues cv = new ContentValues();
        cv.put("pkg_name", pName);
        cv.put("app_label", appLabel);
        cv.put("version", version);
        cv.put("is_excluded", isExcluded);
        cv.put("is_running", isRunning);
        cv.put("is_auto_running", autoRunning);
        cv.put("install_type", installType);
        cv.put("operator_distribution", "");
        cv.put("model_distribution", "");
        cv.put("android_distribution", "");
        cv.put("version_distribution", "");
        cv.put("user_base_rank", 0);
        cv.put("power_usage_rank", 0);
        cv.put("power_usage_details", "");
        cv.put("cpu_time", 0);
        cv.put("cpu_time_rank", 0);
        cv.put("memory_cost", 0);
        cv.put("memory_cost_rank", 0);
        cv.put("network_band_width", 0);
        cv.put("network_band_width_rank", 0);
        context.getContentResolver().insert(InstalledAppsUtils.INSTALLED_APPS_URI, cv);
    }

    static Map<String, ActivityManager.RunningAppProcessInfo> getRunningProcessesByPackage(Context context) {
        Map<String, ActivityManager.RunningAppProcessInfo> runningPkgMap = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(i);
            for (int j = 0; j < info.pkgList.length; j++) {
                runningPkgMap.put(info.pkgList[j], info);
            }
        }
        return runningPkgMap;
    }
}
