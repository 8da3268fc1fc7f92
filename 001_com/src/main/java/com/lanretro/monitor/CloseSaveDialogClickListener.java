/*
 * Click handler that dismisses the save dialog held by the given BatteryProfileSaveDialog, without
 * saving anything.
 */
package com.lanretro.monitor;

import android.view.View;

final class CloseSaveDialogClickListener implements View.OnClickListener {
	final BatteryProfileSaveDialog dialog;

	CloseSaveDialogClickListener(BatteryProfileSaveDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.saveDialog.dismiss();
	}
}
