package com.lanretro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.ClearCacheView;
import com.lanretro.monitor.MoveToSdcardView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.UninstallAppView;
import com.lanretro.monitor.receiver.PackageInstallAndRemoveReceiver;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.stubs.BatteryInfoService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The hub's batch screens: uninstall, move to SD card or phone, clear cache. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivities.RealTabActivity.class, TabActivities.RealTabHost.class,
        TabActivities.RealTabSpec.class, TabActivities.Embedded.class, BatchScreensTest.CacheFreeing.class })
public class BatchScreensTest {
    /** The phone's package manager frees every app's cache when asked to free storage. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class CacheFreeing extends ShadowApplicationPackageManager {
        @Implementation
        protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
            Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
            for (PackageStats app : stats.values()) {
                app.cacheSize = 0;
            }
            if (observer != null) {
                try {
                    observer.onRemoveCompleted(null, true);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private Application app;
    private Phone phone;
    private ActivityController<AppManagerView> hub;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = new Phone(app);
        BatteryInfoService.install();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        hub.pause().stop().destroy();
    }

    /** Opens the hub and the screen of its button. */
    private <T extends Activity> T open(Class<T> type, int button, int apps) throws Exception {
        hub = phone.openHub(apps);
        hub.get().findViewById(button).performClick();
        Intent started = shadowOf((Activity) hub.get()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        screen = controller;
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.app_grid_view);
    }

    /** The names and sizes the grid shows, "name size" each. */
    private static List<String> shown(Activity screen) {
        GridView grid = grid(screen);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            items.add(((TextView) item.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.size)).getText());
        }
        return items;
    }

    private static void choose(Activity screen, String... names) {
        List<String> items = shown(screen);
        for (String name : names) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).startsWith(name + " ")) {
                    grid(screen).performItemClick(null, i, 0);
                }
            }
        }
    }

    /** Picks an entry of the screen's sort (or storage) dialog. */
    private static void sortBy(Activity screen, int entry) {
        screen.findViewById(R.id.sort_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.data_list_gone)).performItemClick(null, entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String size(long bytes) {
        return MonitorUtils.formatSizeZeroDecimals(app, bytes);
    }

    private static void waitForItems(final Activity screen, final int items) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid(screen).getAdapter().getCount() == items;
            }
        });
    }

    @Test
    public void batchUninstallListsTheAppsSortedAndAsksTheSystemToRemoveTheChosenOnes() throws Exception {
        phone.install("com.example.alpha", "Alpha", 10061, 1024, 2048, 0);
        phone.install("com.example.beta", "Beta", 10062, 8192, 0, 0);
        phone.install("com.example.gamma", "Gamma", 10063, 2048, 0, 1024);
        new File(app.getPackageManager().getApplicationInfo("com.example.alpha", 0).dataDir).setLastModified(3000000000L);
        new File(app.getPackageManager().getApplicationInfo("com.example.beta", 0).dataDir).setLastModified(1000000000L);
        new File(app.getPackageManager().getApplicationInfo("com.example.gamma", 0).dataDir).setLastModified(2000000000L);
        new File(app.getApplicationInfo().dataDir).setLastModified(4000000000L);
        UninstallAppView uninstall = open(UninstallAppView.class, R.id.batch_uninstall_btn, 4);
        waitForItems(uninstall, 4);
        assertEquals("[Alpha 3 KB, Beta 8 KB, Gamma 3 KB, Lanretro Monitor 4 KB]", shown(uninstall).toString());
        assertEquals(View.GONE, uninstall.findViewById(R.id.done_btn).getVisibility());

        sortBy(uninstall, 1);
        assertEquals("[Beta 8 KB, Lanretro Monitor 4 KB, Alpha 3 KB, Gamma 3 KB]", shown(uninstall).toString());
        sortBy(uninstall, 2);
        assertEquals("[Beta 8 KB, Gamma 3 KB, Alpha 3 KB, Lanretro Monitor 4 KB]", shown(uninstall).toString());

        choose(uninstall, "Gamma", "Alpha");
        assertEquals(View.VISIBLE, uninstall.findViewById(R.id.done_btn).getVisibility());
        uninstall.findViewById(R.id.done_btn).performClick();
        Set<String> removed = new HashSet<String>();
        Intent delete;
        while ((delete = shadowOf(uninstall).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            removed.add(delete.getDataString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("package:com.example.alpha", "package:com.example.gamma")), removed);

        // the system removes one; the app's package receiver and service take it off the list
        LicenseManager.setEulaAccepted(app, true);
        shadowOf(app.getPackageManager()).removePackage("com.example.gamma");
        new PackageInstallAndRemoveReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gamma")));
        phone.runStartedSync();
        waitForItems(uninstall, 3);
        assertEquals("[Beta 8 KB, Alpha 3 KB, Lanretro Monitor 4 KB]", shown(uninstall).toString());
    }

    private void installMovable(String pkg, String label, int uid, int location, boolean onSdCard) throws Exception {
        PackageInfo info = phone.install(pkg, label, uid, 4096, 0, 0);
        info.installLocation = location;
        if (onSdCard) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        }
    }

    @Test
    public void batchMoveListsTheAppsThatCanMoveAndOpensTheChosenOnesSystemPage() throws Exception {
        installMovable("com.example.alpha", "Alpha", 10061, PackageInfo.INSTALL_LOCATION_AUTO, false);
        installMovable("com.example.beta", "Beta", 10062, PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, false);
        installMovable("com.example.gamma", "Gamma", 10063, PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, false);
        installMovable("com.example.delta", "Delta", 10064, PackageInfo.INSTALL_LOCATION_AUTO, true);
        MoveToSdcardView move = open(MoveToSdcardView.class, R.id.batch_move_app_to_sdcard_btn, 5);
        waitForItems(move, 2);
        assertEquals("[Alpha 4 KB, Beta 4 KB]", shown(move).toString());

        choose(move, "Beta");
        move.findViewById(R.id.done_btn).performClick();
        Intent details = shadowOf(move).getNextStartedActivity();
        assertEquals("com.android.settings.InstalledAppDetails", details.getComponent().getClassName());
        assertEquals("com.example.beta", details.getStringExtra("pkg"));

        sortBy(move, 1);
        waitForItems(move, 1);
        assertEquals("[Delta 4 KB]", shown(move).toString());
    }

    @Test
    public void batchMoveWithoutACardListsNothing() throws Exception {
        installMovable("com.example.alpha", "Alpha", 10061, PackageInfo.INSTALL_LOCATION_AUTO, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MoveToSdcardView move = open(MoveToSdcardView.class, R.id.batch_move_app_to_sdcard_btn, 2);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(0, grid(move).getAdapter().getCount());
    }

    @Test
    public void clearCacheListsTheAppsWithCacheAndClearsAllOrOpensTheChosenOnes() throws Exception {
        phone.install("com.example.alpha", "Alpha", 10061, 1024, 0, 3072);
        phone.install("com.example.beta", "Beta", 10062, 1024, 0, 0);
        phone.install("com.example.gamma", "Gamma", 10063, 1024, 0, 8192);
        ClearCacheView clear = open(ClearCacheView.class, R.id.clear_cache_btn, 4);
        waitForItems(clear, 2);
        sortBy(clear, 0);
        assertEquals("[Alpha 3 KB, Gamma 8 KB]", shown(clear).toString());
        sortBy(clear, 1);
        assertEquals("[Gamma 8 KB, Alpha 3 KB]", shown(clear).toString());

        choose(clear, "Alpha");
        clear.findViewById(R.id.done_btn).performClick();
        Intent details = shadowOf(clear).getNextStartedActivity();
        assertEquals("com.example.alpha", details.getStringExtra("pkg"));
        assertNull(shadowOf(clear).getNextStartedActivity());

        choose(clear, "Gamma");
        clear.findViewById(R.id.done_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_clear_all_app_cache),
                ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid(clear).getAdapter().getCount());
        assertEquals(View.GONE, clear.findViewById(R.id.done_btn).getVisibility());
        assertTrue(!confirm.isShowing());
    }
}
