package com.lanretro.monitor;

import android.view.View;

final class CancelUpdateListener implements View.OnClickListener {
	final BatteryProfileCreateDialog dialog;
	final CheckBoxDialog alertDialog;

	CancelUpdateListener(BatteryProfileCreateDialog dialog, CheckBoxDialog alertDialog) {
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}

	public final void onClick(View v) {
		alertDialog.dismiss();
		dialog.saveInProgress = 0;
	}
}
