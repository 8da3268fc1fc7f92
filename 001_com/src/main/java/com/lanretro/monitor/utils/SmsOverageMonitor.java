/*
 * Raises a status-bar alert when the SMS count for the current billing cycle reaches a set share
 * of the message allowance. It also copies sent and received messages from the system SMS provider
 * into a local SmsDataStore, which is where those counts are read from. notifyOverage takes a
 * roaming or a home branch of the same shape: it returns early if alerts are off or the alert
 * interval has not passed, counts messages from cycle start to now, and at the limit posts a
 * notification, stores the alert time and bumps a metrics counter. syncSmsRecords runs under the
 * class lock, skips rows already stored and prunes old rows only after adding some.
 */
package com.lanretro.monitor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.lanretro.monitor.OverageProtectionView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.ping.PingHelper;

import java.util.Locale;

/**
 * Stateless holder of static methods; each call opens and closes its own SmsDataStore, so no store
 * handle is kept between calls.
 */
public final class SmsOverageMonitor {
    /**
     * The roaming state at call time picks the branch, and each branch keeps its own settings,
     * last-alert time and notification id (6 for roaming, 1 for home), so the two alerts are
     * throttled independently.
     */
    public static void notifyOverage(Context context) {
        /* Roaming and home SMS usage are checked separately */
        if (MonitorUtils.isRoaming(context)) {
            // With roaming alerts disabled, nothing is read from the store and no time is
            // recorded.
            if (!SettingsStore.isRoamingUsageAlertEnabled(context)) {
                return;
            }

            // This time is written only when an alert is actually posted, so the interval runs
            // from the last alert shown, not from the last check.
            long lastAlertTime = SettingsStore.getLastRoamingSmsAlertTime(context);
            long now = System.currentTimeMillis();

            // For example, with an interval of 1 day and the last alert 20 hours ago, the method
            // returns here; at 25 hours it goes on to count messages.
            if (false == isIntervalElapsed(now, lastAlertTime,
                SettingsStore.getAlertIntervalDays())) {
                return;
            }

            /* Is Roaming Sms rule enabled */
            boolean roamingSmsRuleEnabled = SettingsStore.isRoamingSmsRuleEnabled(context);

            // The limit is the alert level times the roaming allowance; with a level of 0.8 and a
            // total of 100, the limit is 80 messages.
            double roamingMessageTotal = SettingsStore.getSmsRoamTotal(context);
            double roamingSmsLimit = SettingsStore.getRoamingUsageAlertLevel(context, Locale.US)
                * roamingMessageTotal;

            // Counting starts at the start of the billing cycle given by offset 0 and ends at now.
            long startTime = BillingCycle.getCycleStartMillis(context, 0);

            SmsDataStore dbSMSHelper = new SmsDataStore(context);
            dbSMSHelper.openReadable();

            // The true flag asks for the roaming counts; element 0 and element 1 of the result are
            // combined below according to the rule.
            long[] smsCount = dbSMSHelper.getSmsCounts(startTime, now, true);
            dbSMSHelper.close();

            long validSMScount = 0;

            // With the rule on, only element 1 counts toward the limit; with it off, both elements
            // are summed, e.g. 30 + 55 = 85.
            if (roamingSmsRuleEnabled) {
                validSMScount = smsCount[1];
            } else {
                validSMScount = smsCount[0] + smsCount[1];
            }

            Log.d("HouseKeeper", "Roaming Valid number:" + validSMScount + " roaming sms Limit:"
                + roamingSmsLimit);

            // A zero limit, from a zero allowance or a zero level, turns the alert off; otherwise
            // any count, even 0, would satisfy the >= test. With a limit of 80, a count of 85
            // fires.
            if ((roamingSmsLimit != 0) && (validSMScount >= roamingSmsLimit)) {
                // Get the filtered sound profiles from the settings store
                int soundProfileIndex = SettingsStore.getAlertSoundProfileIndex(context);
                boolean vibrateEnabled = VibrateHelper.isVibrateOnRing(context);

                // Create a notification manager to ping the user
                NotificationManager manager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The action string differs from the home branch ("notify6" vs "notify1"), so the
                // two pending intents are not treated as equal and one does not overwrite the
                // other's extras.
                Intent intent = new Intent(context, OverageProtectionView.class);
                intent.setAction("com.lanretro.monitor.notify6");
                intent.putExtra("notificationId", 6);

                // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any earlier
                // matching pending intent with this one's.
                PendingIntent smsIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification();

                // Remaining messages shown in the text, floored at 0: a total of 100 and a count
                // of 85 give 15, and a count of 120 gives 0, not -20.
                long remain = SettingsStore.getSmsRoamTotal(context) - validSMScount;
                if (remain < 0) {
                    remain = 0;
                }

                notification.tickerText =
                    context.getString(R.string.roaming_sms_alert, validSMScount, remain);

                // Alert the User by Sound Notification
                MonitorUtils.applyNotificationSound(context, notification, soundProfileIndex);

                notification.when = System.currentTimeMillis();
                notification.icon = R.drawable.icon;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(context,
                    context.getString(R.string.roaming_sms_alert_title), notification.tickerText,
                    smsIntent);

                // Reusing id 6 replaces any roaming SMS notification that is still showing instead
                // of stacking a new one.
                manager.notify(6, notification);

                // Restore the vibrate setting read before the notification
                VibrateHelper.setVibrateOnRing(context, vibrateEnabled);

                // Record the last ping time
                SettingsStore.setLastRoamingSmsAlertTime(context, now);

                // Record a ping for metrics
                PingHelper.incrementOverageAlertCount(context);
            }
        } else {
            // The home branch mirrors the roaming one, but reads the non-roaming settings and
            // keys.
            if (!SettingsStore.isUsageAlertEnabled(context)) {
                return;
            }

            long lastAlertTime = SettingsStore.getLastSmsAlertTime(context);
            long now = System.currentTimeMillis();

            // Uses the same interval in days as the roaming branch, but measures it from the home
            // alert time.
            if (!isIntervalElapsed(now, lastAlertTime,
                SettingsStore.getAlertIntervalDays())) {
                return;
            }

            /* Is phone SMS rule enabled or not */
            boolean smsRuleEnabled = SettingsStore.isSmsRuleEnabled(context);

            double messageTotal = SettingsStore.getSmsTotal(context);
            // For example, a level of 0.9 and an allowance of 200 give a limit of 180 messages.
            double smsLimit = SettingsStore.getUsageAlertLevel(context, Locale.US)
                * messageTotal;

            long startTime = BillingCycle.getCycleStartMillis(context, 0);

            SmsDataStore dbSMSHelper = new SmsDataStore(context);
            dbSMSHelper.openReadable();

            // False selects the non-roaming counts for the same cycle window.
            long[] smsCount = dbSMSHelper.getSmsCounts(startTime, now, false);
            dbSMSHelper.close();

            long validSMScount = 0;

            // As in the roaming branch, the rule decides whether element 0 is added to element 1.
            if (smsRuleEnabled) {
                validSMScount = smsCount[1];
            } else {
                validSMScount = smsCount[0] + smsCount[1];
            }

            Log.d("HouseKeeper", "Valid number:" + validSMScount + " sms Limit:" + smsLimit);

            // A limit of 0 disables the alert here too.
            if ((smsLimit != 0) && (validSMScount >= smsLimit)) {
                // Get the filtered sound profiles from the settings store
                int soundProfileIndex = SettingsStore.getAlertSoundProfileIndex(context);
                boolean vibrateEnabled = VibrateHelper.isVibrateOnRing(context);

                // Create a notification manager to ping the user
                NotificationManager manager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent intent = new Intent(context, OverageProtectionView.class);
                // The action and the notificationId extra of 1 must match the id passed to notify
                // below so the opened view can tell which alert launched it.
                intent.setAction("com.lanretro.monitor.notify1");
                intent.putExtra("notificationId", 1);

                PendingIntent smsIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification();

                // The same clamping to 0 as the roaming branch, applied to the home allowance.
                long remain = SettingsStore.getSmsTotal(context) - validSMScount;
                if (remain < 0) {
                    remain = 0;
                }

                notification.tickerText =
                    context.getString(R.string.sms_alert, validSMScount, remain);

                // Alert the User by Sound Notification
                MonitorUtils.applyNotificationSound(context, notification, soundProfileIndex);

                notification.when = System.currentTimeMillis();
                notification.icon = R.drawable.icon;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(context,
                    context.getString(R.string.sms_alert_title), notification.tickerText,
                    smsIntent);

                // Id 1 keeps at most one home SMS alert on screen.
                manager.notify(1, notification);

                // Restore the vibrate setting read before the notification
                VibrateHelper.setVibrateOnRing(context, vibrateEnabled);

                // Record the last ping time
                SettingsStore.setLastSmsAlertTime(context, now);

                // Record a ping for metrics
                PingHelper.incrementOverageAlertCount(context);
            }
        }
    }

    /**
     * Returns true once at least periodInDays whole days lie between the two times; a period of 0
     * always returns true.
     */
    private static boolean isIntervalElapsed(long now, long lastSmsAlertTime, int periodInDays) {
        // The absolute value means a last-alert time in the future, e.g. after the clock is set
        // back, is measured by its distance and does not block alerts forever.
        long interval = Math.abs(now - lastSmsAlertTime);
        // 86,400,000 ms is one day; for 3 days the threshold is 259,200,000 ms. The long literal
        // keeps the product from overflowing int.
        long periodInMillis = 86400000L * periodInDays;
        return interval >= periodInMillis;
    }

    // Sync local sms records with those from system SMS db
    public static synchronized boolean syncSmsRecords(ContentResolver resolver, Context context,
        boolean hasRegisteredObserver) {
        // The two flags become true only when new rows are inserted for that direction; their OR
        // is the return value and also gates the pruning.
        boolean sentSMSupdatedSuccessfully = false;
        boolean recvSMSupdatedSuccessfully = false;
        Cursor sentCursor = null;
        Cursor recvCursor = null;
        SmsDataStore smsStore = new SmsDataStore(context);

        try {
            smsStore = new SmsDataStore(context);
            smsStore.openWritable();
            String[] projections =
                new String[] {"date", "protocol", "address", "status", "type", "body"};
            // These stored dates bound the provider queries below, so only rows at or after them
            // are read again; when a date is null, the whole history of that type is read.
            String latestReceivedMessageDate = smsStore.getLatestReceivedDate();
            String latestSentMessageDate = smsStore.getLatestSentDate();
            boolean hasSentRoam = false;
            boolean hasReceivedRoam = false;

            // Every row added in this call is tagged with the roaming state at sync time, not at
            // the time the message was sent or received.
            if (MonitorUtils.isRoaming(context)) {
                hasSentRoam = true;
            }

            if (MonitorUtils.isRoaming(context)) {
                hasReceivedRoam = true;
            }

            // Query SMS database to get sent messages
            if ((latestReceivedMessageDate != null) && (latestReceivedMessageDate != "")) {
                // Logic if DB contains some sent sms in last few statistics run
                sentCursor =
                    resolver.query(Uri.parse("content://sms"), // SMS content
                        projections, "DATE >=" + latestReceivedMessageDate + " and (type=2)", null,
                        "DATE ASC");
            } else {
                // Type 2 selects sent messages, oldest first.
                sentCursor = resolver.query(Uri.parse("content://sms"), // SMS content
                    projections, "type=2", // Get Sent SMS
                    null, "DATE ASC");

                // On the first sync into an empty store with no observer registered, existing
                // history is stored with roam flag 0, so old messages are not billed as roaming.
                if ((sentCursor != null) && smsStore.isEmpty() && (sentCursor.getCount() > 0)) {
                    // Local store is empty and sent SMS already exist
                    if (hasRegisteredObserver == false) {
                        // Messages from the initial sync are not counted as roaming
                        hasSentRoam = false;
                    }
                }
            }

            // Query SMS database to get received messages
            if ((latestSentMessageDate != null) && (latestSentMessageDate != "")) {
                // Logic if DB contains some recv sms in last few statistics run
                recvCursor =
                    resolver.query(Uri.parse("content://sms"), // SMS content
                        projections, "DATE >=" + latestSentMessageDate + " and (type=1)", null,
                        "DATE ASC");

            } else {
                // Type 1 selects received messages, oldest first.
                recvCursor =
                    resolver.query(Uri.parse("content://sms"), projections, "type=1", // Get
                        // Received
                        // SMS
                        null, "DATE ASC");

                // The same first-sync rule as for sent messages, applied to the received roam
                // flag.
                if ((recvCursor != null) && smsStore.isEmpty() && (recvCursor.getCount() > 0)) {
                    // Local store is empty and received SMS already exist
                    if (hasRegisteredObserver == false) {
                        // Same as for sent case :)
                        hasReceivedRoam = false;
                    }
                }
            }

            String address = null;
            String protocol = null;
            String date = null;
            String userid = null;

            if ((sentCursor != null) && sentCursor.moveToFirst()) {
                int count = 0;

                // Add each old SMS record one by one
                do {
                    // Discard content in insert
                    date = Long.toString(sentCursor.getLong(0));
                    protocol = sentCursor.getString(1);
                    address = sentCursor.getString(2);
                    // The address is stored only as its hash string; a null address maps to "0".
                    // Together with the date, this forms the key for the duplicate check.
                    userid = address == null ? "0" : "" + address.hashCode();
                    String status = sentCursor.getString(3);
                    String type = sentCursor.getString(4);
                    // Only the body length is stored, as text; a null body stores "0".
                    String bodyLength = "0";

                    if (sentCursor.getString(5) != null) {
                        bodyLength = "" + sentCursor.getString(5).length();
                    }

                    protocol = (protocol != null) ? protocol : "";

                    // Because the query uses >=, the row at the boundary date is read again, and
                    // this check keeps it from being inserted twice.
                    if (smsStore.recordExists(Long.parseLong(date), userid) == false) {
                        smsStore.insertRecord(protocol, userid, status, type, bodyLength, date,
                            hasSentRoam ? 1 : 0);

                        // Column index is taken from the received cursor (same projection)
                        String number =
                            sentCursor.getString(recvCursor.getColumnIndex("address"));
                        String body = sentCursor.getString(5);
                        // A body that the system splits into several SMS parts counts as that many
                        // messages; a null body counts as one part.
                        int partCount = body != null ? SmsManager.getDefault().divideMessage(body).size() : 1;

                        if (number != null) {
                            // A recipient field holding several numbers joined by commas, pipes or
                            // semicolons is split, and each number adds one to the sent count.
                            String numberArray[] = number.split("[,|;]");

                            if ((numberArray != null) && (numberArray.length > 0)) {
                                // The count tracks recipients rather than rows and only decides
                                // the return flag; the rows themselves come from the part loop.
                                count += numberArray.length;

                                // Starts at 1 because one row was already inserted above; a 3-part
                                // message adds 2 more rows, 3 in all.
                                for (int i = 1; i < partCount; i++) {
                                    smsStore.insertRecord(protocol, userid, status, type,
                                        bodyLength, date, hasSentRoam ? 1 : 0);
                                }

                            } else {
                                count++;

                                for (int i = 1; i < partCount; i++) {
                                    smsStore.insertRecord(protocol, userid, status, type,
                                        bodyLength, date, hasSentRoam ? 1 : 0);
                                }
                            }
                        }
                    } else {
                        Log.d("HouseKeeper", "Record exists...:" + date + " :" + userid);
                    }
                } while (sentCursor.moveToNext());

                // Sent rows count as updated only when at least one recipient number was counted.
                if (count > 0) {
                    sentSMSupdatedSuccessfully = true;
                } else {
                    sentSMSupdatedSuccessfully = false;
                }

                Log.d("HouseKeeper", count + " Send SMS records have been added,returning: "
                    + sentSMSupdatedSuccessfully);
            } else {
                sentSMSupdatedSuccessfully = false;
            }

            if ((recvCursor != null) && recvCursor.moveToFirst()) {
                int count = 0;

                do {
                    date = Long.toString(recvCursor.getLong(0));
                    protocol = recvCursor.getString(1);
                    address = recvCursor.getString(2);
                    userid = address == null ? "0" : "" + address.hashCode();

                    String status = recvCursor.getString(3);
                    String type = recvCursor.getString(4);
                    String bodyLength = "0";

                    if (recvCursor.getString(5) != null) {
                        bodyLength = "" + recvCursor.getString(5).length();
                    }

                    protocol = (protocol != null) ? protocol : "";

                    // Received rows get one row each, with no split by parts or recipients.
                    if (smsStore.recordExists(Long.parseLong(date), userid) == false) {
                        smsStore.insertRecord(protocol, userid, status, type, bodyLength, date,
                            hasReceivedRoam ? 1 : 0);
                        count++;
                    } else {
                        Log.d("HouseKeeper", "Record exists...:" + date + " :" + userid);
                    }
                } while (recvCursor.moveToNext());

                if (count > 0) {
                    recvSMSupdatedSuccessfully = true;
                } else {
                    recvSMSupdatedSuccessfully = false;
                }

                Log.d("HouseKeeper", count + " recv SMS records have been added,returning: "
                    + recvSMSupdatedSuccessfully);
            } else {
                recvSMSupdatedSuccessfully = false;
            }

            /* Only when SMS records were added, prune the old ones */
            if (sentSMSupdatedSuccessfully || recvSMSupdatedSuccessfully) {
                // Pruning to the retention window in months runs only after new rows were added,
                // so a sync that adds nothing leaves the store untouched.
                final int retentionMonths = SettingsStore.getDataRetentionMonths();
                smsStore.clearOlderThan(retentionMonths);
            }
        } catch (SQLiteException e) {
            // A database error is only logged; the flags keep whatever values they had reached, so
            // the method can still return true if inserts finished before the failure.
            e.printStackTrace();
            Log.e("HouseKeeper", "Update failed for SMSUtil:" + e.getMessage());
        } finally {
            // Each cursor is closed here whether the sync finished or failed.
            if (sentCursor != null && !sentCursor.isClosed()) {
                sentCursor.close();
            }

            if (recvCursor != null && !recvCursor.isClosed()) {
                recvCursor.close();
            }

            // The store is closed in every case, including after an exception.
            smsStore.close();
        }

        // True means new sent or received rows were stored in this call.
        return (sentSMSupdatedSuccessfully || recvSMSupdatedSuccessfully);
    }
}
