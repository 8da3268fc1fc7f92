package com.lanretro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.ApkDetails;
import com.lanretro.monitor.ApkInstaller;
import com.lanretro.monitor.AppManagerView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.apps.PackageDataCache;
import com.lanretro.monitor.service.FileScanService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** APK installer: the scan of the storage, the grouped list, search, and the details' install and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivities.RealTabActivity.class, TabActivities.RealTabHost.class,
        TabActivities.RealTabSpec.class, TabActivities.Embedded.class })
public class ApkInstallerTest {
    private Application app;
    private ShadowPackageManager packages;
    private File root;
    private ActivityController<AppManagerView> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = PackageDataCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        packages = shadowOf(app.getPackageManager());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private File apk(String path, String pkg, int versionCode, String versionName, String label, int bytes)
            throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        packages.setPackageArchiveInfo(file.getPath(), info(pkg, versionCode, versionName, label));
        return file;
    }

    private static PackageInfo info(String pkg, int versionCode, String versionName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Opens the app manager's installer tab and waits for its scan to end. */
    private ApkInstaller scan() throws Exception {
        controller = Robolectric.buildActivity(AppManagerView.class, new Intent(app, AppManagerView.class)).setup();
        controller.get().getTabHost().setCurrentTabByTag("Installer");
        ApkInstaller installer = (ApkInstaller) controller.get().getLocalActivityManager().getCurrentActivity();
        final EditText search = (EditText) installer.findViewById(R.id.search_txt);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.isEnabled();
            }
        });
        return installer;
    }

    private static List<String> listed(ApkInstaller installer) {
        ListView list = (ListView) installer.findViewById(R.id.apk_list_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.apk_name));
        }
        return names;
    }

    private static void sortBy(ApkInstaller installer, int entry) {
        installer.findViewById(R.id.sort_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_list_gone)).performItemClick(null, entry, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsApkFilesGroupedByPackageWithInstalledStateAndSearchNarrows() throws Exception {
        apk("Download/alpha-1.apk", "com.example.alpha", 1, "1.0", "Alpha", 100);
        apk("backup/alpha-2.apk", "com.example.alpha", 2, "2.0", "Alpha", 200);
        apk("beta.apk", "com.example.beta", 5, "5.0", "Beta", 300).setLastModified(System.currentTimeMillis() + 60000);
        apk("notes.txt", "com.example.notes", 1, "1", "Notes", 10);
        packages.installPackage(info("com.example.alpha", 1, "1.0", "Alpha"));

        ApkInstaller installer = scan();
        ListView list = (ListView) installer.findViewById(R.id.apk_list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View alpha = adapter.getView(0, null, list);
        assertEquals("Alpha (2)", text(alpha, R.id.apk_name));
        assertEquals(app.getString(R.string.app_installed, "1.0"), text(alpha, R.id.apk_installed_status));
        View beta = adapter.getView(1, null, list);
        assertEquals("Beta", text(beta, R.id.apk_name));
        assertEquals("", text(beta, R.id.apk_installed_status));

        sortBy(installer, 2);
        assertEquals(Arrays.asList("Alpha (2)", "Beta"), listed(installer));
        sortBy(installer, 1);
        assertEquals(Arrays.asList("Beta", "Alpha (2)"), listed(installer));

        ((EditText) installer.findViewById(R.id.search_txt)).setText("bet");
        assertEquals(Arrays.asList("Beta"), listed(installer));

        // installing Beta refreshes its row a while later, without holding up the screen
        packages.installPackage(info("com.example.beta", 5, "5.0", "Beta"));
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.beta")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 4000);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.app_installed, "5.0"),
                text(list.getAdapter().getView(0, null, list), R.id.apk_installed_status));
    }

    @Test
    public void detailsOfAPackageInstallItsNewestVersionAndDeleteRemovesTheFile() throws Exception {
        File old = apk("alpha-1.apk", "com.example.alpha", 1, "1.0", "Alpha", 100);
        File newest = apk("alpha-2.apk", "com.example.alpha", 2, "2.0", "Alpha", 200);
        ApkInstaller installer = scan();
        ListView list = (ListView) installer.findViewById(R.id.apk_list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent toDetails = shadowOf(installer).getNextStartedActivity();
        assertEquals(ApkDetails.class.getName(), toDetails.getComponent().getClassName());
        Bundle data = toDetails.getBundleExtra("data");
        assertEquals("com.example.alpha", data.getString("package"));

        ApkDetails details = Robolectric.buildActivity(ApkDetails.class, toDetails).setup().get();
        details.findViewById(R.id.install_apk).performClick();
        Intent install = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(newest), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        details = Robolectric.buildActivity(ApkDetails.class, toDetails).setup().get();
        details.findViewById(R.id.email_apk).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(newest), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.email_subject, "Alpha(2.0)"), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        details = Robolectric.buildActivity(ApkDetails.class, toDetails).setup().get();
        details.findViewById(R.id.delete_apk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(newest.exists());
        assertTrue(old.exists());
        assertEquals(1, PackageDataCache.getInstance(app).getPackageDataList("com.example.alpha").size());
        shadowOf(installer).receiveResult(toDetails, Activity.RESULT_OK, toDetails);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Alpha"), listed(installer));

        // its last file deleted behind the list's back: the screen closes
        assertTrue(old.delete());
        details = Robolectric.buildActivity(ApkDetails.class, toDetails).setup().get();
        assertTrue(details.isFinishing());
    }

    @Test
    public void aLaterStartRestoresTheCacheAndTheFileScanServiceAddsNewFiles() throws Exception {
        apk("alpha-1.apk", "com.example.alpha", 1, "1.0", "Alpha", 100);
        scan();
        controller.pause().stop().destroy();
        ServiceController<FileScanService> service = Robolectric.buildService(FileScanService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileScanService.class),
                service.get().onBind(null));
        Thread.sleep(20);

        final ApkInstaller installer = scan();
        assertEquals(Arrays.asList("Alpha"), listed(installer));
        TextView status = (TextView) installer.findViewById(R.id.scanning_text);
        assertEquals(app.getString(R.string.syncing), status.getText().toString());
        apk("Download/beta.apk", "com.example.beta", 5, "5.0", "Beta", 300);
        Intent started;
        while (!FileScanService.class.getName().equals((started = shadowOf(app).getNextStartedService())
                .getComponent().getClassName())) {
        }
        assertEquals(".apk", started.getStringExtra("extension"));
        service.withIntent(started).startCommand(0, 1);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(installer).size() == 2;
            }
        });
        assertEquals(Arrays.asList("Alpha", "Beta"), listed(installer));
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return installer.findViewById(R.id.scan_progress).getVisibility() == View.GONE;
            }
        });
        service.destroy();
    }

    @Test
    public void withoutTheCardNothingIsScannedAndATapAsksForIt() throws Exception {
        apk("alpha-1.apk", "com.example.alpha", 1, "1.0", "Alpha", 100);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        controller = Robolectric.buildActivity(AppManagerView.class, new Intent(app, AppManagerView.class)).setup();
        controller.get().getTabHost().setCurrentTabByTag("Installer");
        final ApkInstaller installer = (ApkInstaller) controller.get().getLocalActivityManager().getCurrentActivity();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.sd_card_not_mounted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed(installer).size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller.pause().stop().destroy();
        final ApkInstaller scanned = scan();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ListView list = (ListView) scanned.findViewById(R.id.apk_list_view);
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.sd_card_need_mounted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanned).getNextStartedActivity());
    }
}
