package com.lanretro.monitor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps the service's battery level, scale and plugged state current. */
final class BatteryReceiver extends BroadcastReceiver {
    private final NortonUtilitiesService service;

    BatteryReceiver(NortonUtilitiesService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            service.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            service.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            service.powerState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
    }
}
