package com.lanretro.apps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;

import android.widget.ListView;

import com.lanretro.monitor.AppListView;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.SdkVersion;
import com.lanretro.monitor.service.InstalledAppsInfoUpdateService;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** What the app-manager tests set up on the phone: installed packages, running processes, storage. */
final class Phone {
    private final Context context;
    private final List<ActivityManager.RunningAppProcessInfo> processes =
            new ArrayList<ActivityManager.RunningAppProcessInfo>();

    Phone(Context context) {
        this.context = context;
        ReflectionHelpers.setStaticField(SdkVersion.class, "instance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        running();
        // the size of this app itself
        PackageStats own = new PackageStats(context.getPackageName());
        own.codeSize = 4096;
        ReflectionHelpers.<Map<String, PackageStats>>getStaticField(ShadowPackageManager.class, "packageStatsMap")
                .put(context.getPackageName(), own);
    }

    /** Installs a package whose .apk (of the code size) and data folder are on the phone. */
    PackageInfo install(String pkg, String label, int uid, long code, long data, long cache) throws IOException {
        File apk = new File(context.getFilesDir().getParentFile().getParentFile(), "app/" + pkg + "/base.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[(int) code]);
        out.close();
        File dataDir = new File(context.getFilesDir().getParentFile().getParentFile(), "data/" + pkg);
        dataDir.mkdirs();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.dataDir = dataDir.getPath();
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        stats.cacheSize = cache;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addPackage(info, stats);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, pkg);
        return info;
    }

    /** Sets the running processes: this app's own and one per package given. */
    void running(String... packages) {
        processes.clear();
        processes.add(new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 4999,
                new String[] { context.getPackageName() }));
        for (int i = 0; i < packages.length; i++) {
            ActivityManager.RunningAppProcessInfo process =
                    new ActivityManager.RunningAppProcessInfo(packages[i], 5000 + i, new String[] { packages[i] });
            processes.add(process);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Runs the installed-apps service for each start the app recorded, until the apps table is filled. */
    void runStartedSync() throws Exception {
        Intent started;
        while ((started = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(InstalledAppsInfoUpdateService.class.getName())) {
                Robolectric.buildService(InstalledAppsInfoUpdateService.class, started).create().startCommand(0, 1);
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return InstalledAppsUtils.isInstalledAppsTableInited(context)
                        && InstalledAppsUtils.isSysAppsTableInited(context);
            }
        });
    }

    /** Opens the app manager as the home screen does and waits for its apps tab to list that many apps. */
    ActivityController<AppManagerView> openHub(final int apps) throws Exception {
        ActivityController<AppManagerView> hub =
                Robolectric.buildActivity(AppManagerView.class, new Intent(context, AppManagerView.class)).setup();
        final AppListView list = (AppListView) hub.get().getLocalActivityManager().getCurrentActivity();
        runStartedSync();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView view = (ListView) list.findViewById(R.id.app_list_view);
                return view.getAdapter() != null && view.getAdapter().getCount() == apps;
            }
        });
        return hub;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
