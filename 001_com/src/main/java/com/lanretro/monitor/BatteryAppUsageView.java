package com.lanretro.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.memory.BatteryReport;
import com.lanretro.memory.BatteryReportEntry;
import com.lanretro.memory.BatteryReporter;
import com.lanretro.monitor.utils.MonitorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps' share of the battery used since the device was unplugged.
 */
public class BatteryAppUsageView extends Activity {
    List<BatteryAppUsageItem> appUsageList = new ArrayList<BatteryAppUsageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_app_usage_view);
        try {
            BatteryReport report = new BatteryReporter().generateReport(this,
                    new BatteryStatsProxy(BatteryStatsProxy.statsUnplugged));
            PackageManager pm = getPackageManager();
            for (BatteryReportEntry entry : report.entries) {
                if (entry.power <= 0) {
                    continue;
                }
                BatteryAppUsageItem item = new BatteryAppUsageItem(this);
                String[] packages = pm.getPackagesForUid(entry.stats.getUid());
                if (packages != null && packages.length > 0) {
                    item.type = 0;
                    item.name = packages[0];
                } else {
                    item.type = 1;
                    item.name = getString(R.string.battery_history_uid, String.valueOf(entry.stats.getUid()));
                }
                item.usage = entry.power * 100 / report.totalPower;
                appUsageList.add(item);
            }
            Collections.sort(appUsageList, new BatteryUsageComparator(this));
            ((TextView) findViewById(R.id.time_view)).setText(
                    MonitorUtils.formatDuration(this, (long) (report.batteryTime / 1000)));
            findViewById(R.id.wait_text_view).setVisibility(View.GONE);
        } catch (RemoteException e) {
            ((TextView) findViewById(R.id.wait_text_view)).setText(R.string.service_unavailable);
        }
        ((ListView) findViewById(R.id.battery_app_usage_list)).setAdapter(new BatteryAppUsageAdapter(this));
    }

    final String getAppName(String packageName) {
        try {
            PackageManager pm = getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    final Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getResources().getDrawable(R.drawable.default_app_icon);
        }
    }
}
