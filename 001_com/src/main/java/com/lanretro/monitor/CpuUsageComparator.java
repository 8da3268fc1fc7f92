package com.lanretro.monitor;

import com.lanretro.monitor.utils.RunningProcessList;

import java.util.Comparator;

final class CpuUsageComparator implements Comparator<RunningProcessList> {

    final CpuUsageChartActivity activity;

    CpuUsageComparator(CpuUsageChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(RunningProcessList lhs, RunningProcessList rhs) {
        long u1 = activity.getCpuUsage(lhs);
        long u2 = activity.getCpuUsage(rhs);
        if (u1 > u2) {
            return -1;
        } else if (u1 < u2) {
            return 1;
        }
        return 0;
    }
}
