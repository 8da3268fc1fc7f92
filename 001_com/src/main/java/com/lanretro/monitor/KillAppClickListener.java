/*
 * Acts on a process when its dialog button is clicked. Every package the process hosts is passed
 * to selectItem on the AppStorageAdapter singleton, and then AppActions announces the running app
 * change. Only after that is killDialogState reset to 0 and the dialog dismissed.
 */
package com.lanretro.monitor;

import android.app.ActivityManager;
import android.view.View;

import com.lanretro.monitor.apps.AppActions;

final class KillAppClickListener implements View.OnClickListener {

	final MemoryUsageChartActivity activity;
	final ActivityManager.RunningAppProcessInfo processInfo;
	final CheckBoxDialog dialog;
	
	KillAppClickListener(MemoryUsageChartActivity activity, ActivityManager.RunningAppProcessInfo rpi, CheckBoxDialog dialog) {
		this.activity = activity;
		this.processInfo = rpi;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		for (int i = 0; i < processInfo.pkgList.length; i++) {
			AppStorageAdapter.getInstance(activity).selectItem(processInfo.pkgList[i]);
		}
		AppActions.notifyRunningAppChange(activity);
		activity.killDialogState = 0;
		dialog.dismiss();
	}
}
