package com.lanretro.monitor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanretro.monitor.OverageProtectionView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.model.CallDataTable;
import com.lanretro.ping.PingHelper;

import java.util.Locale;

/**
 * Copies the phone's call log into the call table and alerts when the call minutes of the billing cycle reach
 * the alert level of the plan; the call twin of SmsOverageMonitor.
 */
public final class OverageNotifier {

    public static void checkOverage(Context context) {
        boolean roaming = MonitorUtils.isRoaming(context);
        if (roaming ? !SettingsStore.isRoamingUsageAlertEnabled(context) : !SettingsStore.isUsageAlertEnabled(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastAlertTime = roaming ? SettingsStore.getLastRoamingPhoneAlertTime(context)
            : SettingsStore.getLastPhoneAlertTime(context);
        if (Math.abs(now - lastAlertTime) < 86400000L * SettingsStore.getAlertIntervalDays()) {
            return;
        }
        boolean outgoingOnly = roaming ? SettingsStore.isRoamingPhoneRuleEnabled(context)
            : SettingsStore.isPhoneRuleEnabled(context);
        int totalMinutes = roaming ? SettingsStore.getPhoneRoamTotal(context) : SettingsStore.getPhoneTotal(context);
        double limit = (roaming ? SettingsStore.getRoamingUsageAlertLevel(context, Locale.US)
            : SettingsStore.getUsageAlertLevel(context, Locale.US)) * totalMinutes;

        CallDataTable callTable = new CallDataTable(context);
        callTable.openReadable();
        long[] seconds = callTable.sumCallMinutes(BillingCycle.getCycleStartMillis(context, 0), now, roaming);
        callTable.closeDb();
        long usedMinutes = (outgoingOnly ? seconds[1] : seconds[0] + seconds[1]) / 60;

        Log.d("HouseKeeper", "Call minutes:" + usedMinutes + " limit:" + limit + " roaming:" + roaming);
        if (limit == 0 || usedMinutes < limit) {
            return;
        }
        int id = roaming ? 8 : 3;
        int soundProfileIndex = SettingsStore.getAlertSoundProfileIndex(context);
        boolean vibrateEnabled = VibrateHelper.isVibrateOnRing(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, OverageProtectionView.class);
        intent.setAction("com.lanretro.monitor.notify" + id);
        intent.putExtra("notificationId", id);
        PendingIntent phoneIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification();
        long remain = Math.max(0, totalMinutes - usedMinutes);
        notification.tickerText = context.getString(roaming ? R.string.roaming_phone_alert : R.string.phone_alert,
            usedMinutes, remain);
        MonitorUtils.applyNotificationSound(context, notification, soundProfileIndex);
        notification.when = now;
        notification.icon = R.drawable.icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context,
            context.getString(roaming ? R.string.roaming_phone_alert_title : R.string.phone_alert_title),
            notification.tickerText, phoneIntent);
        manager.notify(id, notification);
        VibrateHelper.setVibrateOnRing(context, vibrateEnabled);
        if (roaming) {
            SettingsStore.setLastRoamingPhoneAlertTime(context, now);
        } else {
            SettingsStore.setLastPhoneAlertTime(context, now);
        }
        PingHelper.incrementOverageAlertCount(context);
    }

    /**
     * Adds the calls of the call log the table doesn't hold yet.
     * 
     * @return whether a call was added
     */
    public static synchronized boolean syncCallLog(ContentResolver resolver, Context context,
        boolean hasRegisteredObserver) {
        int count = 0;
        Cursor cursor = null;
        CallDataTable callTable = new CallDataTable(context);
        try {
            callTable.openWritable();
            boolean roaming = MonitorUtils.isRoaming(context);
            String[] projection = new String[] {CallLog.Calls.NEW, CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.DURATION,
                CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE};
            String lastCallDate = callTable.getLastCallDate();
            String where = CallLog.Calls.TYPE + "<3";
            if (!MonitorUtils.isEmpty(lastCallDate)) {
                // calls that ended after the last stored one ended
                where += " and (" + CallLog.Calls.DATE + "+1000*" + CallLog.Calls.DURATION + ")>=" + lastCallDate;
            } else if (!hasRegisteredObserver) {
                // calls of the first sync are not counted as roaming
                roaming = false;
            }
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, where, null, CallLog.Calls.DATE + " ASC");
            boolean cdma = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long date = cursor.getLong(7);
                    if (callTable.existsCallAt(date)) {
                        continue;
                    }
                    int duration = cursor.getInt(4);
                    if (cdma) {
                        // a CDMA call log counts from dialling: use the off-hook to idle time of the call
                        long offHook = SettingsStore.getLastCdmaCallTime(context);
                        long idle = SettingsStore.getLastCdmaEndCallTime(context);
                        if (offHook >= date && idle > offHook && offHook - date < 1000L * duration) {
                            duration = (int) ((idle - offHook) / 1000);
                        }
                    }
                    callTable.insertCall(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), duration, cursor.getString(5), cursor.getString(6), date,
                        roaming ? 1 : 0);
                    count++;
                } while (cursor.moveToNext());
            }
            if (count > 0) {
                callTable.clearOlderThan(SettingsStore.getDataRetentionMonths());
            }
            Log.d("HouseKeeper", count + " call records have been added");
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e("HouseKeeper", "Update failed for calls:" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            callTable.closeDb();
        }
        return count > 0;
    }
}
