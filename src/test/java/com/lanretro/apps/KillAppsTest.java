package com.lanretro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lanretro.monitor.receiver.AutoKillAlarmReceiver;
import com.lanretro.monitor.service.KillAppService;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Kill apps: the kill service the auto-kill alarm and the widget start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillAppsTest.Killing.class)
public class KillAppsTest {
    /** The phone ends a package's processes when it kills its background processes; it lists them in a copy. */
    @Implements(ActivityManager.class)
    public static class Killing extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            return new ArrayList<ActivityManager.RunningAppProcessInfo>(super.getRunningAppProcesses());
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                if (!Arrays.asList(process.pkgList).contains(packageName)) {
                    left.add(process);
                }
            }
            setProcesses(left);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> running() {
        List<String> packages = new ArrayList<String>();
        for (ActivityManager.RunningAppProcessInfo process
                : ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            packages.add(process.processName);
        }
        return packages;
    }

    @Test
    public void autoKillEndsTheBackgroundAppsButNotExcludedHomeOrClockOnesAndReportsHowMany() throws Exception {
        Phone phone = new Phone(app);
        phone.install("com.example.mail", "Mail", 10061, 1000, 0, 0);
        phone.install("com.example.notes", "Notes", 10062, 1000, 0, 0);
        phone.install("com.example.kept", "Kept", 10063, 1000, 0, 0);
        phone.install("com.example.home", "Home", 10064, 1000, 0, 0);
        phone.install("com.google.android.deskclock", "Clock", 10065, 1000, 0, 0);
        phone.install("com.android.inputmethod.latin", "Keyboard", 10066, 1000, 0, 0);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        InstalledAppsUtils.syncInstalledApps(app);
        phone.runStartedSync();
        ContentValues excluded = new ContentValues();
        excluded.put("is_excluded", 1);
        app.getContentResolver().update(InstalledAppsUtils.INSTALLED_APPS_URI, excluded, "pkg_name='com.example.kept'", null);
        phone.running("com.example.mail", "com.example.notes", "com.example.kept", "com.example.home",
                "com.google.android.deskclock", "com.android.inputmethod.latin");

        app.sendBroadcast(new Intent("autokillalarm").setClass(app, AutoKillAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(KillAppService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(KillAppService.class, start).create().startCommand(0, 1);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return killed() >= 0;
            }
        });

        assertEquals(Arrays.asList(app.getPackageName(), "com.example.kept", "com.example.home", "com.google.android.deskclock",
                "com.android.inputmethod.latin"),
                running());
        assertEquals(2, killed());
    }

    /** The number of ended apps the service last reported to the widget; -1 while it works. */
    private int killed() {
        int killed = -2;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lanretro.monitor.widget.kill.complete".equals(sent.getAction())) {
                killed = sent.getIntExtra("app_killed_num", -2);
            }
        }
        return killed;
    }
}
