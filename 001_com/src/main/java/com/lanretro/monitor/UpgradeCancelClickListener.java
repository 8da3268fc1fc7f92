/*
 * Cancel button of the upgrade confirmation dialog: it only dismisses the dialog, and the settings
 * and the upgrade screen stay as they are.
 */
package com.lanretro.monitor;

import android.view.View;

final class UpgradeCancelClickListener implements
		View.OnClickListener {
	final UpgradeClickListener parent;
	final CheckBoxDialog dialog;

	UpgradeCancelClickListener(UpgradeClickListener parent,
			CheckBoxDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
