/*
 * Key handler for the save dialog: Back dismisses it.
 */
package com.lanretro.monitor;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SaveDialogKeyListener implements DialogInterface.OnKeyListener {
	final BatteryProfileSaveDialog dialog;

	SaveDialogKeyListener(BatteryProfileSaveDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dlg, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			dlg.dismiss();
		// Returning false lets default key handling run for every key.
		return false;
	}
}
