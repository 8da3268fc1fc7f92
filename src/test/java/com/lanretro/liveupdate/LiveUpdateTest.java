package com.lanretro.liveupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.lanretro.liveupdate.service.LiveUpdateAlarmReceiver;
import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.utils.PartnerFilePath;
import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.stubs.LiveUpdateHandler;
import com.lanretro.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdateTest {
    private static final String CATALOG = "partner$5fcom$5flanretro$5fmonitor$5fmonitor$5fam$5finapp_1.0_english_livetri.zip";
    private static final String PACKAGE = "partner_rules_20.zip";
    private static final String COLLECTOR_CATALOG = "norton$20community$20watch$20for$20android_3.1_english_livetri.zip";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private LocalServer server;
    private LiveUpdateHandler updates;
    private File served;
    private File partnerFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        served = temp.newFolder("served");
        updates = new LiveUpdateHandler(served);
        server = new LocalServer(0).handle("/", updates).start();
        TestSigner.write(new File(Environment.getExternalStorageDirectory(), "symantecnmsaddress.txt"),
                ("liveupdate=" + server.getUrl() + "\n").getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        partnerFile = new File(PartnerFilePath.getPartnerFilePath(app));
        TestSigner.write(partnerFile, "<partners/>".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop();
        // the first scheduling starts the initial run 1.5 minutes later; it must not outlive the test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("com.lanretro.util.receiver.DelayedJobThread")) {
                thread.interrupt();
            }
        }
    }

    // As the app does once the EULA is accepted; StartupThread registers the components and sets the alarm.
    static void startLiveUpdate(Application app) throws InterruptedException {
        LiveupdateManager.getInstance().setScheduledTime(0);
        LicenseManager.setEulaAccepted(app, true);
        LiveUpdateStarter.start3(app);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof StartupThread) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("LiveUpdate set no alarm",
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Serves a catalog whose liveupdt.tri offers partner rules with this sequence, signed by signer. */
    private byte[] serveUpdate(long sequence, TestSigner signer) throws Exception {
        byte[] rules = ("<partners><partner name=\"seq" + sequence + "\"/></partners>").getBytes("UTF-8");
        serveUpdate(CATALOG, PACKAGE, Collections.singletonMap("partners.xml", rules), sequence, signer);
        return rules;
    }

    private void serveUpdate(String catalogName, String packageName, Map<String, byte[]> files, long sequence,
            TestSigner signer) throws Exception {
        File work = temp.newFolder();
        File pkg = TestSigner.zip(new File(served, packageName), files);
        File tri = TestSigner.write(new File(work, "liveupdt.tri"), ("[Item1]\nItemSeqName=PARTNER\nItemSeqData=" + sequence
                + "\nFileName=" + packageName + "\n").getBytes("UTF-8"));
        byte[] guard = TestSigner.guard("Lanretro Monitor", tri, pkg);
        Map<String, byte[]> catalog = new LinkedHashMap<String, byte[]>();
        catalog.put("liveupdt.tri", TestSigner.readFile(tri));
        catalog.put("v.grd", guard);
        catalog.put("v.sig", signer.sign(guard));
        TestSigner.zip(new File(served, catalogName), catalog);
    }

    private void runFromAlarm() throws Exception {
        app.sendBroadcast(new Intent(app, LiveUpdateAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        awaitSessionEnd();
    }

    private static void awaitSessionEnd() throws InterruptedException {
        for (int i = 0; i < 400 && !LiveupdateManager.getInstance().idle; i++) {
            Thread.sleep(50);
        }
        assertTrue("LiveUpdate session still running", LiveupdateManager.getInstance().idle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private long installedSequence() {
        return app.getSharedPreferences("REFERRAL_TRACKING", Context.MODE_PRIVATE).getLong("SequenceNumber", 0);
    }

    @Test
    public void alarmRunInstallsANewerSignedPartnerPackageAndSetsTheNextAlarm() throws Exception {
        startLiveUpdate(app);
        byte[] rules = serveUpdate(20, TestSigner.testCa().issue("LiveUpdate signer"));

        runFromAlarm();

        assertEquals(Arrays.asList(CATALOG, PACKAGE), updates.getRequested());
        assertEquals(new String(rules, "UTF-8"), new String(TestSigner.readFile(partnerFile), "UTF-8"));
        assertEquals(20, installedSequence());
        assertTrue(broadcastSent("com.lanretro.liveupdate.PARTNER_REFER_RULE_DOWNLOADED"));
        // weekly, a day early: the power-sensitive alarm runs around the scheduled time
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(LiveupdateManager.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        long inDays = (alarms.get(0).getTriggerAtMs() - System.currentTimeMillis() + TestSigner.DAY / 2) / TestSigner.DAY;
        assertEquals(6, inDays);
    }

    @Test
    public void aPackageWithFolderEntriesIsUnpackedAndInstalled() throws Exception {
        startLiveUpdate(app);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("notes/", new byte[0]);
        files.put("notes/readme.txt", "notes".getBytes("UTF-8"));
        files.put("partners.xml", "<partners/>".getBytes("UTF-8"));
        serveUpdate(CATALOG, PACKAGE, files, 20, TestSigner.testCa().issue("LiveUpdate signer"));

        runFromAlarm();

        assertEquals(20, installedSequence());
    }

    @Test
    public void aBrokenSignatureOrAChangedPackageIsRefusedAndNothingChanges() throws Exception {
        startLiveUpdate(app);
        serveUpdate(20, TestSigner.testCa().issue("LiveUpdate signer"));
        File catalog = new File(served, CATALOG);
        File broken = temp.newFolder();
        TestSigner.unzip(catalog, broken);
        byte[] signature = TestSigner.readFile(new File(broken, "v.sig"));
        signature[signature.length - 1] ^= 1;
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (String name : new String[] {"liveupdt.tri", "v.grd"}) {
            entries.put(name, TestSigner.readFile(new File(broken, name)));
        }
        entries.put("v.sig", signature);
        byte[] goodCatalog = TestSigner.readFile(catalog);
        TestSigner.zip(catalog, entries);

        runFromAlarm();
        assertEquals(Arrays.asList(CATALOG), updates.getRequested());

        TestSigner.write(catalog, goodCatalog);
        TestSigner.zip(new File(served, PACKAGE), Collections.singletonMap("partners.xml", "<partners>changed</partners>".getBytes("UTF-8")));
        runFromAlarm();
        assertEquals(Arrays.asList(CATALOG, CATALOG, PACKAGE), updates.getRequested());

        assertEquals("<partners/>", new String(TestSigner.readFile(partnerFile), "UTF-8"));
        assertEquals(0, installedSequence());
        assertFalse(broadcastSent("com.lanretro.liveupdate.PARTNER_REFER_RULE_DOWNLOADED"));
    }

    @Test
    public void withNothingNewerOnlyTheCatalogIsFetched() throws Exception {
        app.getSharedPreferences("REFERRAL_TRACKING", Context.MODE_PRIVATE).edit().putLong("SequenceNumber", 20).commit();
        startLiveUpdate(app);

        runFromAlarm();
        assertEquals(Arrays.asList(CATALOG), updates.getRequested());

        serveUpdate(20, TestSigner.testCa().issue("LiveUpdate signer"));
        runFromAlarm();
        assertEquals(Arrays.asList(CATALOG, CATALOG), updates.getRequested());
        assertEquals("<partners/>", new String(TestSigner.readFile(partnerFile), "UTF-8"));
    }

    @Test
    public void updatesWaitForWifi() throws Exception {
        startLiveUpdate(app);
        serveUpdate(20, TestSigner.testCa().issue("LiveUpdate signer"));
        setNetwork(ConnectivityManager.TYPE_MOBILE);

        runFromAlarm();

        assertEquals(Collections.<String>emptyList(), updates.getRequested());
        assertEquals(0, installedSequence());
    }

    @Test
    public void anOverdueUpdateWaitsForTheChargerThenRunsWhenTheNetworkComesBack() throws Exception {
        app.getSharedPreferences("LiveUpdate", Context.MODE_PRIVATE).edit()
                .putLong("last_scheduled_time", System.currentTimeMillis() - 8 * TestSigner.DAY)
                .putBoolean("initRunFinished", true).commit();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("plugged", 0));
        startLiveUpdate(app);
        serveUpdate(20, TestSigner.testCa().issue("LiveUpdate signer"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        awaitSessionEnd();
        assertEquals(Collections.<String>emptyList(), updates.getRequested());
        assertNotNull("the postponed update set no alarm", alarms.peekNextScheduledAlarm());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("plugged", 1));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        awaitSessionEnd();
        assertEquals(Arrays.asList(CATALOG, PACKAGE), updates.getRequested());
        assertEquals(20, installedSequence());
    }

    @Test
    public void theNmuAlarmUpdatesTheCollectorEngineOnlyWhenTheCollectorIsAllowed() throws Exception {
        startLiveUpdate(app);
        Map<String, byte[]> engine = new LinkedHashMap<String, byte[]>();
        for (String name : new String[] {"collector.dat", "smrsd", "collector.settings"}) {
            engine.put(name, TestSigner.resource("/com/lanretro/ncwproxy/smrs/" + name));
        }
        serveUpdate(COLLECTOR_CATALOG, "collector_30330019.zip", engine, 30330019, TestSigner.testCa().issue("LiveUpdate signer"));
        Intent alarm = new Intent(app, NmuLiveUpdateAlarmReceiver.class);

        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        awaitSessionEnd();
        assertEquals(Collections.<String>emptyList(), updates.getRequested());

        // the user allows the collector; LiveUpdate takes it in when the app starts again
        Collector.setEnable(app, true);
        startLiveUpdate(app);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        awaitSessionEnd();

        assertEquals(Arrays.asList(COLLECTOR_CATALOG, "collector_30330019.zip", CATALOG), updates.getRequested());
        assertEquals(30330019, Collector.getSequenceNumber(app));
        assertTrue(Collector.isEnable(app));
    }
}
