/*
 * Schedules a recurring job through AlarmManager and decides, on each scheduleNext call, whether
 * battery and timing allow running it now. Subclasses supply the preference keys, the job, the due
 * test and the stored alarm time; the interval, last run time and first-run flag live in
 * SharedPreferences. register subscribes to battery, power and clock broadcasts, and onReceive
 * updates the shared battery state and calls scheduleNext when the alarm fires, power connects or
 * the clock changes. The context must be set, by register or onReceive, before scheduleNext or
 * isScheduleEnabled is called.
 */
package com.lanretro.util.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

/**
 * Power sensitive scheduled task. This implement two main functions:
 * 1. Do the job around the scheduled time when the device is charging.
 * 2. If the job is delayed more than three days, do it unless the battery is low and unplugged.
 */
public abstract class PowerSensitiveAlarm extends BroadcastReceiver {
    /**
     * Application context, set by register and refreshed by onReceive; scheduleNext and every
     * preference helper dereference it.
     */
    protected Context context;
    /**
     * When false, onReceive ignores every broadcast.
     */
    private static boolean active = true;

    /**
     * Static, so every subclass instance shares the last reported battery level and plug state.
     * Level 0 means no level has arrived yet, and isBatteryLowAndUnplugged treats it as not low.
     */
    protected static int batteryLevel = 0;
    protected static boolean plugged = false;

    public final void register(final Context sticky) {
        // Keeps the application context rather than the caller's, so the reference outlives the
        // calling component.
        context = sticky.getApplicationContext();

        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // and plug state at once.
        sticky.registerReceiver(this, batteryFilter);
    }

    // Returns the schedule interval in days, or 0 when the schedule is disabled.
    private int readIntervalDays(final Context context) {
        int result = 0;
        final SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

        // A disabled schedule yields 0 whatever the interval is. A missing enabled flag counts as
        // enabled and a missing interval code as 1, so a fresh install runs weekly.
        if (prefs.getBoolean(getEnabledKey(), true)) {
            switch (prefs.getInt(getIntervalKey(), 1)) {
                case 0:
                    result = 1;
                    break;
                case 1:
                    result = 7;
                    break;
                case 2:
                    result = 30;
                    break;
                default:
                    result = 7;
                    break;
            }
        }
        return result;
    }

    /**
     * Store the default config: schedule enabled, weekly interval.
     * @param context The application context.
     * @param defaultValue Not used.
     */
    public final void saveDefaultSchedule(final Context context, final int defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getEnabledKey(), true);
        // Interval code 1 maps to 7 days in readIntervalDays.
        editor.putInt(getIntervalKey(), 1);
        editor.commit();
    }

    public final boolean isScheduleEnabled() {
        return readIntervalDays(context) != 0;
    }

    private void saveLastScheduledTime(final long pushTime) {
        final SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_scheduled_time", pushTime);
        editor.commit();
    }

    /**
     * Subclass test of whether a job due at the given time should run. scheduleNext requires it on
     * top of the power checks, and on a first run uses it to decide on the delayed initial job.
     */
    abstract protected boolean isDueAt(long time);

    abstract protected String getPrefsName();

    protected final void markInitRunFinished(boolean success) {
        final SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        // Once this is true, scheduleNext skips the first-run branch for as long as
        // last_scheduled_time stays positive.
        editor.putBoolean("initRunFinished",  true);
        editor.commit();
    }

    /**
     * Raised by DelayedJobThread while its initial run is pending, so scheduleNext, still seeing
     * initRunFinished false, does not start another thread.
     */
    boolean initRunInProgress = false;
    /*
     * Re-schedule next job based on schedule setting.
     */
    public final void scheduleNext() {
        // The day constants fit in int (three days is 259,200,000 ms). The interval is widened by
        // the trailing 1000L, so 30 days gives 2,592,000,000 ms without overflow.
        final int THREE_DAY_MILLIS = 3 * 24 * 60 * 60 * 1000;
        final int ONE_DAY_MILLIS = 1 * 24 * 60 * 60 * 1000;
        final long intervalMillis = readIntervalDays(context) * 24 * 60 * 60 * 1000L;
        // A disabled schedule cancels any pending alarm through setAlarm(0) and skips all run
        // checks.
        if (intervalMillis == 0) {
            setAlarm(0L);
            return;
        }

        final long lastScheduledTime = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong("last_scheduled_time", 0);
        final long nextScheduledTime = lastScheduledTime + intervalMillis;
        final Date now = new Date();
        final long nowMilli = now.getTime();

        boolean isGoodTimeToRun = false;
        // The first-run branch resets the last scheduled time to now and never runs the job
        // directly. If the job is due, DelayedJobThread runs the initial job later, while the
        // alarm below is still derived from the old last time.
        if ( (lastScheduledTime <= 0) ||
                (!context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getBoolean("initRunFinished", false) && !initRunInProgress) ){

            // First time check / First time application run since upgrade/installation.
            saveLastScheduledTime(nowMilli);
            boolean isOverDue = isDueAt(nextScheduledTime);
            if (isOverDue) {
                Log.i(getLogTag(), "First time of App run, run job " + 1.5 + " minutes later.");
                Thread initialRun = new DelayedJobThread(this);
                initialRun.start();
            }
            isGoodTimeToRun = false;
        } else {
            // Check if it is a good time to run.
            boolean overDue = false;
            // Daily schedules ignore charging. They run once the interval has elapsed, or once the
            // clock reads more than a day before the last run, unless the battery is low and
            // unplugged.
            if (readIntervalDays(context) == 1) {
                // Is daily schedule.
                if (nowMilli >= nextScheduledTime || nowMilli < lastScheduledTime - ONE_DAY_MILLIS) {
                    overDue = true;
                }

                isGoodTimeToRun = overDue && !isBatteryLowAndUnplugged();
            } else if (nowMilli >= nextScheduledTime - ONE_DAY_MILLIS && nowMilli <= nextScheduledTime + THREE_DAY_MILLIS) {
                // Around the scheduled time (one day early to three days late), run only while charging.
                isGoodTimeToRun = plugged;

                // For a weekly schedule last run at day 0, the window spans days 6 to 10. At day
                // 6.5 the job runs only if plugged; after day 10 it runs unless the battery is at
                // most 20% and unplugged; before day 6 no branch qualifies.
                if (isGoodTimeToRun) {
                    Log.i(getLogTag(), "Around schedule (-1 ~ +3) time, and battery is charging, "
                            + "do scheduled job");
                }
            } else if (nowMilli >= nextScheduledTime + THREE_DAY_MILLIS
                    || nowMilli < lastScheduledTime - ONE_DAY_MILLIS) {
                // Schedule time delayed more than 3 days, do the job unless battery is low and unplugged.
                isGoodTimeToRun = !isBatteryLowAndUnplugged();
                if (isGoodTimeToRun) {
                    Log.i(getLogTag(), "Schedule job was delayed 3 days, do scheduled job");
                }
            }
        }

        // A run needs both the power condition and the subclass's isDueAt for the nominal next
        // time.
        final boolean isOverDue = isDueAt(nextScheduledTime);

        long alarmTime = nextScheduledTime;
        if (isGoodTimeToRun && isOverDue) {

            runJob();
            saveLastScheduledTime(nowMilli);
            // After a run, the next alarm is one interval from the actual run time, not from the
            // old schedule.
            alarmTime = nowMilli + intervalMillis;
            markInitRunFinished(true);
        } else {
            if (nowMilli >= nextScheduledTime) {
                // Shift the time to the next day, keeping the scheduled time of day.

                long diff = nowMilli - nextScheduledTime;
                long dayInMillisec = 24 * 60 * 60 * 1000;
                // This keeps the time of day of the missed slot. With next at day 2 10:00 and now
                // at day 4 15:00, diff is 2 d 5 h and its remainder is 5 h, so now minus 5 h is
                // day 4 10:00 and the alarm lands on day 5 10:00.
                diff = diff % dayInMillisec;
                diff = nowMilli - diff;
                alarmTime = diff + dayInMillisec;


                final long lastPostponedRunTime = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong("last_postpone_log_time", 0);
                // Postponement is logged at most once per scheduled slot, keyed on
                // nextScheduledTime, and never before a schedule exists. The slot is recorded even
                // when isDueAt is false, so it is not checked again.
                if (lastPostponedRunTime != nextScheduledTime && lastScheduledTime > 0) {
                    if (isOverDue) {
                        logPostponed();
                    }

                    final SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_postpone_log_time", nextScheduledTime);
                    editor.commit();
                }
            }
        }
        // For weekly or monthly schedules the alarm fires a day early, at the start of the
        // charging window, but only if that time is still in the future. For example, next at day
        // 7 becomes day 6.
        if (readIntervalDays(context) != 1) {
            // Set next scheduled run one day earlier (if not daily schedule)
            if (alarmTime - ONE_DAY_MILLIS > nowMilli) {
                alarmTime = alarmTime - ONE_DAY_MILLIS;
            }
        }

        setAlarm(alarmTime);
    }

    /*
     * Broadcast power connected/disconnected/changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!active) {
            return;
        }

        // Sets the context before scheduleNext uses it, since an instance reached through the
        // alarm may never have had register called.
        this.context = context.getApplicationContext();

        final String action = intent.getAction();

        // The alarm's intent, built in setAlarm, carries no action, so a null action means the
        // alarm fired.
        if (action == null) {
            scheduleNext();
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            // Schedule Again on system time changed.
            Log.i(getLogTag(), "Received time changed broadcast");
            scheduleNext();
        } else {
            // A missing level extra keeps the previous value. The plug state changes only when the
            // broadcast carries that extra, and any nonzero plug type counts as plugged.
            batteryLevel = intent.getIntExtra("level", batteryLevel);

            if (intent.hasExtra("plugged")) {
                final int temp = intent.getIntExtra("plugged", 0);
                plugged = (temp != 0);
            }

            // Connecting power reconsiders the schedule, because non-daily runs inside the window
            // wait for charging.
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                scheduleNext();
            }
        }

    }

    private static boolean isBatteryLowAndUnplugged() {
        // Low battery means twenty percent or less.
        final boolean isBatteryLow = batteryLevel > 0 && batteryLevel <= 20;
        return isBatteryLow && !plugged;
    }

    /**
     * Last time passed to setAlarm, 0 after a cancel; setAlarm compares new times against it.
     */
    public abstract long getScheduledTime();

    public abstract void setScheduledTime(long nextScheduleTime);

    private void setAlarm(final long nextScheduledTime) {
        // Only issue the alarm if it is changed.
        if (getScheduledTime() != nextScheduledTime) {
            setScheduledTime(nextScheduledTime);

            final Intent intent = new Intent(context, getReceiverClass());
            // The same request code and explicit intent are used each time, so the PendingIntent
            // matches the one already set, letting cancel remove it and set replace it.
            final PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
            final AlarmManager alarm = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if (nextScheduledTime == 0) {
                //remove the next scheduled alarm
                alarm.cancel(pending);
                Log.i(getLogTag(), "Cancel alarm");
            } else {
                // RTC uses wall-clock time and does not wake a sleeping device; the alarm is
                // delivered when the device is next awake.
                alarm.set(AlarmManager.RTC, nextScheduledTime, pending);
                final Date date = new Date(nextScheduledTime);
                Log.i(getLogTag(), "Reset alarm to date:" + date.toLocaleString());
            }
        }
    }

    public abstract void logPostponed();

    public abstract Class<? extends PowerSensitiveAlarm> getReceiverClass();

    protected abstract void runJob();

    abstract protected String getLogTag();

    /**
     * Preference key read by readIntervalDays in the file named by getPrefsName, as is
     * getIntervalKey.
     */
    protected abstract String getEnabledKey();

    /**
     * The job run after initial or upgrade.
     */
    protected abstract void runInitialJob();


    /**
     * Pause DelayedJobThread sleeps before calling runInitialJob.
     */
    public abstract long getDelayMillis();

    protected abstract String getIntervalKey();
}
