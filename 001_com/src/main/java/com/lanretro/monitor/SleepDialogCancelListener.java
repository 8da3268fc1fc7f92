/*
 * Cancel button of the sleep-mode dialog. It closes the dialog without saving, then sends the
 * owner's check message with null.
 */
package com.lanretro.monitor;

import android.view.View;

final class SleepDialogCancelListener implements View.OnClickListener {
	final BatteryProfileNewView owner;

	SleepDialogCancelListener(BatteryProfileNewView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.sleepModeDialog.dismiss();
		owner.sendCheckMessage(null);
	}
}
