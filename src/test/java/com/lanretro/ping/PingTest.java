package com.lanretro.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanretro.stubs.LocalServer;
import com.lanretro.stubs.ReportHandler;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Usage pings: NortonPingService posts to http://stats.example/n/p, which the test hosts file
 * maps to this machine, where the stand-in listens on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class PingTest {
    private static final String DEVICE_ID = "353918050000001";

    private Application app;
    private LocalServer server;
    private final ReportHandler stats = new ReportHandler();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId(DEVICE_ID);
        server = new LocalServer(80).handle("/n/p", stats).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceSendsInstallationPingWithVersionLanguageAndMid() throws Exception {
        runService(new Intent(app, NortonPingService.class));

        Map<String, Map<String, String>> pings = receivedByType(3);
        Map<String, String> install = pings.get("0");
        assertNotNull("installation ping", install);
        assertEquals("Example Toolkit App", install.get("product"));
        assertEquals("12098", install.get("module"));
        // the manifest's versionName 1.0, in the ping's four-part form
        assertEquals("1.0.0.0", install.get("version"));
        assertEquals("09.01", install.get("language"));
        assertEquals("IMEI-" + sha1Hex(DEVICE_ID), install.get("MID"));
        assertNotNull("weekly ping", pings.get("1"));
        assertNotNull("function ping", pings.get("2"));

        // once sent, neither is sent again in the same week
        runService(new Intent(app, NortonPingService.class));
        assertNull(stats.next(1));
    }

    @Test
    public void weeklyFunctionPingCarriesTheCountersTheUiRecorded() throws Exception {
        PingHelper.incrementManualKillCount(app);
        PingHelper.incrementManualKillCount(app);
        PingHelper.incrementAutoKillCount(app);
        PingHelper.incrementBatteryProfileCount(app);
        PingHelper.setLatestBatteryProfileName(app, "Night");
        PingHelper.incrementOverageAlertCount(app);

        runService(new Intent(app, NortonPingService.class));

        Map<String, String> function = receivedByType(3).get("2");
        assertEquals("2", function.get("l"));
        assertEquals("1", function.get("m"));
        assertEquals("1", function.get("f"));
        assertEquals("Night", function.get("g"));
        assertEquals("1", function.get("o"));
        // the server took them: the counters start again
        SharedPreferences counters = app.getSharedPreferences(
                "norton_function_ping_weekly_pref", Context.MODE_PRIVATE);
        assertEquals(0, counters.getInt("times_of_manual_kill_all", -1));
        assertEquals(0, counters.getInt("times_of_change_battery_profile", -1));
    }

    @Test
    public void failedPingsAreSentAgainAndCountersKeptForTheNextFunctionPing() throws Exception {
        stats.setStatus(500);
        PingHelper.incrementManualKillCount(app);
        runService(new Intent(app, NortonPingService.class));
        receivedByType(3);
        assertEquals(1, app.getSharedPreferences("norton_function_ping_weekly_pref",
                Context.MODE_PRIVATE).getInt("times_of_manual_kill_all", -1));

        // all three go again; the function ping carries the kept counter
        stats.setStatus(200);
        runService(new Intent(app, NortonPingService.class));
        Map<String, Map<String, String>> again = receivedByType(3);
        assertNotNull(again.get("0"));
        assertNotNull(again.get("1"));
        assertEquals("1", again.get("2").get("l"));
        assertNull(stats.next(1));
    }

    @Test
    public void conversionPingFollowsAPurchase() throws Exception {
        runService(new Intent(app, NortonPingService.class));
        receivedByType(3);

        // as AMBillingLicenseController records a purchase and wakes the service
        app.getSharedPreferences("NortonPing", Context.MODE_PRIVATE).edit()
                .putBoolean("NortonConversionPing", true).commit();
        runService(new Intent(app, NortonPingService.class));
        ReportHandler.Report conversion = stats.next(10);
        assertNotNull("conversion ping", conversion);
        assertEquals("4", conversion.params.get("t"));
        assertTrue(!app.getSharedPreferences("NortonPing", Context.MODE_PRIVATE)
                .getBoolean("NortonConversionPing", true));
    }

    @Test
    public void receiverStartsServiceAndPackageReplacedSendsUpgradePing() throws Exception {
        // the system's call to the manifest receiver; a BOOT_COMPLETED broadcast would also start
        // the other areas' boot jobs (the collector engine keeps the first context it loads with)
        assertTrue(declaredFor(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(declaredFor(Intent.ACTION_TIME_CHANGED));
        new NortonPingReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runService(startedPingService());
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent target = shadowOf(a.operation).getSavedIntent();
            if (target.getComponent() != null
                    && NortonPingReceiver.class.getName().equals(target.getComponent().getClassName())) {
                alarm = a;
            }
        }
        assertNotNull("daily ping alarm", alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertNull("boot sends no ping", stats.next(1));

        new NortonPingReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + app.getPackageName())));
        runService(startedPingService());
        ReportHandler.Report upgrade = stats.next(10);
        assertNotNull("upgrade ping", upgrade);
        assertEquals("4", upgrade.params.get("upgrade"));
    }

    private boolean declaredFor(String action) {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
            if (NortonPingReceiver.class.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /** The start of NortonPingService among the services the broadcast started. */
    private Intent startedPingService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && NortonPingService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("NortonPingService not started");
    }

    /** Runs the service as the system would and waits until its worker thread is done. */
    private void runService(Intent intent) {
        Robolectric.buildService(NortonPingService.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    private Map<String, Map<String, String>> receivedByType(int n) throws InterruptedException {
        Map<String, Map<String, String>> byType = new HashMap<String, Map<String, String>>();
        for (int i = 0; i < n; i++) {
            ReportHandler.Report report = stats.next(10);
            assertNotNull("ping " + i, report);
            assertEquals("POST", report.method);
            byType.put(report.params.get("t"), report.params);
        }
        return byType;
    }

    private static String sha1Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(s.getBytes())) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
