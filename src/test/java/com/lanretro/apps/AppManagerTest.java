package com.lanretro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanretro.monitor.AppListView;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.service.InstalledAppsInfoUpdateService;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** App manager: the app list of the hub and the number of apps it reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManagerTest {
    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
    }

    /** Runs the installed-apps service the screens started, until the table holds the apps. */
    private void runStartedSync() throws InterruptedException {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(InstalledAppsInfoUpdateService.class.getName())) {
                Robolectric.buildService(InstalledAppsInfoUpdateService.class, started).create().startCommand(0, 1);
            }
        }
        for (int i = 0; i < 500 && !InstalledAppsUtils.isInstalledAppsTableInited(app); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appListOfTheHubListsTheInstalledAppsAndSendsTheirNumber() throws Exception {
        // the hub's apps tab; Robolectric's TabHost doesn't start a tab's activity itself
        Robolectric.buildActivity(AppManagerView.class).setup().pause().stop().destroy();
        AppListView list = Robolectric.buildActivity(AppListView.class).setup().get();
        runStartedSync();
        android.widget.ListView apps = (android.widget.ListView) list.findViewById(R.id.app_list_view);
        // the three apps and this app itself
        assertEquals(4, apps.getAdapter().getCount());
        Intent number = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lanretro.monitor.update_app_number_text".equals(sent.getAction())) {
                number = sent;
            }
        }
        assertNotNull(number);
        assertEquals(4, number.getIntExtra("app_number", 0));
    }
}
