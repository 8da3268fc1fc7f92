package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class UpdateDialogKeyListener implements DialogInterface.OnKeyListener {
	final BatteryProfileCreateDialog dialog;

	UpdateDialogKeyListener(BatteryProfileCreateDialog dialog) {
		this.dialog = dialog;
	}

	public final boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.saveInProgress = 0;
		}
		return false;
	}
}
