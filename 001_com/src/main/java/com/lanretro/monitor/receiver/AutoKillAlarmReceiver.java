package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.monitor.service.KillAppService;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.ping.PingHelper;

public class AutoKillAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CrashHandler.install(context);
        String action = intent.getAction();
        if (action != null && action.equals("autokillalarm")) {
            context.startService(new Intent(context, KillAppService.class));
            Log.d("HouseKeeper", "do auto kill");
            PingHelper.incrementAutoKillCount(context);
        }

    }
}
