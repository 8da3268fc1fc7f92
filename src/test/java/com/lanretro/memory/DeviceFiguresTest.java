package com.lanretro.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lanretro.monitor.utils.MonitorUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

/** The figures the home screen and the widget show: memory, CPU, internal storage, mobile data; the low-storage alert. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFiguresTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File proc;
    private File savedProcDir;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        proc = tmp.newFolder("proc");
        savedProcDir = ProcessStatsReader.procDir;
        ProcessStatsReader.procDir = proc;
    }

    @After
    public void tearDown() {
        ProcessStatsReader.procDir = savedProcDir;
    }

    private void write(String name, String text) throws IOException {
        FileWriter w = new FileWriter(new File(proc, name));
        w.write(text);
        w.close();
    }

    @Test
    public void memoryAndCpuComeFromProc() throws Exception {
        write("meminfo", "MemTotal:        1000000 kB\nMemFree:          200000 kB\nBuffers:           50000 kB\n"
                + "Cached:           150000 kB\nSwapCached:            0 kB\n");
        write("stat", "cpu  100 0 100 800 0 0 0 0\ncpu0 100 0 100 800 0 0 0 0\n");

        // the home screen: used % = (total - (free + buffers + cached)) / total
        assertEquals(400000.0, MonitorUtils.getFreeMemory(app), 0.0);
        assertEquals(1000000.0, MonitorUtils.getTotalMemory(app), 0.0);

        MonitorUtils.getCpuUsagePercent(app);
        // 100 busy ticks (user + system) of 200
        write("stat", "cpu  150 0 150 900 0 0 0 0\n");
        assertEquals(50, MonitorUtils.getCpuUsagePercent(app));
        write("stat", "cpu  240 0 150 910 0 0 0 0\n");
        assertEquals(90, MonitorUtils.getCpuUsagePercent(app));
    }

    @Test
    public void unreadableProcGivesZero() {
        assertEquals(0.0, MonitorUtils.getFreeMemory(app), 0.0);
        assertEquals(0, MonitorUtils.getCpuUsagePercent(app));
    }

    @Test
    public void internalStorageFromStatFs() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 200);
        long block = ShadowStatFs.BLOCK_SIZE;
        assertArrayEquals(new long[] { 1000 * block, 200 * block }, MonitorUtils.getInternalStorageSize());
        assertEquals(1000.0 * block, MonitorUtils.getDataPartitionSize(), 0.0);
        assertEquals(200.0 * block, MonitorUtils.getDataPartitionFree(), 0.0);
    }

    private Notification storageAlert() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(31);
    }

    @Test
    public void lowStorageAlertsOnceADayAboveTheLevel() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 90 % used
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("internal_storage_alert", "95").commit();
        MonitorUtils.checkLowStorage(app);
        assertNull(storageAlert());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("internal_storage_alert", "-1").commit();
        MonitorUtils.checkLowStorage(app);
        assertNull(storageAlert());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("internal_storage_alert", "85").commit();
        MonitorUtils.checkLowStorage(app);
        Notification alert = storageAlert();
        assertNotNull(alert);
        assertTrue(alert.tickerText.toString(), alert.tickerText.toString().contains("10"));

        nm.cancelAll();
        MonitorUtils.checkLowStorage(app);
        assertNull(storageAlert());
        // the widget's check alerts each time
        assertTrue(MonitorUtils.checkLowStorageAndNotify(app));
        assertNotNull(storageAlert());
    }

    @Test
    public void mobileDataCountedFromCountersAndAlertedOnce() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mobileTotal", "1")
                .putString("usage_alert", "0.75").commit();
        ShadowTrafficStats.setMobileRxBytes(100000);
        ShadowTrafficStats.setMobileTxBytes(50000);
        com.lanretro.monitor.utils.UsageTracker.recordLastTotals(app);

        ShadowTrafficStats.setMobileRxBytes(400000);
        ShadowTrafficStats.setMobileTxBytes(150000);
        MonitorUtils.scheduleUpdate(app);
        assertEquals(400000, MonitorUtils.getMobileDataUsage(app, false)[0]);
        assertNull(shadowOf(nm).getNotification(2));

        // past 75 % of the 1 MB plan
        ShadowTrafficStats.setMobileRxBytes(800000);
        MonitorUtils.scheduleUpdate(app);
        assertEquals(800000, MonitorUtils.getMobileDataUsage(app, false)[0]);
        assertNotNull(shadowOf(nm).getNotification(2));

        // once a billing cycle
        nm.cancelAll();
        ShadowTrafficStats.setMobileRxBytes(900000);
        MonitorUtils.scheduleUpdate(app);
        assertEquals(900000, MonitorUtils.getMobileDataUsage(app, false)[0]);
        assertNull(shadowOf(nm).getNotification(2));
    }
}
