package com.lanretro.monitor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.monitor.receiver.BatteryChangeReceiver;

final class BatteryReceiver extends BroadcastReceiver {
    final NortonUtilitiesService service;

    BatteryReceiver(NortonUtilitiesService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            service.batteryLevel = intent.getIntExtra("level", -1);
            service.batteryScale = intent.getIntExtra("scale", -1);
            service.powerState = intent.getIntExtra("plugged", -1);
            new BatteryChangeReceiver().onReceive(context, intent);
        }
    }
}
