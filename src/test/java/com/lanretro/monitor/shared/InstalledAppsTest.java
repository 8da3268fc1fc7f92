package com.lanretro.monitor.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.receiver.PackageInstallAndRemoveReceiver;
import com.lanretro.monitor.service.InstalledAppsInfoUpdateService;
import com.lanretro.monitor.utils.InstalledAppsUtils;
import com.lanretro.monitor.utils.MonitorUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installed-apps table: filled by the sync, kept by the package receiver; killing background apps. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the service for each start the app recorded. */
    private void runRecordedServiceStarts() {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(InstalledAppsInfoUpdateService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(InstalledAppsInfoUpdateService.class, start).create().startCommand(0, 1);
        }
    }

    private boolean hasApp(String pkg) {
        Cursor c = app.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                new String[] { "pkg_name" }, "pkg_name=?", new String[] { pkg }, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    private int intColumn(String pkg, String column) {
        Cursor c = app.getContentResolver().query(InstalledAppsUtils.INSTALLED_APPS_URI,
                new String[] { column }, "pkg_name=?", new String[] { pkg }, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void syncFillsTableAndReceiverKeepsIt() throws Exception {
        install("com.example.notes", "Notes", false);
        install("com.example.phone", "Phone", true);
        assertFalse(InstalledAppsUtils.isInstalledAppsTableInited(app));

        InstalledAppsUtils.syncInstalledApps(app);
        runRecordedServiceStarts();
        // the service works on its own thread: wait until it marks the system apps loaded
        for (int i = 0; i < 100 && !InstalledAppsUtils.isSysAppsTableInited(app); i++) {
            Thread.sleep(50);
        }

        assertTrue(hasApp("com.example.notes"));
        assertEquals(0, intColumn("com.example.notes", "install_type"));
        assertEquals(1, intColumn("com.example.phone", "install_type"));
        assertTrue(InstalledAppsUtils.isInstalledAppsTableInited(app));
        assertTrue(InstalledAppsUtils.isSysAppsTableInited(app));

        // an app removed: the manifest receiver starts the service (event 200), which deletes the row
        LicenseManager.setEulaAccepted(app, true);
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        new PackageInstallAndRemoveReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        runRecordedServiceStarts();
        for (int i = 0; i < 100 && hasApp("com.example.notes"); i++) {
            Thread.sleep(50);
        }
        assertFalse(hasApp("com.example.notes"));
        assertTrue(hasApp("com.example.phone"));
    }

    @Test
    public void receiverDoesNothingBeforeEula() {
        new PackageInstallAndRemoveReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        assertNull(shadowOf(app).getNextStartedService());
    }

    private ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pkgList = new String[] { name };
        return info;
    }

    private void row(String pkg, int excluded) {
        ContentValues v = new ContentValues();
        v.put("pkg_name", pkg);
        v.put("is_excluded", excluded);
        app.getContentResolver().insert(InstalledAppsUtils.INSTALLED_APPS_URI, v);
    }

    @Test
    public void killBackgroundAppsSkipsExcludedAndOwnApps() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        running.add(process("com.example.game"));
        running.add(process("com.example.keep"));
        running.add(process(app.getPackageName()));
        shadowOf(am).setProcesses(running);
        row("com.example.keep", 1);
        row(app.getPackageName(), 0);

        MonitorUtils.killBackgroundApps(app);
        // no table row: nothing is known of the app, it stays
        assertNull(shadowOf(am).getBackgroundPackage());

        row("com.example.game", 0);
        MonitorUtils.killBackgroundApps(app);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(3, MonitorUtils.getRunningAppCount(app));

        // an app with no row stops none of those after it
        running.add(0, process("com.example.unknown"));
        running.add(process("com.example.mail"));
        shadowOf(am).setProcesses(running);
        row("com.example.mail", 0);
        MonitorUtils.killBackgroundApps(app);
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
    }
}
