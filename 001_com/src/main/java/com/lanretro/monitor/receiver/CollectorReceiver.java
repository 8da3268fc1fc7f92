package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.monitor.service.CollectorService;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.utils.LogUtil;

public class CollectorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.lanretro.monitor.PACKAGE_RESTART")) {
                BootCompletedReceiver.setAlarms(ctx);
                BootCompletedReceiver.scheduleAppUsageCheck(ctx);
                Intent intentResetAlarm = new Intent(ctx, NortonUtilitiesService.class);
                ctx.startService(intentResetAlarm);
                Log.d("HouseKeeper", "Recover from force stop");
            } else {
                try {
                    intent.setClass(ctx, CollectorService.class);
                    ctx.startService(intent);
                } catch (Exception e) {
                    LogUtil.logError("Collector receiver failed:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
