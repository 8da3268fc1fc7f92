/*
 * Closes a CheckBoxDialog without further action. It resets the activity's killDialogState to 0
 * before dismissing, the same reset that KillAppClickListener and MemoryKillKeyListener perform.
 */
package com.lanretro.monitor;

import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {

	final MemoryUsageChartActivity activity;
	final CheckBoxDialog dialog;
	
	CloseDialogClickListener(MemoryUsageChartActivity activity, CheckBoxDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		activity.killDialogState = 0;
		dialog.dismiss();
	}
}
