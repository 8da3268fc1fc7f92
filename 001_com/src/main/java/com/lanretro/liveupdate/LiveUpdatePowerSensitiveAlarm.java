package com.lanretro.liveupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretro.util.receiver.PowerSensitiveAlarm;

/**
 * The LiveUpdate schedule: runs LiveUpdate around the scheduled time as PowerSensitiveAlarm decides.
 * The alarm is delivered to LiveupdateManager, declared as a receiver in the manifest.
 */
public abstract class LiveUpdatePowerSensitiveAlarm extends PowerSensitiveAlarm {
    protected Context alarmContext = null;
    private long scheduledTime = 0L;

    public final void initialize(Context context) {
        alarmContext = context.getApplicationContext();
        register(context);
    }

    public final void scheduleAlarm() {
        scheduleNext();
    }

    // Re-sets the schedule LiveUpdate has; before it is set up (no EULA) there is none to re-set.
    public final void scheduleNextUpdate(Context context) {
        if (alarmContext != null) {
            scheduleNext();
        }
    }

    // Interval in days: 1 (daily), 7 (weekly) or 30 (monthly).
    public final void setUpdateInterval(Context context, int days) {
        int interval = days == 1 ? 0 : (days == 30 ? 2 : 1);
        SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        editor.putInt(getIntervalKey(), interval);
        editor.commit();
    }

    // A postponed update gets its chance when the network comes back.
    public final void handleConnectivityChange() {
        scheduleNext();
    }

    public abstract void onPostpone();

    @Override
    protected boolean isDueAt(long time) {
        return time <= System.currentTimeMillis();
    }

    @Override
    protected String getPrefsName() {
        return "LiveUpdate";
    }

    @Override
    public long getScheduledTime() {
        return scheduledTime;
    }

    @Override
    public void setScheduledTime(long nextScheduleTime) {
        scheduledTime = nextScheduleTime;
    }

    // The alarm reaches a new receiver object; the session runs on the one the app set up.
    @Override
    public void logPostponed() {
        LiveupdateManager.getInstance().onPostpone();
    }

    @Override
    public Class<? extends PowerSensitiveAlarm> getReceiverClass() {
        return LiveupdateManager.class;
    }

    @Override
    protected void runJob() {
        LiveupdateManager.getInstance().runUpdate(true);
    }

    @Override
    protected String getLogTag() {
        return "LiveUpdate";
    }

    @Override
    protected String getEnabledKey() {
        return "schedule_enabled";
    }

    @Override
    protected void runInitialJob() {
        LiveupdateManager.getInstance().runUpdate(true);
    }

    @Override
    public long getDelayMillis() {
        return 90 * 1000L;
    }

    @Override
    protected String getIntervalKey() {
        return "schedule_interval";
    }
}
