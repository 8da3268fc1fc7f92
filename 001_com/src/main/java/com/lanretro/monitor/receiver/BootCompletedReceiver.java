package com.lanretro.monitor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.lanretro.monitor.SdkVersion;
import com.lanretro.monitor.apps.AppActions;
import com.lanretro.monitor.service.CollectorService;
import com.lanretro.monitor.service.NortonUtilitiesService;
import com.lanretro.monitor.utils.BatteryProfileStore;
import com.lanretro.monitor.utils.CrashHandler;
import com.lanretro.monitor.utils.MonitorUtils;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;
import com.lanretro.ncwproxy.smrs.collector.Collector;
import com.lanretro.starmobile.ncw_if.CollectorArgument;

import java.util.Calendar;

/**
 * to listen for the boot complete intent sent by Android
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {

        // Install the global exception handler first
        CrashHandler.install(ctx);

        String intentAction = intent.getAction();

        if (intentAction != null && intentAction.equals("android.intent.action.BOOT_COMPLETED")) {

            if (Log.isLoggable("HouseKeeper", Log.INFO)) {
                Log.i("HouseKeeper", "boot loader broadcast received, setting boot time and alarm");
            }

            if (SdkVersion.getSdkVersion() >= 11 && SdkVersion.getSdkVersion() < 14) {
                UsageTracker.resetTotals(ctx);
            }

            // Time of boot is computed by removing elapsed time from current system time
            SettingsStore.setBootTime(ctx, System.currentTimeMillis() - SystemClock.elapsedRealtime());

            setAlarms(ctx);
            scheduleAppUsageCheck(ctx);
            MonitorAppWidgetProvider.updateWidgets(ctx);
            //start collector service
            Intent collectorIntent = new Intent(ctx, CollectorService.class);
            ctx.startService(collectorIntent);

            Intent startNUService = new Intent(ctx, NortonUtilitiesService.class);
            ctx.startService(startNUService);

        } else if (intentAction != null && (intentAction.equals("android.intent.action.ACTION_SHUTDOWN")
                || intentAction.equals("android.intent.action.AIRPLANE_MODE"))) {
            MonitorUtils.scheduleUpdate(ctx);
        } else if (intentAction != null
                && intentAction.equals("com.lanretro.monitor.intent.action.start.nortonutilitiesservice")) {
            Intent startNUService = new Intent(ctx, NortonUtilitiesService.class);
            ctx.startService(startNUService);
        }
    }

    /**
     * Clock and alarm: process auto kill
     */
    public static void scheduleAppUsageCheck(Context ctx) {
        if (SettingsStore.isAutoKillEnabled(ctx)) {
            //get the current auto kill interval
            int autoKillInterval = SettingsStore.getAutoKillSetting(ctx);
            long interval = autoKillInterval * MonitorUtils.ONE_HOUR_MS;
            AppActions.scheduleAutoKill(ctx, interval);
        }
    }

    /**
     * Clock and alarm
     */
    public static void setAlarms(Context ctx) {
        long bootTime = SettingsStore.getBootTime(ctx);
        if (bootTime < 1) {
            SettingsStore.setBootTime(ctx, System.currentTimeMillis() - SystemClock.elapsedRealtime());
        }
        Log.d("HouseKeeper", "Setting daily alarm ...");

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(ctx, AlarmReceiver.class);
        alarmIntent.setAction("UpdateAlarm");
        PendingIntent alarmSender = PendingIntent.getBroadcast(ctx, 0, alarmIntent, 0);

        //schedule the hourly alarm at the start of the next hour
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY) + 1, 0);
        calendar.set(Calendar.SECOND, 0);

        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
                alarmSender);

        CollectorArgument arg = Collector.getCollectorArgument(ctx);
        if (arg != null) {
            //set collector collect alarm
            Intent collectorCollectIntent = new Intent("com.lanretro.smrs.collector.COLLECT_DATA");
            collectorCollectIntent.setClass(ctx, CollectorReceiver.class);
            PendingIntent collectorPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    collectorCollectIntent, 0);

            long startSeconds = 10 * 60 * 1000;//10 mins
            if (arg.debug) {
                //for test, only wait one min to start
                startSeconds = 1 * 60 * 1000;
            }

            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + startSeconds,//start after the initial delay
                    arg.collectDuration * 1000 * 60,
                    collectorPendingIntent);
            Log.d("HouseKeeper", "Collector collect-data alarm set with interval:" + arg.collectDuration
                    + " mins Debug=" + arg.debug);

            //set collector upload alarm
            Intent collectorUploadIntent = new Intent("com.lanretro.smrs.collector.UPLOAD_DATA");
            collectorUploadIntent.setClass(ctx, CollectorReceiver.class);
            PendingIntent collectorUploadPendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    collectorUploadIntent, 0);
            
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + arg.uploadDuration * 60 * 1000,//start after one upload interval
                    arg.uploadDuration * 60 * 1000,
                    collectorUploadPendingIntent);
            Log.d("HouseKeeper", "Collecter upload-data alarm set with interval:" + arg.uploadDuration
                    + " mins Debug=" + arg.debug);
        } else {
            Log.d("HouseKeeper", "CollectorArgument is null, collector alarm do not set");
        }

        // Set the sleep schedule alarm
        if (SettingsStore.isSleepModeOn(ctx)) {
            Log.d("SleepProfileService", "Time changed, so set sleep schedule to cur date/time");
            BatteryProfileStore.cancelAlarm(ctx, "StartSleepProfile");
            BatteryProfileStore.cancelAlarm(ctx, "StopSleepProfile");

            Calendar startTimeCal = Calendar.getInstance();
            startTimeCal.setTimeInMillis(SettingsStore.getSleepSaverStartTime(ctx));
            Calendar stopTimeCal = Calendar.getInstance();
            stopTimeCal.setTimeInMillis(SettingsStore.getSleepSaverStopTime(ctx));

            // ignore seconds field from calendars
            Calendar startCalendar = truncateToMinute(startTimeCal);
            Calendar stopCalendar = truncateToMinute(stopTimeCal);

            Calendar currentCal = Calendar.getInstance();

            // check if sleep time is spread across two days
            if (stopCalendar.before(startCalendar)) {
                // schedule sleep profile alarms
                BatteryProfileStore.scheduleSleepAlarms(ctx, startCalendar, stopCalendar);
            } else {
                BatteryProfileStore.scheduleSleepProfile(ctx, startCalendar.getTimeInMillis(), stopCalendar.getTimeInMillis());
            }

        }

        // Save the last alarm set time
        SettingsStore.setLastAlarmSet(ctx, System.currentTimeMillis());
    }

    private static Calendar truncateToMinute(Calendar cal) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static boolean isCollectionDue(Context ctx) {
        long lastAlarmSet = SettingsStore.getLastAlarmSet(ctx);
        long bootTime = SettingsStore.getBootTime(ctx);

        if (bootTime >= 1 && lastAlarmSet >= bootTime) {
            return true;
        }

        return false;
    }
}
