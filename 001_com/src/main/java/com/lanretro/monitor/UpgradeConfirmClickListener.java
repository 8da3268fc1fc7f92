/*
 * Confirm button of the upgrade dialog. It applies the standard profile and the default sleep
 * schedule, closes the dialog, then finishes the upgrade screen.
 */
package com.lanretro.monitor;

import android.view.View;

final class UpgradeConfirmClickListener implements
		View.OnClickListener {
	final UpgradeClickListener parent;
	final CheckBoxDialog dialog;

	UpgradeConfirmClickListener(UpgradeClickListener parent,
			CheckBoxDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		parent.owner.applyStandardProfile(parent.owner);
		parent.owner.setDefaultSleepSchedule(parent.owner);
		dialog.dismiss();
		// The screen is finished last, after both settings are written and the dialog is closed.
		parent.owner.finish();
	}
}
