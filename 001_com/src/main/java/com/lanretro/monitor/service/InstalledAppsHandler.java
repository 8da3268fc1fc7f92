/*
 * Runs on the LooperThread's looper and acts on the message code: 101 syncs installed apps, 102
 * applies one package change and updates that app's icon, 103 reloads app data and broadcasts a
 * list refresh when the locale changed, and 100 ends the looper and the service when idle. Except
 * when it quits, each message removes the pending event keyed by its arg1 and schedules another
 * 100 check ten seconds later, so the check repeats while the thread lives.
 */
package com.lanretro.monitor.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanretro.monitor.AppStorageAdapter;
import com.lanretro.monitor.utils.InstalledAppsUtils;

import java.util.Date;

final class InstalledAppsHandler extends Handler {
	final LooperThread thread;

	InstalledAppsHandler(final LooperThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (msg.what == 101) {
			InstalledAppsInfoUpdateService.syncInstalledApps(thread.service, thread.service,
					msg.arg2);
		} else if (msg.what == 102) {
			int state = msg.getData().getInt("action_type");
			String packageName = msg.getData().getString("package_name");
			InstalledAppsInfoUpdateService.handlePackageChange(thread.service,
					state, packageName);
			InstalledAppsInfoUpdateService.updateAppIcon(thread.service,
					state, packageName);
		} else if (msg.what == 103) {
			if (InstalledAppsUtils
					.checkLocaleChanged(thread.service)) {
				AppStorageAdapter ad = AppStorageAdapter
						.getInstance(thread.service);
				ad.refresh(thread.service);
				InstalledAppsUtils
						.saveLocale(thread.service);
				// when language changed, there would be some new name
				// of applications, so should refresh the view in the
				// ListView of Applications
				Intent LanIntent = new Intent(
						"com.lanretro.monitor.app.refreshlistview");
				thread.service.sendBroadcast(LanIntent);
			}
		} else if (msg.what == 100) {
			Log.e("InstalledAppsInfoUpdateService", "receive quit msg");

			Date currentDate = new Date();

			// quit only when idle for more than 10 seconds
			if (thread.service.pendingEvents.isEmpty()
					&& currentDate.getTime()
							- thread.service.lastEventTime.getTime() > 10000L) {
				Log.e("InstalledAppsInfoUpdateService",
						Thread.currentThread().getId() + " It will be quited");
				thread.service.handler.getLooper().quit();
				Log.e("InstalledAppsInfoUpdateService", "service will be end");
				thread.service.stopSelf();
				return;
			}
		}

		InstalledAppsInfoUpdateService.removePendingEvent(thread.service, msg.arg1);
		// check again later whether the thread can quit
		Message message = thread.service.handler.obtainMessage();
		message.what = 100;
		thread.service.handler.sendMessageDelayed(message, 10 * 1000L);
	}
}
