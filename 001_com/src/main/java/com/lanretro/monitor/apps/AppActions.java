/*
 * Static helpers that act on installed packages through platform services: they check system flags
 * and install location, open the uninstall, launch and details screens, ask the package manager to
 * free storage, and manage a repeating auto-kill alarm. The alarm's start time is kept in
 * SettingsStore. scheduleAutoKill and cancelAutoKill must build identical broadcast intents so
 * that a cancel matches the scheduled alarm. Change notices go out either as a broadcast or to one
 * static AppChangeListener registered through setListener.
 */
package com.lanretro.monitor.apps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.monitor.receiver.AutoKillAlarmReceiver;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.MonitorUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public final class AppActions {
    /**
     * The single registered listener; setListener replaces any previous one, and setting null
     * turns notifications off.
     */
    private static AppChangeListener listener;

    
    /**
     * True only for packages with FLAG_SYSTEM whose updated-system-app bit is clear; the masked
     * value is either 0 or 128, the value of FLAG_UPDATED_SYSTEM_APP, so a system app that has
     * received an update counts as non-system here.
     */
    public static boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 128)
                && ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Opens standard uninstall dialog
     * 
     * @param packageName
     */
    public static void uninstallApp(String packageName, Context ctx) {
        String scheme = "package";
        String targetPackage = packageName;
        // Builds e.g. "package:com.example.app", the URI form ACTION_DELETE uses to identify the
        // package the system uninstall screen should offer to remove.
        Uri packageUri = Uri.parse(scheme + ":" + targetPackage);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

        ctx.startActivity(uninstallIntent);
    }

    /**
     * Attempts to start the default application if any, for the passed package name
     * 
     * @param packageName 
     * @param ctx 
     * @return true if a launcher activity of the package was started
     */
    public static boolean launchApp(String packageName, Context ctx) {
        boolean launched = false;

        final PackageManager packageManager = ctx.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists every launcher entry point on the device; the loop starts the first one that
        // belongs to packageName, so for a package with several launcher activities the order
        // returned by the package manager decides which one opens.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo curr : activities) {
            if (curr.activityInfo.packageName.equals(packageName)) {
                // A fresh intent with an explicit component targets exactly the matched activity
                // rather than any launcher activity.
                mainIntent = new Intent(Intent.ACTION_MAIN);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setComponent(new ComponentName(curr.activityInfo.packageName,
                        curr.activityInfo.name));

                /*
                 * Launch the activity as a new task, resetting that task if it is brought
                 * to the foreground.
                 */
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                ctx.startActivity(mainIntent);
                launched = true;
                break;
            }
        }

        // Stays false when no launcher activity belongs to the package, for example when it has
        // none or is not installed.
        return launched;
    }

    public static void openAppDetails(String packageName, Context ctx) {
        // Delegates to the shared storage adapter, which decides how the details screen is opened.
        AppStorageAdapter adapter = AppStorageAdapter.getInstance(ctx);
        adapter.openAppDetails(ctx, packageName);
    }

    /**
     * Checks if an app can be moved to SD card
     * 
     * @param packageName
     * @param ctx
     */
    public static boolean canMoveToSdCard(String packageName, Context ctx) {
        boolean result = false;

        if (!AppStorageAdapter.isFroyoOrNewer()) {
            // always false on pre-Froyo devices
            result = false;
        } else {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = null;
            PackageInfo pInfo = null;
            try {
                // A missing package is logged and leaves appInfo null, so the method returns
                // false.
                pInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                appInfo = pInfo.applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Only packages whose sourceDir equals publicSourceDir and that lack FLAG_SYSTEM are
            // examined further; any other package returns false.
            if (appInfo != null && appInfo.sourceDir.equals(appInfo.publicSourceDir)
                    && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // non-system app, per package manager

                if (pInfo != null) {
                    Field f;
                    try {
                        // installLocation is read reflectively, and any reflection failure is
                        // logged and leaves the result false; the result becomes true for
                        // INSTALL_LOCATION_AUTO or INSTALL_LOCATION_PREFER_EXTERNAL, while
                        // internal-only apps give false.
                        f = pInfo.getClass().getField("installLocation");
                        Integer loc = (Integer) f.get(pInfo);
                        if (null != loc && loc.equals(PackageInfo.INSTALL_LOCATION_AUTO)
                                || loc.equals(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)) {
                            result = true;
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public static void freeStorage(Context ctx) {
        long[] intStorageData = MonitorUtils.getInternalStorageSize();

        // add a 4K buffer
        long toFree = intStorageData[0] + 4096;

        PackageManager pManager = ctx.getPackageManager();

        try {
            // freeStorageAndNotify is looked up by name with a (long, IPackageDataObserver)
            // signature; the amount requested is the first value from getInternalStorageSize plus
            // 4096 bytes.
            Method freePackageSpace = pManager.getClass().getMethod("freeStorageAndNotify",
                    new Class[] {
                            Long.TYPE, IPackageDataObserver.class
                    });

            // A null observer means no completion callback arrives, and every reflection or
            // invocation failure is only logged, so callers get no signal whether space was freed.
            freePackageSpace.invoke(pManager, new Object[] {
                    toFree, null
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void scheduleAutoKill(Context ctx, long interval) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // Action, target component and request code 0 must match cancelAutoKill, because
        // PendingIntent identity depends on them; a mismatch would leave this alarm uncancelled.
        Intent intentAlarm = new Intent(ctx, AutoKillAlarmReceiver.class);
        intentAlarm.setAction("autokillalarm");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intentAlarm, 0);

        Calendar currentTime = Calendar.getInstance();
        long firstRepeat = 0;

        // -1 is the value cancelAutoKill stores to mean no earlier schedule.
        long lastTrgMillis = SettingsStore.getAutoKillLastTriggerTime(ctx);
        if (lastTrgMillis != -1) {
            Calendar lastTime = Calendar.getInstance();
            lastTime.setTimeInMillis(lastTrgMillis);

            // Keeps today's date and the current hour but takes the minute of the last trigger, so
            // the alarm keeps the same minute of the hour: at 14:20 with a last trigger at 09:45
            // the start is 14:45; at 14:50 with a last trigger at 09:10 it is 14:10, already past.
            // Seconds and milliseconds stay those of the current time.
            currentTime.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH),
                    currentTime.get(Calendar.DAY_OF_MONTH), currentTime.get(Calendar.HOUR_OF_DAY),
                    lastTime.get(Calendar.MINUTE));
            Log.d("HouseKeeper", "Last minute--" + currentTime.get(Calendar.HOUR_OF_DAY) + ":"
                    + currentTime.get(Calendar.MINUTE));

            firstRepeat = currentTime.getTimeInMillis();
        } else {
            // Without a previous trigger the first alarm is due at the current moment.
            firstRepeat = currentTime.getTimeInMillis();
            Log.d("HouseKeeper", "set minute" + currentTime.get(Calendar.HOUR_OF_DAY) + ":"
                    + currentTime.get(Calendar.MINUTE));
        }

        // RTC counts wall-clock time and does not wake a sleeping device; interval is the number
        // of milliseconds between repeats.
        alarmManager.setRepeating(AlarmManager.RTC, firstRepeat, interval, pendingIntent);

        // Stores the computed start so the next call reuses its minute.
        SettingsStore.setAutoKillLastTriggerTime(ctx, firstRepeat);
    }

    public static void cancelAutoKill(Context ctx) {
        Intent intentAlarm = new Intent(ctx, AutoKillAlarmReceiver.class);
        intentAlarm.setAction("autokillalarm");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intentAlarm, 0);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // Resetting to -1 makes the next scheduleAutoKill start from the current time.
        SettingsStore.setAutoKillLastTriggerTime(ctx, -1l);
    }

    public static void notifyRunningAppChange(Context ctx) {
        // Receivers registered for this action learn that the running apps changed; the intent
        // carries no extras.
        ctx.sendBroadcast(new Intent("com.lanretro.monitor.RUNNING_APP_CHANGE"));
    }

    public static void setListener(AppChangeListener list) {
        listener = list;
    }

    public static void notifyListener(String pkgName) {
        // Does nothing when no listener is set; the callback runs on the caller's thread.
        if (listener != null) {
            listener.onAppChanged(pkgName);
        }
    }
}
