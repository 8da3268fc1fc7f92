package com.lanretro.smrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;

import com.lanretro.monitor.data.DataUsageTest;
import com.lanretro.monitor.receiver.CollectorReceiver;
import com.lanretro.monitor.service.CollectorService;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.ncwproxy.util.LoaderUtil;
import com.lanretro.smrs.collector.data.inventory.SmrsAndroidPackageData;
import com.lanretro.smrs.collector.data.runtime.SmrsAndroidRuntimeInfo;
import com.lanretro.smrs.collector.provider.LocalContentProvider;
import com.lanretro.smrs.collector.util.CollectorUtils;
import com.lanretro.smrs.model.SmrsData;
import com.lanretro.smrs.model.extra.StringIndexHelper;
import com.lanretro.smrs.collector.CollectorSettings;
import com.lanretro.starmobile.apksubmit.ApkDataProvider;
import com.lanretro.starmobile.apksubmit.ApkIntentHandle;
import com.lanretro.starmobile.apksubmit.ApkMgr;
import com.lanretro.starmobile.apksubmit.ApkSubmitChecker;
import com.lanretro.starmobile.apksubmit.ChargingStateObserver;
import com.lanretro.starmobile.apksubmit.ConnMgr;
import com.lanretro.starmobile.apksubmit.UploaderThread;
import com.lanretro.stubs.ApkSampleHandler;
import com.lanretro.stubs.BatteryInfoService;
import com.lanretro.stubs.CollectorUploadHandler;
import com.lanretro.stubs.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CollectorTest {
    static final String COLLECT = "com.lanretro.smrs.collector.COLLECT_DATA";
    static final String UPLOAD = "com.lanretro.smrs.collector.UPLOAD_DATA";

    Context ctx;
    int sdk;
    BatteryInfoService battery;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        sdk = Build.VERSION.SDK_INT;
        // the engine runs on SDK 7 to 15 only: present the phone as an API 15 device
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        battery = BatteryInfoService.install();
        // the app's own package, signed and with its apk as on a device
        PackageInfo self = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        PackageInfo signed = app(ctx, ctx.getPackageName());
        self.signatures = signed.signatures;
        self.applicationInfo.sourceDir = signed.applicationInfo.sourceDir;
        self.applicationInfo.publicSourceDir = signed.applicationInfo.sourceDir;
        // an API 15 device grants the manifest's permissions at install
        shadowOf((Application) ctx).grantPermissions(ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = "android.hardware.wifi";
        shadowOf(ctx.getPackageManager()).addSystemAvailableFeature(wifi);
        // statics of the engine outlive a test's application
        Collector.setInterface(null, ctx);
        ReflectionHelpers.setStaticField(LocalContentProvider.class, "mInstance", null);
        StringIndexHelper.clearCache();
        ReflectionHelpers.setStaticField(ApkDataProvider.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ApkMgr.class, "s_inst", null);
        ReflectionHelpers.setStaticField(ApkIntentHandle.class, "s_inst", null);
        ReflectionHelpers.setStaticField(ChargingStateObserver.class, "m_batteryReceiver", null);
        ChargingStateObserver.setChargingState(false);
        ApkSubmitChecker.onClearUploadedCount();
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

    static SmrsData.RuntimeInfo storedRuntime(Context ctx) throws Exception {
        Cursor c = LocalContentProvider.getContentProvider(ctx).query(SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI, null, null, null, null);
        assertTrue(c.moveToNext());
        SmrsData.RuntimeInfo runtime = SmrsData.RuntimeInfo.parseFrom(gunzip(c.getBlob(c.getColumnIndex("data"))));
        c.close();
        return runtime;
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

    /** Runs the collector services the app started, as the system would: each intent on the service's thread, the main looper running meanwhile. */
    void runCollectorServices() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf((Application) ctx).getNextStartedService()) != null) {
            if (!CollectorService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            ServiceController<CollectorService> service = Robolectric.buildService(CollectorService.class, intent)
                    .create().startCommand(0, 1);
            // the service holds SMS and call changes back 1.2 s
            ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
            while (!shadowOf(service.get()).isStoppedBySelf()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the collector's alarms send: the action to the manifest's CollectorReceiver, which starts CollectorService. */
    void toReceiver(String action) throws InterruptedException {
        ctx.sendBroadcast(new Intent(action).setClass(ctx, CollectorReceiver.class));
        runCollectorServices();
    }

    /** The repeating alarm the app set for the action, aimed at CollectorReceiver. */
    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                assertEquals(CollectorReceiver.class.getName(), intent.getComponent().getClassName());
                return alarm;
            }
        }
        fail("no alarm for " + action);
        return null;
    }

    /** Fires the alarm: the system broadcasts a copy of its intent. */
    void fire(String action) throws InterruptedException {
        ctx.sendBroadcast(new Intent(shadowOf(alarm(action).operation).getSavedIntent()));
        runCollectorServices();
    }

    @Test
    public void bootSetsTheCollectAlarmWhichLoadsTheEngineAndStoresInventoryAndRuntime() throws Exception {
        shadowOf(ctx.getPackageManager()).installPackage(app(ctx, "org.example.notes"));
        Collector.setEnable(ctx, true);
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runCollectorServices();
        // collect every hour, upload every day
        assertEquals(60 * 60000L, alarm(COLLECT).interval);
        assertEquals(24 * 60 * 60000L, alarm(UPLOAD).interval);

        fire(COLLECT);

        assertTrue(new File(LoaderUtil.formCachePath(ctx, "collector.jar")).isFile());
        assertTrue(LoaderUtil.getCollector() instanceof com.lanretro.smrs.collector.Collector);
        List<String> names = new ArrayList<String>();
        for (SmrsData.AppPackage p : storedPackages(ctx)) {
            names.add(name(ctx, p.getNameIndex()));
        }
        assertTrue(names.toString(), names.contains("org.example.notes"));
        assertEquals(0, count(ctx, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI));

        // the next collect, past the minimum interval, stores what changed since this one: the apps' power by CPU time
        battery.setProcess(10077, "org.example.notes", 300, 100, 5000, 2).setProcess(10081, "org.example.mail", 100, 0, 0, 1);
        CollectorUtils.writeSettingLong(ctx, "last_collect", System.currentTimeMillis() - 3600000L);
        fire(COLLECT);
        assertEquals(1, count(ctx, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI));
        SmrsData.RuntimeInfo runtime = storedRuntime(ctx);
        assertEquals(2, runtime.getUidRuntimeInfosCount());
        SmrsData.RuntimeInfo.UIDRuntimeInfo notes = runtime.getUidRuntimeInfos(0);
        assertEquals(10077, notes.getUid());
        assertEquals(4 * runtime.getUidRuntimeInfos(1).getPower(), notes.getPower(), 1e-9);
        assertEquals(notes.getPower() + runtime.getUidRuntimeInfos(1).getPower(), runtime.getTotalPower(), 1e-9);
        assertTrue(runtime.getTotalPower() > 0);
        assertEquals(2, notes.getProcessInfos(0).getStartCount());
    }

    @Test
    public void engineDoesNothingAboveApi15() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Collector.setEnable(ctx, true);
        toReceiver(COLLECT);
        assertEquals(0, count(ctx, SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI));
    }

    @Test
    public void addedPackageStoresAnInventoryChange() throws Exception {
        Collector.setEnable(ctx, true);
        toReceiver(COLLECT);
        int before = storedPackages(ctx).size();

        shadowOf(ctx.getPackageManager()).installPackage(app(ctx, "org.example.camera"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.camera"));
        added.putExtra(Intent.EXTRA_UID, 10078);
        // Robolectric registers the manifest's filters without their data scheme: the broadcast goes to the receiver by name
        ctx.sendBroadcast(added.setClass(ctx, CollectorReceiver.class));
        runCollectorServices();

        List<SmrsData.AppPackage> stored = storedPackages(ctx);
        assertEquals(before + 1, stored.size());
        SmrsData.AppPackage change = null;
        for (SmrsData.AppPackage p : stored) {
            if ("org.example.camera".equals(name(ctx, p.getNameIndex()))) {
                change = p;
            }
        }
        assertTrue(change.getLogItem());
        assertFalse(change.getRemoved());
        assertTrue(change.getChangeTime() > 0);
    }

    void phoneRow(Uri uri, int type) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("date", System.currentTimeMillis());
        ctx.getContentResolver().insert(uri, v);
    }

    @Test
    public void textsAndCallsTheObserversReportCountInTheNextRuntimeRecord() throws Exception {
        Robolectric.buildContentProvider(DataUsageTest.PhoneRows.class).create("sms");
        Robolectric.buildContentProvider(DataUsageTest.PhoneRows.class).create("call_log");
        // what the phone held before the collector started does not count
        phoneRow(Uri.parse("content://sms/inbox"), 1);
        phoneRow(Uri.parse("content://sms/sent"), 2);
        phoneRow(CallLog.Calls.CONTENT_URI, CallLog.Calls.OUTGOING_TYPE);
        Collector.setEnable(ctx, true);
        toReceiver(COLLECT);

        Robolectric.buildService(NortonUtilitiesService.class).create();
        phoneRow(Uri.parse("content://sms/inbox"), 1);
        phoneRow(Uri.parse("content://sms/sent"), 2);
        phoneRow(CallLog.Calls.CONTENT_URI, CallLog.Calls.OUTGOING_TYPE);
        runCollectorServices();
        CollectorUtils.writeSettingLong(ctx, "last_collect", System.currentTimeMillis() - 3600000L);
        toReceiver(COLLECT);

        SmrsData.RuntimeInfo runtime = storedRuntime(ctx);
        assertEquals(1, runtime.getSmsRecv());
        assertEquals(1, runtime.getSmsSend());
        assertEquals(1, runtime.getOutgoingCalls());
        assertEquals(0, runtime.getIncomingCalls());
    }

    @Test
    public void uploadSendsTheStoredRecordsAndEmptiesTheStore() throws Exception {
        CollectorUploadHandler upload = new CollectorUploadHandler();
        LocalServer server = new LocalServer(0).handle("/incident-mbl/1", upload).start();
        try {
            shadowOf(ctx.getPackageManager()).installPackage(app(ctx, "org.example.notes"));
            Collector.setEnable(ctx, true);
            toReceiver(COLLECT);
            CollectorUtils.writeSettingLong(ctx, "last_collect", System.currentTimeMillis() - 3600000L);
            toReceiver(COLLECT);
            int packages = count(ctx, SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI);

            // the collector's debug setting points the upload here; the phone is on Wi-Fi
            CollectorSettings.setCollectorUrl(ctx, server.getUrl() + "incident-mbl/1");
            CollectorSettings.setCollectorUrlValidTime(ctx, System.currentTimeMillis() + 3600000L);
            wifi(ctx);
            toReceiver(UPLOAD);

            assertEquals(1, upload.getEntryNames().size());
            assertTrue(upload.getEntryNames().get(0).matches("smrs-\\d{8}-\\d{6}\\.bin"));
            assertEquals(ctx.getPackageName(), upload.getRecords(SmrsData.Upload.class).get(0).getUploadedBy());
            assertEquals(1, upload.getRecords(SmrsData.DeviceInfo.class).size());
            assertEquals(1, upload.getRecords(SmrsData.RuntimeInfo.class).size());
            List<SmrsData.AppPackage> apps = upload.getRecords(SmrsData.AppPackage.class);
            assertEquals(packages, apps.size());
            Map<Integer, String> names = new HashMap<Integer, String>();
            for (SmrsData.StringIndex.Entry e : upload.getRecords(SmrsData.StringIndex.class).get(0).getEntriesList()) {
                names.put(e.getIndex(), e.getName());
            }
            List<String> uploaded = new ArrayList<String>();
            for (SmrsData.AppPackage p : apps) {
                uploaded.add(names.get(p.getNameIndex()));
            }
            assertTrue(uploaded.toString(), uploaded.contains("org.example.notes"));

            assertEquals(0, count(ctx, SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI));
            assertEquals(0, count(ctx, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadWaitsForWifi() throws Exception {
        CollectorUploadHandler upload = new CollectorUploadHandler();
        LocalServer server = new LocalServer(0).handle("/incident-mbl/1", upload).start();
        try {
            Collector.setEnable(ctx, true);
            toReceiver(COLLECT);
            CollectorUtils.writeSettingLong(ctx, "last_collect", System.currentTimeMillis() - 3600000L);
            toReceiver(COLLECT);
            int packages = count(ctx, SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI);
            CollectorSettings.setCollectorUrl(ctx, server.getUrl() + "incident-mbl/1");
            CollectorSettings.setCollectorUrlValidTime(ctx, System.currentTimeMillis() + 3600000L);

            toReceiver(UPLOAD);

            assertTrue(upload.getRecords().isEmpty());
            assertEquals(packages, count(ctx, SmrsAndroidPackageData.CONTENT_PACKAGE_INFO_URI));
            assertEquals(1, count(ctx, SmrsAndroidRuntimeInfo.CONTENT_RUNTIME_INFO_URI));
        } finally {
            server.stop();
        }
    }

    static void wifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }


    @Test
    public void apkSubmissionOnWifiAndChargingPostsAnUnknownApk() throws Exception {
        ApkSampleHandler samples = new ApkSampleHandler(ConnMgr.sXOR_KEY);
        LocalServer server = new LocalServer(0).handle("/AVIS/", samples).start();
        try {
            File notes = readyForApkSubmission(server);
            charging(ctx, BatteryManager.BATTERY_PLUGGED_AC);

            toReceiver(COLLECT);
            awaitUploader();

            String md5 = md5(notes);
            assertTrue(samples.getQueries().contains(md5.toUpperCase()));
            assertArrayEquals(Files.readAllBytes(notes.toPath()), samples.getSamples().get(md5));
        } finally {
            server.stop();
        }
    }

    @Test
    public void apkSubmissionWaitsForChargingAndSkipsKnownSamples() throws Exception {
        ApkSampleHandler samples = new ApkSampleHandler(ConnMgr.sXOR_KEY);
        LocalServer server = new LocalServer(0).handle("/AVIS/", samples).start();
        try {
            File notes = readyForApkSubmission(server);
            String md5 = md5(notes);
            charging(ctx, 0);
            toReceiver(COLLECT);
            awaitUploader();
            assertTrue(samples.getQueries().isEmpty());

            byte[] known = "the server's copy".getBytes("UTF-8");
            samples.addKnownSample(md5, known);
            charging(ctx, BatteryManager.BATTERY_PLUGGED_AC);
            CollectorUtils.writeSettingLong(ctx, "last_collect", System.currentTimeMillis() - 3600000L);
            toReceiver(COLLECT);
            awaitUploader();
            assertTrue(samples.getQueries().contains(md5.toUpperCase()));
            assertArrayEquals(known, samples.getSamples().get(md5));
        } finally {
            server.stop();
        }
    }

    /** An installed app, the collector and APK submission on, the phone on Wi-Fi with room to spare. */
    File readyForApkSubmission(LocalServer server) throws Exception {
        PackageInfo notes = app(ctx, "org.example.notes");
        shadowOf(ctx.getPackageManager()).installPackage(notes);
        Collector.setEnable(ctx, true);
        Collector.setEnableApkSubmission(ctx, true);
        toReceiver(UPLOAD);
        // a settings update (as LiveUpdate brings one) lets this device submit samples
        Collector.getInterface().onSettingsUpdate(ctx, new ByteArrayInputStream("ApkSubmitThrottlePercentage=0".getBytes("UTF-8")));
        // the sample server's own switch of address points it here
        ConnMgr.setGetUrl(server.getUrl() + "AVIS/getSampleStatus");
        ConnMgr.setPostUrl(server.getUrl() + "AVIS/postSuspectSample");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 90000, 90000);
        wifi(ctx);
        return new File(notes.applicationInfo.sourceDir);
    }

    /** Runs the main looper until the APK uploader thread has ended. */
    static void awaitUploader() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            UploaderThread thread = ReflectionHelpers.getField(ApkIntentHandle.getInstance(), "m_sApkThread");
            if (thread == null || thread.getState() != UploaderThread.STATE_RUNNING) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the APK uploader thread did not end");
    }

    static void charging(Context ctx, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        ctx.sendStickyBroadcast(battery);
    }

    static String md5(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
