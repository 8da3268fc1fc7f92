package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.lanretro.licensemanager.LicenseManager;
import com.lanretro.monitor.receiver.AutoKillAlarmReceiver;
import com.lanretro.monitor.service.KillAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PerfTestSupport.reset(app);
        PerfTestSupport.installApp(app, "com.example.mail", "Mail", 10061, 0);
        PerfTestSupport.installApp(app, "com.example.notes", "Notes", 10062, 1);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                PerfTestSupport.process("com.example.mail", 4000001, 10061),
                PerfTestSupport.process("com.example.notes", 4000002, 10062)));
    }

    @Test
    public void homeDeviceInfoTitleOpensThePerformanceScreenWithThreeTabs() {
        LicenseManager.setEulaAccepted(app, true);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        View title = home.findViewById(R.id.pm_device_info_title);
        long now = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PerformanceView.class.getName(), started.getComponent().getClassName());

        ActivityController<PerformanceView> controller = Robolectric.buildActivity(PerformanceView.class, started).setup();
        TabHost tabs = controller.get().getTabHost();
        assertEquals(MemoryUsageChartActivity.class.getName(), tabContent(tabs, "Memory"));
        assertEquals(CpuUsageChartActivity.class.getName(), tabContent(tabs, "CPU"));
        assertEquals(NetworkUsageChartActivity.class.getName(), tabContent(tabs, "Network"));
        assertEquals("Memory", tabs.getCurrentTabTag());
        controller.pause().stop().destroy();
    }

    private static String tabContent(TabHost tabs, String tag) {
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void killAllAfterTheConfirmStopsTheAppsNotExcluded() {
        ActivityController<PerformanceView> controller = Robolectric.buildActivity(PerformanceView.class).setup();
        PerformanceView performance = controller.get();
        performance.findViewById(R.id.kill_all_button).performClick();
        CheckBoxDialog confirm = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.mail",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        boolean notified = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            notified |= "com.lanretro.monitor.RUNNING_APP_CHANGE".equals(sent.getAction());
        }
        assertTrue(notified);
        assertTrue(!confirm.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void unlicensedAutoKillPressLeadsToTheUpgradeScreen() {
        ActivityController<PerformanceView> controller = Robolectric.buildActivity(PerformanceView.class).setup();
        PerformanceView performance = controller.get();
        assertEquals(View.GONE, performance.findViewById(R.id.yellow_button_layout).getVisibility());
        Button upgrade = (Button) performance.findViewById(R.id.auto_kill_blue_button);
        assertEquals(View.VISIBLE, performance.findViewById(R.id.blue_btn_layout).getVisibility());

        upgrade.performClick();
        Intent started = shadowOf(performance).getNextStartedActivity();
        assertEquals(PaidFeatureListView.class.getName(), started.getComponent().getClassName());
        assertEquals("performance", started.getStringExtra("from"));
        controller.pause().stop().destroy();
    }

    @Test
    public void autoKillAlarmStartsTheKillService() {
        app.sendBroadcast(new Intent("autokillalarm").setClass(app, AutoKillAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(KillAppService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, app.getSharedPreferences("norton_function_ping_weekly_pref", Context.MODE_PRIVATE)
                .getInt("times_of_auto_kill_all", 0));
    }
}
