package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.service.SleepProfileService;
import com.lanretro.monitor.service.UpdateService;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CrashHandler.install(context);
        String action = intent.getAction();
        if (action != null && action.equals("UpdateAlarm")) {
            Intent updateIntent = new Intent(context, UpdateService.class);
            updateIntent.putExtra("Type", 12);
            updateIntent.putExtra("should_update_sort_usages", 1);
            context.startService(updateIntent);
        } else if (action != null && action.equals("StartSleepProfile")) {
            Log.d("SleepProfileService", "Am - start sleep schedule");
            Intent startIntent = new Intent(context, SleepProfileService.class);
            context.startService(startIntent);
        } else if (action != null && action.equals("StopSleepProfile")) {
            Log.d("SleepProfileService", "Am - stop sleep schedule");
            Intent stopIntent = new Intent(context, SleepProfileService.class);
            context.stopService(stopIntent);
        }

        MonitorUtils.checkLowStorage(context);
        ConnectivityChangeReceiver.showRoamingAlert(context, null);
        context.startService(new Intent(context, NortonUtilitiesService.class));
    }
}
