package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SleepDialogKeyListener implements DialogInterface.OnKeyListener {
	final BatteryProfileNewView owner;

	SleepDialogKeyListener(BatteryProfileNewView view) {
		owner = view;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			owner.sleepModeDialog.dismiss();
			owner.sendCheckMessage(null);
		}
		return false;
	}
}
