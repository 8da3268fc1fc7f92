package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RunningAppReceiver extends BroadcastReceiver {

    final CpuUsageChartActivity activity;

    RunningAppReceiver(CpuUsageChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.refreshProcesses();
    }
}
