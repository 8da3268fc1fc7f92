/*
 * Refreshes usage statistics in the background, with the Type extra choosing the work: 1 does all
 * of it, 12 only network usage, 10 only SMS records and 11 only call logs. dispatchMessage queues
 * each intent under its type, dropping queued messages of that type and holding 10 and 11 back two
 * seconds. handleIntent waits for the stored boot time to agree with the clock, vacuums three
 * databases at midnight, runs the chosen updates, refreshes widgets when SMS or call data changed,
 * and always broadcasts a widget text refresh.
 */
package com.lanretro.monitor.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lanretro.monitor.model.CallDataTable;
import com.lanretro.monitor.model.NetDataStore;
import com.lanretro.monitor.model.SmsDataStore;
import com.lanretro.monitor.receiver.MonitorAppWidgetProvider;
import com.lanretro.monitor.utils.OverageNotifier;
import com.lanretro.monitor.utils.SmsOverageMonitor;
import com.lanretro.monitor.utils.SettingsStore;
import com.lanretro.monitor.utils.UsageTracker;

import java.util.Calendar;

public class UpdateService extends CustomizableIntentService {

	/**
	 * Persists across intents: it changes only when an intent carries a non-null FromReceiver
	 * extra, so an intent without one reuses the previous value.
	 */
	public boolean fromReceiver = false;

	@Override
	protected final void handleIntent(final Intent intent) {
		Bundle e = intent.getExtras();
		if (e != null && e.containsKey("FromReceiver")
				&& e.get("FromReceiver") != null) {
			fromReceiver = e.getBoolean("FromReceiver");
		}
		// type 1 runs every update step
		int type = 1;
		boolean widgetChanged = false;
		if (e != null) {
			type = e.getInt("Type", 1);
		}

		int times = 0;
		String tag = "HouseKeeper";
		// wait until the stored boot time matches the current clock
		while (type == 1 || type == 12) {
			long boot = SettingsStore.getBootTime(this);
			if (boot != 0) {
				long now = System.currentTimeMillis()
						- SystemClock.elapsedRealtime();
				// The stored boot time is compared with the one implied by the current clock.
				// Example: a stored 1,000,000 and a computed 1,200,000 differ by 200,000 ms, over
				// the 150,000 ms tolerance, so the thread sleeps 500 ms and retries; after the
				// 31st wait, about 15.5 s, it stores the computed boot time and goes on.
				boolean neededWait = Math.abs(boot - now) >= 150000L;
				if (neededWait) {
					try {
						Log.d(tag,
								"Boottime is not correct,time changed? Waiting for boot time change completed...");
						Thread.sleep(500L);
					} catch (final InterruptedException e1) {
						e1.printStackTrace();
					}

					++times;
					if (times > 30) {
						Log.w(tag,
								"Tried 30 times, give up! This may because your system's boot is too slow,or something else?");
						SettingsStore.setBootTime(this,
								System.currentTimeMillis()
										- SystemClock.elapsedRealtime());
						break;
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		final String timeTag;
		long applyTime = 0;

		applyTime = System.currentTimeMillis();
		final Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(applyTime);

		final int min = calendar.get(Calendar.MINUTE);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);

		// True only within the first minute after midnight, so only a run starting in that minute
		// vacuums the databases.
		if (min == 0 && hour == 0) {
			new SmsDataStore(this).openWritable().vacuum();
			new NetDataStore(this).openWritable().vacuum();
			new CallDataTable(this).openWritable().vacuum();
			Log.i("HouseKeeper",
					"Vacuum operation of database have complete.");
		}

		applyTime = System.currentTimeMillis();
		timeTag = "[Type:" + type + "(" + applyTime % 1000L + ")]";
		Log.d(tag, timeTag + "Data updating begins...");
		ContentResolver resolver = getContentResolver();

		if (type == 12 || type == 1) {
			// Skipped while UsageTracker reports an update already running.
			if (!UsageTracker.isUpdating()) {
				long time = System.currentTimeMillis();
				SettingsStore.setLastNetStat(this, time);
				UsageTracker.markUsageDirty();
				UsageTracker.updateUsage(this, false);
				UsageTracker.checkDataLimits(this);
			}
		}

		if (type == 1 || type == 10) {
			if (SmsOverageMonitor.syncSmsRecords(resolver, this, fromReceiver)) {
				widgetChanged = true;
				SmsOverageMonitor.notifyOverage(this);
			}
		}

		if (type == 1 || type == 11) {
			if (OverageNotifier.syncCallLog(resolver, this, fromReceiver)) {
				widgetChanged = true;
				OverageNotifier.checkOverage(this);
			}
		}

		if (widgetChanged) {
			MonitorAppWidgetProvider.updateWidgets(this);
		}
		Log.d(tag,
				timeTag + "All stats update finished. Time cost:"
						+ (System.currentTimeMillis() - applyTime)
						+ " milliseconds");

		// Sent on every run, whether or not widgetChanged was set.
		Intent refreshIntent = new Intent(
				"com.lanretro.monitor.refresh.widget.text");
		refreshIntent.setClass(this, MonitorAppWidgetProvider.class);
		this.sendBroadcast(refreshIntent);
	}

	@Override
	protected final void dispatchMessage(final Message msg,
			final Handler handler) {
		final Intent intent = (Intent) msg.obj;
		int type = 1;
		final Bundle extra = intent.getExtras();
		if (extra != null) {
			type = extra.getInt("Type", 1);
		}

		msg.what = type;
		// removeMessages drops any queued message of the same type, delayed ones included, so only
		// the newest intent of a type waits. Example: two type-10 intents 1 s apart leave one
		// message, handled 2 s after the second.
		handler.removeMessages(type);
		int delay = (type == 10 || type == 11) ? 2000
				: 0;
		if (delay > 0) {
			handler.sendMessageDelayed(msg, delay);
		} else {
			handler.sendMessage(msg);
		}
	}

	@Override
	protected final int getThreadPriority() {
		// background priority, one step less favorable
		return 11;
	}

}
