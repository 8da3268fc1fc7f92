package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {
    final StartActivity activity;

    BatteryReceiver(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            activity.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            activity.updateBatteryLevel();
        }
    }
}
