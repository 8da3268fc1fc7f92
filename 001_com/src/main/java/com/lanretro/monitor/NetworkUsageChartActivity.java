package com.lanretro.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanretro.monitor.utils.CrashHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The network tab: the live speed graph and the traffic of each app since boot.
 */
public class NetworkUsageChartActivity extends Activity {
    List<AppUsageEntry> usageEntries = null;
    long maxUsage = 0;
    boolean loading = false;
    View contentView = null;
    private ListView listView = null;

    // Reads the bytes each uid sent and received; a uid of several packages shows under its shared name.
    static void loadUsageEntries(NetworkUsageChartActivity activity, Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppUsageEntry> entries = new ArrayList<AppUsageEntry>();
        Set<Integer> seenUids = new HashSet<Integer>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (!seenUids.add(app.uid)) {
                continue;
            }
            long usage = Math.max(TrafficStats.getUidRxBytes(app.uid), 0) + Math.max(TrafficStats.getUidTxBytes(app.uid), 0);
            if (usage == 0) {
                continue;
            }
            AppUsageEntry entry = new AppUsageEntry(activity);
            String[] packages = pm.getPackagesForUid(app.uid);
            if (packages != null && packages.length > 1) {
                entry.usageType = 1;
                entry.packageName = pm.getNameForUid(app.uid);
            } else {
                entry.packageName = app.packageName;
            }
            entry.usageValue = usage;
            entries.add(entry);
        }
        activity.usageEntries = entries;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_usage_chart_view_layout);
        CrashHandler.install(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loading) {
            loading = true;
            findViewById(R.id.wait_text_bar).setVisibility(View.VISIBLE);
            new BatteryUsageLoadTask(this, (byte) 0).execute();
        }
    }

    void initContentView() {
        contentView = findViewById(R.id.app_device_scroll_content);
        listView = (ListView) findViewById(R.id.network_breakdown_list);
        listView.setAdapter(new BatteryUsageAdapter(this));
    }

    void sortUsageEntries() {
        if (usageEntries != null) {
            Collections.sort(usageEntries, new UsageSortComparator(this));
        }
    }

    void refreshUsageList() {
        ((BatteryUsageAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    void refreshChart() {
        findViewById(R.id.wait_text_bar).setVisibility(View.GONE);
        if (usageEntries == null || usageEntries.isEmpty()) {
            CheckBoxDialog dialog = new CheckBoxDialog(this);
            dialog.show();
            dialog.setTitleResId(R.string.can_not_get_any_network_usage);
            dialog.showAlertIcon(android.R.drawable.ic_dialog_alert);
            dialog.hideContent();
            dialog.hideCheckBox();
            dialog.setOkButton(R.string.btn_ok, new DismissListener(this, dialog));
            dialog.setCancelButton(R.string.btn_cancel, new DismissAndFinishListener(this, dialog));
            dialog.setOnKeyListener(new ActivityKeyDismissListener(this));
        }
    }
}
