package com.lanretro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import com.lanretro.monitor.R;
import com.lanretro.monitor.apps.PackageDataCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** APK installer: the scan of the storage, the grouped list, search, and the details' install and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkInstallerTest {
    private Application app;
    private ShadowPackageManager packages;
    private File root;
    private ActivityController<ApkInstaller> controller;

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

    private ApkInstaller scan() throws InterruptedException {
        controller = Robolectric.buildActivity(ApkInstaller.class).setup();
        ApkInstaller installer = controller.get();
        EditText search = (EditText) installer.findViewById(R.id.search_txt);
        for (int i = 0; i < 500 && !search.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("scan finished", search.isEnabled());
        return installer;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsApkFilesGroupedByPackageWithInstalledStateAndSearchNarrows() throws Exception {
        apk("Download/alpha-1.apk", "com.example.alpha", 1, "1.0", "Alpha", 100);
        apk("backup/alpha-2.apk", "com.example.alpha", 2, "2.0", "Alpha", 200);
        apk("beta.apk", "com.example.beta", 5, "5.0", "Beta", 300);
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

        ((EditText) installer.findViewById(R.id.search_txt)).setText("bet");
        assertEquals(1, adapter.getCount());
        assertEquals("Beta", text(adapter.getView(0, null, list), R.id.apk_name));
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
        details.findViewById(R.id.delete_apk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(newest.exists());
        assertTrue(old.exists());
        assertEquals(1, PackageDataCache.getInstance(app).getPackageDataList("com.example.alpha").size());
    }
}
