package com.lanretro.monitor;

import android.view.View;

import com.lanretro.ping.PingHelper;

final class KillAllConfirmListener implements View.OnClickListener {
	final StartActivity activity;
	final CheckBoxDialog dialog;
	
	KillAllConfirmListener(StartActivity activity, CheckBoxDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		new KillBatteryTask(activity).execute();

        PingHelper.incrementManualKillCount(activity);

		activity.setDialogState(0);
		dialog.dismiss();
	}
}
