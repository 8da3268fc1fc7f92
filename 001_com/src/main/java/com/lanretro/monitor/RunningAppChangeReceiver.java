/*
 * On every broadcast it receives, whatever the action, posts RunningAppChangeRunnable so that
 * MemoryUsageChartActivity refreshes its running processes on the UI thread.
 */
package com.lanretro.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RunningAppChangeReceiver extends BroadcastReceiver {

	final MemoryUsageChartActivity activity;
	RunningAppChangeReceiver(MemoryUsageChartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		action.equals("com.lanretro.monitor.RUNNING_APP_CHANGE");
		activity.runOnUiThread(new RunningAppChangeRunnable(this));
	}
}
