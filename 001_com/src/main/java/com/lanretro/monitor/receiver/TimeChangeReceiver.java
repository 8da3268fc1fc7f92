package com.lanretro.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanretro.monitor.utils.LogUtil;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;

import java.util.Date;

public class TimeChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(Intent.ACTION_TIME_CHANGED.equals(intent.getAction()))
        {
            long savedBootTime = SettingsStore.getBootTime(context);
            // in case the internal value would not be available
            if(savedBootTime >= 1)
            {
                long lastUpdate = SettingsStore.getLastNetStat(context);
                long lastAlarm = SettingsStore.getLastAlarmSet(context);
                long bootTime = System.currentTimeMillis() - SystemClock
                        .elapsedRealtime();
                long timeDiff = bootTime - savedBootTime;

                // in case network update was done before, and we got time
                // adjusted
                if (lastUpdate > 0)
                {
                    LogUtil
                            .logDebug("Last network update time is:" + new Date(lastUpdate));
                    lastUpdate += timeDiff;
                    SettingsStore.setLastNetStat(context, lastUpdate);
                    LogUtil.logDebug("Resetting last network update to:"
                            + new Date(lastUpdate));
                }

                // in case alarms need to be reset
                if (timeDiff < 0)
                {
                    // time was moved backwards, so the alarms are set again
                    LogUtil
                            .logDebug("Time is changed to before, resetting update alarm...");
                    BootCompletedReceiver.setAlarms(context);
                } else if (lastAlarm > 0)
                {
                    lastAlarm += timeDiff;
                    SettingsStore.setLastAlarmSet(context, lastAlarm);
                    LogUtil.logDebug("Resetting last alarm set to:"
                            + new Date(lastAlarm));
                }

                // in case usage-related calibration is needed
                UsageTracker.recordTimeShift(timeDiff);
                if (!UsageTracker.isUpdating())
                {
                    UsageTracker.updateUsage(context, true);
                }

                // save the new boot time for the next time change
                SettingsStore.setBootTime(context, bootTime);
            }
        }
    }
}
