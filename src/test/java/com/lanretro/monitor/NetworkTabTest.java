package com.lanretro.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.TrafficStats;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTabTest.UidTraffic.class)
public class NetworkTabTest {

    /** The kernel's per-uid byte counters, as a test sets them. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        static final Map<Integer, long[]> bytes = new HashMap<Integer, long[]>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes.containsKey(uid) ? bytes.get(uid)[0] : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return bytes.containsKey(uid) ? bytes.get(uid)[1] : TrafficStats.UNSUPPORTED;
        }
    }

    private Application app;
    private ActivityController<NetworkUsageChartActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PerfTestSupport.reset(app);
        UidTraffic.bytes.clear();
        AppInfoCache.getInstance(app).loadLabelsAndIcons(app);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void networkTabListsEachAppsTrafficLargestFirst() throws Exception {
        PerfTestSupport.installApp(app, "com.example.mail", "Mail", 10061, 0);
        PerfTestSupport.installApp(app, "com.example.game", "Game", 10063, 0);
        PerfTestSupport.installApp(app, "com.example.notes", "Notes", 10062, 0);
        PerfTestSupport.installApp(app, "com.example.suite.one", "Suite one", 10070, 0);
        PerfTestSupport.installApp(app, "com.example.suite.two", "Suite two", 10070, 0);
        shadowOf(app.getPackageManager()).setPackagesForUid(10070, "com.example.suite.one", "com.example.suite.two");
        shadowOf(app.getPackageManager()).setNameForUid(10070, "com.example.suite:10070");
        UidTraffic.bytes.put(10061, new long[] { 3 << 20, 1 << 20 });
        UidTraffic.bytes.put(10063, new long[] { 10 << 20, 0 });
        UidTraffic.bytes.put(10070, new long[] { 1 << 20, 1 << 20 });

        final NetworkUsageChartActivity network = load();
        ListView list = (ListView) network.findViewById(R.id.network_breakdown_list);
        assertEquals(View.VISIBLE, network.findViewById(R.id.app_device_scroll_content).getVisibility());
        assertEquals(View.GONE, network.findViewById(R.id.wait_text_bar).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertRow(network, list, 0, "Game", 10 << 20);
        assertRow(network, list, 1, "Mail", 4 << 20);
        assertRow(network, list, 2, "com.example.suite:10070", 2 << 20);
    }

    @Test
    public void withoutAnyTrafficTheTabSaysSoAndCancelLeavesIt() throws Exception {
        PerfTestSupport.installApp(app, "com.example.notes", "Notes", 10062, 0);

        NetworkUsageChartActivity network = load();
        CheckBoxDialog dialog = (CheckBoxDialog) ShadowDialog.getLatestDialog();
        assertEquals(network.getString(R.string.can_not_get_any_network_usage),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(network.isFinishing());
    }

    private NetworkUsageChartActivity load() throws Exception {
        controller = Robolectric.buildActivity(NetworkUsageChartActivity.class).setup();
        final NetworkUsageChartActivity network = controller.get();
        PerfTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !network.loading;
            }
        });
        return network;
    }

    private static void assertRow(NetworkUsageChartActivity network, ListView list, int position, String name, long bytes) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.battery_app_name)).getText().toString());
        assertEquals(MonitorUtils.formatSizeParts(network.getApplicationContext(), bytes, 1)[0],
                ((TextView) row.findViewById(R.id.battery_usage_value)).getText().toString());
    }
}
