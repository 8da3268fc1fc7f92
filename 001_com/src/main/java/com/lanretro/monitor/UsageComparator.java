package com.lanretro.monitor;

import com.lanretro.batterystats.proxy.BatteryStatsProxy;
import com.lanretro.batterystats.proxy.ProcProxy;
import com.lanretro.batterystats.proxy.UidProxy;
import com.lanretro.monitor.utils.MonitorUtils;

import java.util.Comparator;

/** Orders the clear cache grid by the apps' foreground time in the battery statistics, most used first. */
final class UsageComparator implements Comparator<CacheItem> {
    final ClearCacheView owner;

    UsageComparator(ClearCacheView view) {
        owner = view;
    }

    @Override
    public final int compare(CacheItem item1, CacheItem item2) {
        long usage1 = usage(item1);
        long usage2 = usage(item2);
        return usage1 > usage2 ? -1 : (usage1 < usage2 ? 1 : 0);
    }

    private long usage(CacheItem item) {
        int uid = MonitorUtils.getApplicationInfo(owner, item.packageName).uid;
        long time = 0;
        for (UidProxy stats : owner.storageScanner.items) {
            if (stats.getUid() == uid) {
                for (ProcProxy proc : stats.getProcessStats().values()) {
                    time += proc.getForegroundTime(BatteryStatsProxy.statsTotal);
                }
            }
        }
        return time;
    }
}
