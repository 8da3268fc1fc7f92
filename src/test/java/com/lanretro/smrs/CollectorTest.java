package com.lanretro.smrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Build;

import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.ncwproxy.util.LoaderUtil;
import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.stubs.BatteryInfoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectorTest {
    static final String COLLECT = "com.lanretro.smrs.collector.COLLECT_DATA";

    Context ctx;
    int sdk;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ctx = RuntimeEnvironment.getApplication();
        sdk = Build.VERSION.SDK_INT;
        // the engine runs on SDK 7 to 15 only: present the phone as an API 15 device
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        BatteryInfoService.install();
        // the app's own package, signed and with its apk as on a device
        PackageInfo self = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        PackageInfo signed = app(ctx, ctx.getPackageName());
        self.signatures = signed.signatures;
        self.applicationInfo.sourceDir = signed.applicationInfo.sourceDir;
        self.applicationInfo.publicSourceDir = signed.applicationInfo.sourceDir;
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = "android.hardware.wifi";
        shadowOf(ctx.getPackageManager()).addSystemAvailableFeature(wifi);
        // statics of the engine outlive a test's application
        Collector.setInterface(null, ctx);
        ReflectionHelpers.setStaticField(LocalContentProvider.class, "mInstance", null);
        StringIndexHelper.clearCache();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** An installed app as a device has it: signed, with its apk file. */
    static PackageInfo app(Context ctx, String name) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.versionCode = 3;
        pi.versionName = "1.2";
        pi.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00" + name.length())};
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.uid = 10077;
        pi.applicationInfo.sourceDir = apk(ctx, name).getPath();
        pi.applicationInfo.publicSourceDir = pi.applicationInfo.sourceDir;
        return pi;
    }

    /** A signed apk: classes, manifest and the signature file with the manifest's digest. */
    static File apk(Context ctx, String name) throws Exception {
        File f = new File(ctx.getCacheDir(), name + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        byte[] manifest = ("Manifest-Version: 1.0\r\n\r\nName: classes.dex\r\nSHA1-Digest: " + name + "\r\n").getBytes("UTF-8");
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(("dex\n035\0" + name).getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(manifest);
        zip.putNextEntry(new ZipEntry("META-INF/CERT.SF"));
        zip.write(("Signature-Version: 1.0\r\nSHA1-Digest-Manifest: "
                + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(manifest)) + "\r\n").getBytes("UTF-8"));
        zip.close();
        return f;
    }

    static List<SmrsData.AppPackage> storedPackages(Context ctx) throws Exception {
        List<SmrsData.AppPackage> out = new ArrayList<SmrsData.AppPackage>();
        Cursor c = LocalContentProvider.getContentProvider(ctx).query(SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI, null, null, null, null);
        while (c.moveToNext()) {
            out.add(SmrsData.AppPackage.parseFrom(gunzip(c.getBlob(c.getColumnIndex("data")))));
        }
        c.close();
        return out;
    }

    static byte[] gunzip(byte[] data) throws Exception {
        return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }

    static int count(Context ctx, android.net.Uri uri) {
        Cursor c = LocalContentProvider.getContentProvider(ctx).query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String name(Context ctx, int index) {
        for (SmrsData.StringIndex.Entry e : StringIndexHelper.toProtobufObj(ctx, java.util.Collections.singleton(index)).getEntriesList()) {
            return e.getName();
        }
        return null;
    }

    @Test
    public void collectLoadsTheEngineAndStoresInventoryAndRuntime() throws Exception {
        shadowOf(ctx.getPackageManager()).installPackage(app(ctx, "org.example.notes"));
        Collector.setEnable(ctx, true);

        new Collector().handleIntent(ctx, new Intent(COLLECT));

        assertTrue(new File(LoaderUtil.formCachePath(ctx, "collector.jar")).isFile());
        assertTrue(LoaderUtil.getCollector() instanceof com.lanretro.smrs.collector.Collector);
        List<String> names = new ArrayList<String>();
        for (SmrsData.AppPackage p : storedPackages(ctx)) {
            names.add(name(ctx, p.getNameIndex()));
        }
        assertTrue(names.toString(), names.contains("org.example.notes"));
        assertEquals(0, count(ctx, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI));

        // the next collect, past the minimum interval, stores what changed since this one
        CollectorUtils.writeSettingLong(ctx, "last_collect", System.currentTimeMillis() - 3600000L);
        new Collector().handleIntent(ctx, new Intent(COLLECT));
        assertEquals(1, count(ctx, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI));
    }
}
