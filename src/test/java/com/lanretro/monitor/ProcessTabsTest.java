package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.monitor.apps.AppInfoCache;
import com.lanretro.monitor.utils.MonitorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProcessTabsTest {
    private static final int GAME_PID = 4000003;
    private Application app;
    private ActivityManager activityManager;
    private int mailPid;
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PerfTestSupport.reset(app);
        PerfTestSupport.installApp(app, "com.example.mail", "Mail", 10061, 0);
        PerfTestSupport.installApp(app, "com.example.game", "Game", 10063, 0);
        PerfTestSupport.installApp(app, "com.example.dialer", "Dialer", 10064, 2);
        AppInfoCache.getInstance(app).loadExcludedPackages(app);
        AppInfoCache.getInstance(app).loadLabelsAndIcons(app);
        // the mail app runs as this test's own process, so its memory can be read from /proc
        mailPid = (int) ProcessHandle.current().pid();
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(PerfTestSupport.process("com.example.mail", mailPid, 10061),
                PerfTestSupport.process("com.example.game", GAME_PID, 10063),
                PerfTestSupport.process("com.example.dialer", 4000004, 10064)));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void memoryTabListsAppsByMemoryExcludesOneAndEndsOneAfterTheConfirm() throws Exception {
        ActivityController<MemoryUsageChartActivity> c = Robolectric.buildActivity(MemoryUsageChartActivity.class).setup();
        controller = c;
        final MemoryUsageChartActivity memory = c.get();
        PerfTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return memory.loaded;
            }
        });
        ListView list = (ListView) memory.findViewById(R.id.memory_breakdown_list);
        assertEquals(3, list.getAdapter().getCount());
        long mailMemory = memory.sumGroupMemory(memory.processGroups.get(0));
        assertTrue(mailMemory > 0);
        View first = row(list, 0);
        assertEquals("Mail", text(first, R.id.cpu_app_name));
        assertEquals(MonitorUtils.formatSizeParts(memory, mailMemory, 1)[0], text(first, R.id.app_cpu_usage_value));
        assertEquals(memory.getString(R.string.app_list_running_and_exclude_apps, 1, 3),
                text(memory.getWindow().getDecorView(), R.id.running_and_exclude_number_bar));

        // tap the game's row and choose Exclude
        int game = indexOf(list, "Game");
        list.performItemClick(null, game, game);
        chooseFirstAction();
        assertTrue(AppInfoCache.getInstance(app).excludedPackages.contains("com.example.game"));
        assertEquals(memory.getString(R.string.app_excluded), text(row(list, indexOf(list, "Game")), R.id.app_exclude_view));
        assertEquals(memory.getString(R.string.app_list_running_and_exclude_apps, 2, 3),
                text(memory.getWindow().getDecorView(), R.id.running_and_exclude_number_bar));

        // End on the mail row, then OK
        endAndConfirm(row(list, indexOf(list, "Mail")));
        assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(0, memory.killDialogState);
    }

    @Test
    public void cpuTabListsAppsByCpuShareAndEndsOneAfterTheConfirm() throws Exception {
        ActivityController<CpuUsageChartActivity> c = Robolectric.buildActivity(CpuUsageChartActivity.class).setup();
        controller = c;
        final CpuUsageChartActivity cpu = c.get();
        PerfTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cpu.dataLoaded;
            }
        });
        // the shares `top` reports per pid
        cpu.cpuUsageByPid.put(String.valueOf(mailPid), "12");
        cpu.cpuUsageByPid.put(String.valueOf(GAME_PID), "35");
        app.sendBroadcast(new Intent("com.lanretro.monitor.RUNNING_APP_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) cpu.findViewById(R.id.cpu_breakdown_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Game", text(row(list, 0), R.id.cpu_app_name));
        assertEquals("35", text(row(list, 0), R.id.app_cpu_usage_value));
        assertEquals("Mail", text(row(list, 1), R.id.cpu_app_name));
        assertEquals("12", text(row(list, 1), R.id.app_cpu_usage_value));

        list.performItemClick(null, 1, 1);
        chooseFirstAction();
        assertTrue(AppInfoCache.getInstance(app).excludedPackages.contains("com.example.mail"));
        assertEquals(cpu.getString(R.string.app_excluded), text(row(list, 1), R.id.app_exclude_view));

        endAndConfirm(row(list, 0));
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
        assertEquals(0, cpu.killDialogShowing);
    }

    @Test
    public void excludedAppsAreNotEndedAndSystemExclusionsNorLowStorageExclusionsApply() throws Exception {
        ActivityController<MemoryUsageChartActivity> c = Robolectric.buildActivity(MemoryUsageChartActivity.class).setup();
        controller = c;
        final MemoryUsageChartActivity memory = c.get();
        PerfTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return memory.loaded;
            }
        });
        ListView list = (ListView) memory.findViewById(R.id.memory_breakdown_list);
        Dialog before = ShadowDialog.getLatestDialog();

        // the dialer is excluded by the system (2): End only warns, Include is refused
        row(list, indexOf(list, "Dialer")).findViewById(R.id.end_running_btn).performClick();
        assertEquals(memory.getString(R.string.app_list_exclude_alert), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        int dialer = indexOf(list, "Dialer");
        list.performItemClick(null, dialer, dialer);
        chooseFirstAction();
        assertEquals(memory.getString(R.string.can_not_include), ShadowToast.getTextOfLatestToast());
        assertTrue(AppInfoCache.getInstance(app).excludedPackages.contains("com.example.dialer"));

        // with 1 MB or less left inside, Exclude is refused
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 0, 0);
        int game = indexOf(list, "Game");
        list.performItemClick(null, game, game);
        chooseFirstAction();
        assertEquals(memory.getString(R.string.exclude_failed, memory.getString(R.string.no_enough_internal_storage)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(AppInfoCache.getInstance(app).excludedPackages.contains("com.example.game"));
    }

    private void chooseFirstAction() {
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView actions = (ListView) popup.findViewById(R.id.data_list_gone);
        actions.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
    }

    private void endAndConfirm(View row) {
        row.findViewById(R.id.end_running_btn).performClick();
        CheckBoxDialog confirm = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        confirm.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int indexOf(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(text(row(list, i), R.id.cpu_app_name))) {
                return i;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
