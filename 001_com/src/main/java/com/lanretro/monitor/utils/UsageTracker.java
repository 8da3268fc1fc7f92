package com.lanretro.monitor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lanretro.monitor.OverageProtectionView;
import com.lanretro.monitor.R;
import com.lanretro.monitor.model.NetDataStore;

import java.util.Calendar;
import java.util.Locale;

/**
 * Counts the mobile, Wi-Fi and WiMAX traffic into the data usage table (one row a day, type and direction)
 * from the interface counters, and alerts when the mobile data of the billing cycle reaches the plan's alert level.
 */
public final class UsageTracker {
	private static volatile boolean updating = false;
	private static boolean dirty = false;
	private static long timeShift = 0L;

	public static boolean isUpdating() {
		return updating;
	}

	public static void markUsageDirty() {
		dirty = true;
	}

	public static void recordTimeShift(long diff) {
		timeShift += diff;
	}

	/** Takes the current counters as the base the next update counts from. */
	public static void recordLastTotals(Context context) {
		SettingsStore.setLastDataRecv(context, NetHelper.getMobileRxBytes());
		SettingsStore.setLastDataSent(context, NetHelper.getMobileTxBytes());
		SettingsStore.setLastWifiRecv(context, NetHelper.getWifiVolume("/statistics/rx_bytes"));
		SettingsStore.setLastWifiSent(context, NetHelper.getWifiVolume("/statistics/tx_bytes"));
		SettingsStore.setLastWimaxRecv(context, NetHelper.getWimaxRxBytes());
		SettingsStore.setLastWimaxSent(context, NetHelper.getWimaxTxBytes());
	}

	/** The counters start again from 0 after a boot. */
	public static void resetTotals(Context context) {
		SettingsStore.setLastDataRecv(context, 0);
		SettingsStore.setLastDataSent(context, 0);
		SettingsStore.setLastWifiRecv(context, 0);
		SettingsStore.setLastWifiSent(context, 0);
		SettingsStore.setLastWimaxRecv(context, 0);
		SettingsStore.setLastWimaxSent(context, 0);
	}

	/**
	 * Adds the traffic since the last update to today's rows.
	 * 
	 * @param timeChanged the clock was set: the recorded time shift is applied to the table first
	 */
	public static void updateUsage(Context context, boolean timeChanged) {
		if (updating) {
			return;
		}
		updating = true;
		NetDataStore store = new NetDataStore(context);
		try {
			store.openWritable();
			if (timeChanged && timeShift != 0L) {
				store.updateLastUpdateTime(timeShift);
				timeShift = 0L;
			}
			if (!dirty) {
				return;
			}
			dirty = false;
			boolean roaming = MonitorUtils.isRoaming(context);
			Calendar day = Calendar.getInstance();
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			long date = day.getTimeInMillis();
			SettingsStore.setLastDataRecv(context, addTraffic(store, date, 1, "r", NetHelper.getMobileRxBytes(),
					SettingsStore.getLastDataRecv(context), roaming));
			SettingsStore.setLastDataSent(context, addTraffic(store, date, 1, "s", NetHelper.getMobileTxBytes(),
					SettingsStore.getLastDataSent(context), roaming));
			SettingsStore.setLastWifiRecv(context, addTraffic(store, date, 2, "r",
					NetHelper.getWifiVolume("/statistics/rx_bytes"), SettingsStore.getLastWifiRecv(context), false));
			SettingsStore.setLastWifiSent(context, addTraffic(store, date, 2, "s",
					NetHelper.getWifiVolume("/statistics/tx_bytes"), SettingsStore.getLastWifiSent(context), false));
			SettingsStore.setLastWimaxRecv(context, addTraffic(store, date, 3, "r", NetHelper.getWimaxRxBytes(),
					SettingsStore.getLastWimaxRecv(context), roaming));
			SettingsStore.setLastWimaxSent(context, addTraffic(store, date, 3, "s", NetHelper.getWimaxTxBytes(),
					SettingsStore.getLastWimaxSent(context), roaming));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
			updating = false;
		}
	}

	/**
	 * Adds what a counter grew since its last value (all of it if the counter was reset) to the day's row.
	 * 
	 * @return the counter's value, the base of the next update
	 */
	private static long addTraffic(NetDataStore store, long date, int type, String direction, long current,
			long last, boolean roaming) {
		long delta = current >= last ? current - last : current;
		Cursor cursor = store.queryRecord(date, type, direction);
		if (cursor != null) {
			long id = cursor.getLong(0);
			long bytes = cursor.getLong(roaming ? 6 : 3);
			cursor.close();
			store.updateRecord(id, bytes + delta, current, roaming);
		} else if (delta > 0) {
			store.insertRecord(date, type, direction, delta, current, roaming);
		}
		return current;
	}

	/**
	 * Notifies once a billing cycle when the mobile data used reaches the alert level of the plan (in MB).
	 */
	public static void checkDataLimits(Context context) {
		boolean roaming = MonitorUtils.isRoaming(context);
		long planMb = roaming ? SettingsStore.getMobileRoamTotal(context) : SettingsStore.getMobileTotal(context);
		boolean enabled = roaming ? SettingsStore.isRoamingUsageAlertEnabled(context)
				: SettingsStore.isUsageAlertEnabled(context);
		if (!enabled || planMb <= 0) {
			return;
		}
		double level = roaming ? SettingsStore.getRoamingUsageAlertLevel(context, Locale.US)
				: SettingsStore.getUsageAlertLevel(context, Locale.US);
		long lastAlert = roaming ? SettingsStore.getLastRoamingMobileAlertTime(context)
				: SettingsStore.getLastMobileAlertTime(context);
		if (lastAlert >= BillingCycle.getCycleStartMillis(context, 0)) {
			return;
		}
		long used = MonitorUtils.getMobileDataUsage(context, roaming)[0];
		if (used < planMb * 1024 * 1024 * level) {
			return;
		}
		int id = roaming ? 7 : 2;
		boolean vibrateEnabled = VibrateHelper.isVibrateOnRing(context);
		Intent intent = new Intent(context, OverageProtectionView.class);
		intent.setAction("com.lanretro.monitor.notify" + id);
		intent.putExtra("notificationId", id);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.tickerText = context.getString(roaming ? R.string.roaming_data_alert : R.string.data_alert);
		MonitorUtils.applyNotificationSound(context, notification, SettingsStore.getAlertSoundProfileIndex(context));
		notification.when = System.currentTimeMillis();
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context,
				context.getString(roaming ? R.string.roaming_data_alert_title : R.string.data_alert_title),
				notification.tickerText, contentIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
		VibrateHelper.setVibrateOnRing(context, vibrateEnabled);
		if (roaming) {
			SettingsStore.setLastRoamingMobileAlertTime(context, System.currentTimeMillis());
		} else {
			SettingsStore.setLastMobileAlertTime(context, System.currentTimeMillis());
		}
	}
}
